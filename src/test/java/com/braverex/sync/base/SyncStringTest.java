/*
 * Checks that string and integer fields registered on a SyncBase are filled by both loading paths:
 * the project's Xml wrapper and a parsed DOM element.
 */
package com.braverex.sync.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.braverex.util.Xml;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

public class SyncStringTest {

    @Test
    public void loadsTextFromXmlAndNode() throws Exception {
        String text = "<item><name> Living room </name><last/><count>7</count></item>";
        SyncString name = new SyncString();
        SyncString last = new SyncString();
        SyncInteger count = new SyncInteger();
        SyncBase item = new SyncBase();
        // The tag is registered as "NAME" while the element is <name>, so the Xml path is expected
        // to match tags without regard to case.
        item.add(name, "NAME");
        item.add(last, "last");
        item.add(count, "count");
        // Before any load the field reports not loaded and already holds "" rather than null.
        assertFalse(name.isLoaded());
        assertEquals("", name.getValue());

        item.loadFromXml(new Xml(text));
        assertTrue(name.isLoaded());
        // The Xml path strips the spaces around the element text, so " Living room " becomes
        // "Living room".
        assertEquals("Living room", name.getValue());
        // The self-closing <last/> carries no text and gives "".
        assertEquals("", last.getValue());
        // The integer field parses "7" from the same item.
        assertEquals(7, count.getValue());

        // The DOM path keeps the text as it is, and an empty element gives ""
        SyncString fromNode = new SyncString();
        SyncString emptyNode = new SyncString();
        SyncBase node = new SyncBase();
        node.add(fromNode, "name");
        node.add(emptyNode, "last");
        node.loadFromXml(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))).getDocumentElement());
        assertEquals(" Living room ", fromNode.getValue());
        assertEquals("", emptyNode.getValue());
        assertTrue(emptyNode.isLoaded());
    }
}
