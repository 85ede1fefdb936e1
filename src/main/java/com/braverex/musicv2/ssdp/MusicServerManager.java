/*
 * Holds one process-wide list of discovered ServerItem entries, created lazily on the first
 * getMusicServerManager call. getServerItems returns the live list, so every caller shares the
 * same instance that clearData empties.
 */
package com.braverex.musicv2.ssdp;

import java.util.ArrayList;

public class MusicServerManager {
    private ArrayList<ServerItem> serverItems;

    private static MusicServerManager musicServerManager;

    public static MusicServerManager getMusicServerManager() {
        if (musicServerManager == null)
            musicServerManager = new MusicServerManager();
        return musicServerManager;
    }

    private MusicServerManager() {
        serverItems = new ArrayList<>();
    }

    public void clearData() {
        serverItems.clear();
    }

    public ArrayList<ServerItem> getServerItems() {
        return serverItems;
    }
}
