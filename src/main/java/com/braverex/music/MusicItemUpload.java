package com.braverex.music;

import java.io.File;

/**
 * An mp3 file of the phone offered for upload to the home server.
 */
public class MusicItemUpload {
    private String musicName;
    private String musicPath;
    private boolean isSelected;

    public MusicItemUpload(String musicName, String musicPath) {
        this.musicName = musicName;
        this.musicPath = musicPath;
    }

    public String getMusicName() {
        return musicName;
    }

    public String getMusicPath() {
        return musicPath;
    }

    /**
     * The file size in megabytes; 0 when the file is missing.
     */
    public float getFileSize() {
        return new File(musicPath).length() / (1024f * 1024f);
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
