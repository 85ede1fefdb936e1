/*
 * Exercises EncryptService, the block cipher behind SyncSession frames. The first test builds a
 * frame with SyncSession's private encrypt, checks its layout after decrypting, and expects
 * tampered and cut frames to be refused. The second test shows the cipher takes whole 16-byte
 * blocks only, and that a key file in the home folder replaces the default key. Both tests change
 * the static ApplicationService.homeFolder and encryptService, so reset puts them back after each
 * test.
 */
package com.braverex.sync.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.Xml;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.IllegalBlockSizeException;

@RunWith(RobolectricTestRunner.class)
public class EncryptServiceTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @After
    public void reset() {
        ApplicationService.homeFolder = "";
        // A fresh instance is put back so that a key loaded by a test does not carry over.
        ApplicationService.encryptService = new EncryptService();
    }

    @Test
    public void framesRoundTripThroughTheCipher() throws Exception {
        ApplicationService.encryptService.loadKey();
        SyncSession session = new SyncSession();
        String xml = "<client method=\"get\" name=\"Living room\"/>";
        // SyncSession's encrypt and decrypt are private, so they are reached through reflection.
        byte[] frame = ReflectionHelpers.callInstanceMethod(session, "encrypt", ClassParameter.from(String.class, xml));

        // SHA1 of the content, then a 25-character time prefix, the XML and zero padding to 16 bytes
        byte[] plain = ApplicationService.encryptService.decrypt(frame);
        assertEquals(0, frame.length % 16);
        // SHA-1 digests are 20 bytes long, so the first 20 bytes are the hash and the rest is the
        // hashed content.
        byte[] content = Arrays.copyOfRange(plain, 20, plain.length);
        assertArrayEquals(MessageDigest.getInstance("SHA1").digest(content), Arrays.copyOf(plain, 20));
        String text = new String(content, StandardCharsets.UTF_8);
        // The prefix is the 19-character datetime plus "-0000" and one digit, 19 + 6 = 25
        // characters; the trailing \0* is the block padding.
        assertTrue(text, text.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d-0000\\d<client .*/>\0*"));
        assertFalse(Arrays.equals(plain, frame));

        String back = ReflectionHelpers.callInstanceMethod(session, "decrypt", ClassParameter.from(byte[].class, frame));
        assertEquals("Living room", new Xml(back).getAttrib("name"));
        // Padding may follow the XML in the decrypted text, hence startsWith rather than equals.
        assertTrue(back.startsWith(xml));

        // A changed byte breaks the hash; a cut frame does not decrypt
        frame[frame.length - 1] ^= 1;
        // Flipping the last bit changes the content, so its SHA-1 no longer matches and decrypt is
        // expected to return null rather than throw.
        assertNull(ReflectionHelpers.callInstanceMethod(session, "decrypt", ClassParameter.from(byte[].class, frame)));
        assertNull(ReflectionHelpers.callInstanceMethod(session, "decrypt",
                ClassParameter.from(byte[].class, Arrays.copyOf(frame, frame.length - 1))));
    }

    @Test
    public void keyOfTheHomeFolder() throws Exception {
        EncryptService demo = new EncryptService();
        demo.loadKey();
        // "sixteen bytes!!!" is exactly 16 ASCII bytes, one cipher block.
        byte[] block = "sixteen bytes!!!".getBytes(StandardCharsets.US_ASCII);
        try {
            // Fifteen bytes are not a whole block; with no padding the cipher is expected to throw
            // IllegalBlockSizeException.
            demo.encrypt(Arrays.copyOf(block, 15));
            fail("no padding: whole blocks only");
        } catch (IllegalBlockSizeException e) {
            // expected
        }

        // A downloaded home brings its own key; leading zero bytes of the hex are kept
        File key = new File(temp.getRoot(), "home/" + EncryptService.KEY_FILE);
        key.getParentFile().mkdirs();
        Files.write(key.toPath(), ("<key value=\"00000102030405060708090a0b0c0d0e\" "
                + "iv=\"000f0e0d0c0b0a090807060504030201\"/>").getBytes(StandardCharsets.UTF_8));
        // The folder ends with a slash and is the one that holds the key file written above; demo
        // loaded its key while homeFolder was still "".
        ApplicationService.homeFolder = temp.getRoot() + "/home/";
        EncryptService own = new EncryptService();
        own.loadKey();
        byte[] encrypted = own.encrypt(block);
        // The same block under the two keys gives different ciphertexts.
        assertFalse(Arrays.equals(demo.encrypt(block), encrypted));
        assertArrayEquals(block, own.decrypt(encrypted));
        // Decrypting with the wrong key does not throw for a whole block; it just gives different
        // bytes.
        assertFalse(Arrays.equals(block, demo.decrypt(encrypted)));
    }
}
