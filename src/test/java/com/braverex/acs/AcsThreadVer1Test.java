/*
 * Plays the door station with a loopback server socket on a free port and checks the thread's wire
 * behaviour against it. Both phases use the same listening socket, so the second accept() only
 * succeeds if the thread connects again after dropping the first link. The thread is started once,
 * and exit() is called only after a frame has been decoded.
 */
package com.braverex.acs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The door station link: registration, a frame larger than the picture buffer drops the link and
 * the thread connects again, a whole frame becomes the picture, exit() ends the thread.
 */
@RunWith(RobolectricTestRunner.class)
public class AcsThreadVer1Test {
    /**
     * Builds a 12-byte-framed message: ASCII "FRAM", the declared size as a little-endian int, the
     * payload, then a zero int; the declared size need not match the payload length.
     */
    private static byte[] frame(int size, byte[] data) {
        return ByteBuffer.allocate(12 + data.length).order(ByteOrder.LITTLE_ENDIAN)
                .put("FRAM".getBytes(StandardCharsets.US_ASCII)).putInt(size).put(data).putInt(0).array();
    }

    @Test
    public void frames() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        try (ServerSocket station = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            station.setSoTimeout(5000);
            AcsThreadVer1 thread = new AcsThreadVer1("127.0.0.1", station.getLocalPort());
            thread.start();
            try (Socket link = station.accept()) {
                link.setSoTimeout(5000);
                InputStream input = link.getInputStream();
                // The exact registration and keep-alive text, with length prefixes, must arrive
                // before any frame is sent.
                byte[] hello = "30:<Register Camera=\"AcsCamera\"/>10:<active />".getBytes(StandardCharsets.US_ASCII);
                assertEquals(new String(hello), new String(input.readNBytes(hello.length)));
                // Declares 71681 bytes, one more than 320 × 224 = 71680, with no payload, so the
                // header alone has to make the thread close the link.
                link.getOutputStream().write(frame(320 * 224 + 1, new byte[0]));
                // -1 means the thread closed its end instead of waiting for the announced bytes.
                assertEquals(-1, input.read());
            }
            try (Socket link = station.accept()) {
                link.getOutputStream().write(frame(jpeg.size(), jpeg.toByteArray()));
                long end = System.currentTimeMillis() + 5000;
                // Polls every 20 ms for up to 5 s, since decoding happens on the thread's own
                // schedule.
                while (thread.getFrameCount() == 0 && System.currentTimeMillis() < end) {
                    Thread.sleep(20);
                }
                assertEquals(1, thread.getFrameCount());
                assertEquals(32, thread.getImage().getWidth());
                thread.exit();
                // One more frame follows exit(), and the thread is still expected to have ended
                // within 3 s.
                link.getOutputStream().write(frame(jpeg.size(), jpeg.toByteArray()));
                thread.join(3000);
                assertFalse(thread.isAlive());
            }
        }
    }
}
