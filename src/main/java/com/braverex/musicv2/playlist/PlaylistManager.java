/*
 * Keeps one shared, lazily created list of PlaylistItems parsed from a JSON array string, with
 * lookups by name and by playing state. loadFolder(String) refills the shared list in place, so
 * anything holding the reference from getFolderItems, such as an adapter, sees the new contents.
 * The two-argument overload fills a caller's list instead and leaves the shared one untouched.
 */
package com.braverex.musicv2.playlist;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistManager {

    private static PlaylistManager folderManager = null;
    private ArrayList<PlaylistItem> folderItems = new ArrayList<>();

    public static PlaylistManager getPlaylistManager() {
        if (folderManager == null) {
            folderManager = new PlaylistManager();
        }
        return folderManager;
    }

    public void loadFolder(String folderResult) {
        try {
            // Cleared before parsing. If the string is not a JSON array, the list stays empty; if
            // a later element fails, the items before it stay. PlaylistItem handles its own field
            // errors, so only array- or element-level errors end the loop.
            folderItems.clear();

            JSONArray playlistListJson = new JSONArray(folderResult);
            for (int i = 0; i < playlistListJson.length(); i++) {
                JSONObject playlistItemJson = playlistListJson.getJSONObject(i);

                PlaylistItem playlistItem = new PlaylistItem(playlistItemJson);
                folderItems.add(playlistItem);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public void loadFolder(String folderResult, ArrayList<PlaylistItem> playlistItems) {
        // A non-null list passed in is cleared and refilled in place.
        ArrayList<PlaylistItem> playlist = playlistItems;
        if (playlist == null) {
            playlist = new ArrayList<>();
        } else {
            playlist.clear();
        }

        try {
            JSONArray playlistListJson = new JSONArray(folderResult);
            for (int i = 0; i < playlistListJson.length(); i++) {
                JSONObject playlistItemJson = playlistListJson.getJSONObject(i);
                playlist.add(new PlaylistItem(playlistItemJson));
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public int getIndexFolderSelected(String folderNameSelected) {
        int position = -1;
        // A null or empty name returns -1 without searching.
        if ((folderNameSelected == null || folderNameSelected.equals(""))) {
            return position;
        }
        // The first match wins: for names [A, B, A], "A" gives 0. With no match, -1 is returned.
        for (int i = 0; i < folderItems.size(); i++) {
            if (folderNameSelected.equals(folderItems.get(i).getPlaylistName())) {
                position = i;
                break;
            }
        }
        return position;
    }

    public ArrayList<PlaylistItem> getFolderItems() {
        // Returns the live list, not a copy.
        return folderItems;
    }

    public int getPositionPlay() {
        // Returns the index of the first item flagged as playing, or -1 when none is.
        for (int i = 0; i < folderItems.size(); i++) {
            final PlaylistItem playlistItem = folderItems.get(i);
            if (playlistItem.isPlay()) {
                return i;
            }
        }
        return -1;
    }

    private PlaylistManager() {
    }
}
