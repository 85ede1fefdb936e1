/*
 * Reads a stream of images from a TCP server on its own thread. run() loops until exit is set: it
 * connects, sends a register message and an active message, then reads frames one by one. Each
 * frame is a FRAM marker, a 4-byte little-endian size, and that many image bytes plus four
 * trailing bytes. Every complete frame is copied into imageData, decoded into image and counted in
 * frameCount for readers polling through AcsThread. A read failure or a bad header closes the
 * socket so the next pass reconnects, and each failed connect waits 500 ms.
 */
package com.braverex.acs;

import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;

public class AcsThreadVer1 extends AcsThread {
    private Socket mSocket = null;      // Socket interact to AcsCamera service

    private boolean connected = false;
    private BufferedInputStream bufferedInputStream = null;
    private OutputStream output = null;

    /**
     * The marker and the size field each take 4 bytes, and readHeader reads them in that order.
     */
    private static final int STARTFRAME = 4; // "FRAM"
    private static final int ENDFRAME = 4;
    private static final int FRAMESIZE = 4; // 4 bytes
    private static final String REGISTER_TEMPLATE = "<Register Camera=\"AcsCamera\"/>";
    private static final String ACTIVE_TEMPLATE = "<active />";
    private int imageSize;
    private byte[] startBuffer = new byte[STARTFRAME];
    private byte[] frameBuffer = new byte[FRAMESIZE];
    /**
     * length is the byte count getData must read for the current frame, set in run from
     * readHeader. length and totalLen go back to 0 after each frame or failure.
     */
    private int length;
    private int totalLen = 0;

    public AcsThreadVer1(String ip, int port) {
        super(ip, port);
        // A pool of 320*224 = 71680 bytes reused by every frame. A header size larger than this is
        // rejected.
        imageData = new byte[320 * 224];
        // init data and make as memory pool.
        imageSize = 0;
    }

    @Override
    public void run() {

        while (exit == false) {
            if (connected == false) {

                boolean result = connect();
                if (result == true) {

                    // Register is sent before active on each new connection. connected is set even
                    // if a write fails, because write only logs its errors.
                    write(REGISTER_TEMPLATE);
                    write(ACTIVE_TEMPLATE);
                    connected = true;
                } else {

                    // A failed connect is retried every 500 ms until exit is set.
                    pause(500);
                }
            } else {
                try {
                    length = readHeader();
                    // -1 means end of stream, a missing marker or a size outside the buffer. All
                    // drop the socket and start a fresh connection.
                    if (length == -1) {// Failed to read header
                        disconnect();
                        this.connected = false;
                        totalLen = 0;
                        length = 0;
                        continue;
                    }
                    getData();
                } catch (Exception e) {
                    disconnect();
                    this.connected = false;
                    totalLen = 0;
                    length = 0;

                }

            }
        }
        // Closes the socket when exit ends the loop while a connection is still open.
        if (this.connected) {
            disconnect();
            this.connected = false;
        }
    }

    private boolean connect() {

        try {
            this.mSocket = new Socket(ip, port);
            output = mSocket.getOutputStream();
            bufferedInputStream = new BufferedInputStream(
                    mSocket.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void disconnect() {
        try {
            bufferedInputStream.close();
            output.close();
            mSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private int readHeader() throws Exception {
        int lengthRead;
        int realSize;
        int length;
        lengthRead = readFully(startBuffer, STARTFRAME);
        length = -1;

        String start = new String(startBuffer);
        // The marker check ignores case. Any other 4 bytes leave length at -1, which run treats as
        // a failure.
        if (lengthRead != -1 && start.equalsIgnoreCase("FRAM")) {

            lengthRead = readFully(frameBuffer, FRAMESIZE);
            if (lengthRead == -1)
                return lengthRead;

            // The size is little-endian, so bytes 00 10 00 00 give 0x1000 = 4096. Byte 3 is not
            // masked, but its extra sign bits shift past bit 31. A set top bit makes realSize
            // negative, which the check below rejects.
            realSize = (int) frameBuffer[3] << 24
                    | ((int) frameBuffer[2] & 0xff) << 16
                    | ((int) frameBuffer[1] & 0xff) << 8
                    | (int) frameBuffer[0] & 0xff;
            if (realSize < 0 || realSize > imageData.length)
                return -1;
            imageSize = realSize;
            // The 4 bytes after the image are counted in the read length but are not copied out.
            length = realSize + FRAMESIZE;
        }
        return length;

    }

    /**
     * Loops because one read may return fewer bytes than asked for. Returns -1 if the stream ends
     * before size bytes arrive.
     */
    private int readFully(byte[] buffer, int size) throws IOException {
        int total = 0;
        while (total < size) {
            int n = bufferedInputStream.read(buffer, total, size - total);
            if (n == -1)
                return -1;
            total += n;
        }
        return total;
    }

    private void getData() throws Exception {

        int lengthRead = 0;
        int totalRead = 0;
        // A new buffer is made for each frame, sized to the header's length, so at most 71680 + 4
        // bytes.
        byte[] getDataMsg = new byte[this.length];

        while (true) { // read image data
            while (totalRead < this.length) {
                lengthRead = bufferedInputStream.read(getDataMsg, totalRead,
                        this.length - totalRead);
                if (lengthRead == -1) // Failed to read data from media server.
                {
                    break;
                } else { // Continue read image data
                    totalRead += lengthRead;
                    continue;
                }
            }

            this.totalLen = totalRead;

            // A short read publishes nothing. A full read copies the image part, decodes it, then
            // bumps frameCount, so a reader that sees the new count gets the new picture.
            if (totalRead == this.length) {
                System.arraycopy(getDataMsg, 0, imageData, 0, this.length
                        - FRAMESIZE);
                image = BitmapFactory.decodeByteArray(imageData, 0,
                        imageData.length);
                frameCount++;
            }

            break;
        }
        totalLen = 0;
        length = 0;

    }

    /**
     * Sends each message as its length, a colon and the text, so "<active />" goes out as
     * 10:<active />. The length counts chars, which equals the byte count for these ASCII
     * templates.
     */
    private void write(String message) {
        try {
            int lengthMessage = message.length();
            String stringLengthMessage = lengthMessage + ":";
            byte[] dataByte = stringLengthMessage
                    .getBytes(Charset.forName("UTF-8"));
            byte[] callByte = new byte[dataByte.length + message.length()];
            System.arraycopy(dataByte, 0, callByte, 0, dataByte.length);
            System.arraycopy(message.getBytes(), 0, callByte, dataByte.length, message.length());
            output.write(callByte);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
