/*
 * Holds one playlist (folder) row: its name, its song count, whether it is playing, and a local
 * selection flag. The values are read from one JSON object, and clone copies them.
 */
package com.braverex.musicv2.playlist;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistItem implements Cloneable{
    private String playlistName;
    private boolean isPlay;
    private int songNumber;
    private boolean isSelected;

    @Override
    public PlaylistItem clone() {
        try {
            // A shallow copy: the fields are primitives and an immutable String, so the clone and
            // the original change independently.
            PlaylistItem clone = (PlaylistItem) super.clone();
            return clone;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    public PlaylistItem(JSONObject playlistItemJson){
        // Keys are read in order: folderName, songNumber, play. If one is missing, the stack trace
        // is printed and the later fields keep their defaults; for example, a missing "play"
        // leaves the name and count set and isPlay false. Any nonzero "play" value counts as
        // playing.
        try {
            this.playlistName = playlistItemJson.getString("folderName");
            this.songNumber = playlistItemJson.getInt("songNumber");
            this.isPlay = playlistItemJson.getInt("play") != 0;
            this.isSelected = false;
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    // Get & Set
    public String getPlaylistName() {
        return playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public int getSongNumber() {
        return songNumber;
    }

    public void setSongNumber(int songNumber) {
        this.songNumber = songNumber;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
