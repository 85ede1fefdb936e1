package com.braverex.musicv2.upload;

import java.io.File;
import java.util.Locale;

/**
 * A song file of the phone offered for upload. isUpload marks a song the server folder already
 * has.
 */
public class UploadItem {
    private String songName;
    private String path;
    private String artist;
    private boolean isSelected;
    private boolean isUpload;

    public UploadItem(String songName, String path, String artist) {
        this.songName = songName;
        this.path = path;
        this.artist = artist;
    }

    public String getSongName() {
        return songName;
    }

    public String getPath() {
        return path;
    }

    public String getArtist() {
        return artist;
    }

    /**
     * The file size in megabytes with two decimals, for example "3.47".
     */
    public String getSizeFile() {
        return String.format(Locale.US, "%.2f", new File(path).length() / (1024f * 1024f));
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean upload) {
        isUpload = upload;
    }
}
