package com.braverex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class XmlTest {

    @Test
    public void navigatesAnUpdateFrame() {
        // A decrypted frame: XML followed by the zero padding of the cipher block
        Xml update = new Xml("<update type=\"all\"><devices><item key=\"relay1\"><registers>"
                + "<item key=\"3\"> 1 </item><ITEM key=\"4\">0</ITEM></registers></item></devices>"
                + "<isRinging>1</isRinging></update>\0\0\0\0\0");
        assertEquals("update", update.getName());
        assertEquals("all", update.getAttrib("type"));
        assertNull(update.getAttrib("missing"));
        Xml devices = update.getChild();
        assertEquals("devices", devices.getName());
        assertEquals("isRinging", devices.getNext().getName());
        assertNull(devices.getNext().getNext());
        assertEquals("1", update.getChild("ISRINGING").getData());
        Xml register = devices.getChild("item").getChild("registers").getChild("item");
        // Text is trimmed; names match without regard to case
        assertEquals("1", register.getData());
        assertEquals("4", register.getNext("item").getAttrib("key"));
        assertNull(register.getNext("item").getNext("item"));
        assertNull(devices.getChild("registers"));

        // Text that is no XML gives an element without name, and navigation ends there
        Xml broken = new Xml("<update><devices></update>");
        assertNull(broken.getName());
        assertNull(broken.getChild());
        assertNull(broken.getAttrib("type"));
        assertNull(new Xml().getName());
    }
}
