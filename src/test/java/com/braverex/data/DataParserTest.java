/*
 * Checks that DataParser turns a discovery reply into fields readable by name. The reply may be
 * zero-padded to 128 bytes or sent as a bare object without quotes, and ServerInformation built
 * from the parsed fields must give typed values.
 */
package com.braverex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.braverex.findserver.ServerInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DataParserTest {

    @Test
    public void parsesDiscoveryReplies() {
        // As ReceiveThread reads it: the whole 128-byte buffer, zero padding included
        byte[] buffer = Arrays.copyOf("{\"device\":\"smh\",\"ip\":\"10.0.0.7\",\"port\":8080,\"protocol\":\"http\",\"folder\":\"\"}".getBytes(), 128);
        // The NUL bytes after the closing brace are part of the string handed to parse, so the
        // parser has to stop at the end of the object.
        ServerInformation server = new ServerInformation(DataParser.parse(new String(buffer)));
        assertEquals("smh", server.getDevice());
        assertEquals("10.0.0.7", server.getServerIP());
        assertEquals(8080, server.getPort());
        assertEquals("http", server.getProtocol());
        // An empty folder is the home "home"
        assertEquals("home", server.getFolder());

        // Without quotes every value comes back as a string, so the port reads "80" rather than a
        // number, and a key that is absent from the reply reads null.
        Data bare = DataParser.parse("{device:smh,ip:10.0.0.8,port:80,protocol:http,folder:office}\0\0");
        assertEquals("office", bare.getString("folder"));
        assertEquals("80", bare.getString("port"));
        assertNull(bare.getString("domain"));

        // Not JSON: no fields, so ReceiveThread drops it
        assertNull(DataParser.parse("smh 10.0.0.9").getString("device"));
    }
}
