/*
 * Base thread for stream readers. It holds the server address, a frame buffer, the latest decoded
 * Bitmap and a frame counter; image, frameCount and exit are volatile so other threads can poll or
 * set them while run() works.
 */
package com.braverex.acs;

import android.graphics.Bitmap;

public class AcsThread extends Thread {
    public int port;
    public String ip;
    protected volatile Bitmap image;
    public volatile int frameCount;
    public volatile boolean exit = false;
    public byte[] imageData;

    public AcsThread(String ip, int port) {
        this.ip = ip;
        this.port = port;
        frameCount = 0;
    }

    public void exit() {
        exit = true;
    }

    /**
     * Returns true when the counter has moved past the count the caller saw last.
     */
    public boolean checkFrame(int number) {
        if (number != frameCount) {
            return true;
        }
        return false;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public void pause(long sleep) {
        try {
            Thread.sleep(sleep);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public Bitmap getImage() {
        return image;
    }
}
