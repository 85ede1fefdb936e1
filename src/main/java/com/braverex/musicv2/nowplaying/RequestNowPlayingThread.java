/*
 * Polls the now-playing state on a background thread about once a second: each pass asks
 * RequestManager for the current track and then for the now-playing list, until the thread is
 * interrupted. A single instance is kept in a static field. stopThread interrupts it and clears
 * the field, so the next getNowPlayingThread builds a fresh thread that can be started again.
 */
package com.braverex.musicv2.nowplaying;

import android.util.Log;

import com.braverex.musicv2.network.RequestManager;

public class RequestNowPlayingThread extends Thread {

    private static RequestNowPlayingThread requestNowPlayingThread;

    public static RequestNowPlayingThread getNowPlayingThread() {
        if (requestNowPlayingThread == null) {
            requestNowPlayingThread = new RequestNowPlayingThread();
        }
        return requestNowPlayingThread;
    }

    @Override
    public void run() {
        super.run();

        try {
            // Thread.interrupted() clears the flag it checks. An interrupt that arrives during
            // sleep throws instead and leaves the loop through the catch.
            while (!Thread.interrupted()) {
                RequestManager.getRequestManager().getNowPlaying();
                RequestManager.getRequestManager().getNowplayingList();

                Thread.sleep(1000);
            }
        } catch (InterruptedException ex) {
            Log.e("RequestNowPlayingThread", "InterruptedException");
        }
    }

    public void stopThread() {
        getNowPlayingThread().interrupt();
        requestNowPlayingThread = null;
    }

    private RequestNowPlayingThread() {
    }

}
