package com.braverex.musicv2.song;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lazily created single instance holding the songs of the music server: every song (reply 500)
 * and the songs of the folder being uploaded to (reply 552).
 */
public class SongManager {
    private static SongManager songManager;
    private ArrayList<SongItem> songItems = new ArrayList<>();
    private ArrayList<SongItem> songItemsUpload = new ArrayList<>();

    public static SongManager getSongManager() {
        if (songManager == null) {
            songManager = new SongManager();
        }
        return songManager;
    }

    /**
     * Clears the given list and fills it from a JSON array of songs. A bad payload leaves the
     * entries parsed before the failure.
     */
    public void loadSong(String songResult, ArrayList<SongItem> songItems) {
        songItems.clear();
        addSongs(songResult, songItems);
    }

    /**
     * Appends the songs to getSongItems(), so pages can be added one after another.
     */
    public void loadAllSong(String songResult) {
        addSongs(songResult, songItems);
    }

    public ArrayList<SongItem> getSongItems() {
        return songItems;
    }

    public ArrayList<SongItem> getSongItemsUpload() {
        return songItemsUpload;
    }

    private void addSongs(String songResult, ArrayList<SongItem> songItems) {
        try {
            JSONArray songListJson = new JSONArray(songResult);
            for (int i = 0; i < songListJson.length(); i++) {
                songItems.add(new SongItem(songListJson.getJSONObject(i)));
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    private SongManager() {
    }
}
