/*
 * Holds one now-playing song parsed from a JSON object and turns its raw strings into display
 * forms. The seven fields are read with getString, so the constructor throws JSONException if any
 * of them is missing. The getters give the name without its ".mp3" ending, the duration as mm:ss,
 * and the image URL on the music host at port 9080. The selection flag is UI state and starts as
 * false.
 */
package com.braverex.musicv2.song;

import com.braverex.musicv2.Constant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NowplayingSongItem {
    private String songName;
    private String totalTime;
    private String folderName;
    private String artistName;
    private String imageUrl;
    private String ip;
    private String type;
    private final String PORT_MUSIC = "9080";
    private boolean isSelected;

    public NowplayingSongItem(JSONObject object) throws JSONException {
        this.songName = object.getString("songName");
        this.totalTime = object.getString("duration");
        this.folderName = object.getString("folderName");
        this.artistName = object.getString("artistName");
        this.imageUrl = object.getString("imageUrl");
        this.ip = object.getString("ip");
        this.type = object.getString("type");
        this.isSelected = false;
    }

    public String getSongName() {
        return songName;
    }

    /**
     * Splits on ".mp". For example, "song.mp3" gives ["song", "3"] and returns "song". "a.mp3.mp3"
     * gives three parts and returns "". Names without ".mp3" are returned unchanged.
     */
    public String getSongNameText() {
        if (songName.contains(".mp3")) {
            String[] filterName = songName.split("\\.mp");
            if (filterName.length == 2) {
                return filterName[0];
            } else {
                return "";
            }
        } else {
            return songName;
        }
    }

    /**
     * The duration string is read as milliseconds. Non-numeric text shows as "00:00".
     */
    public String getTotalTime() {
        try {
            return convertTime(Long.valueOf(totalTime));
        } catch (NumberFormatException e) {
            return "00:00";
        }
    }

    public String getFolderName() {
        return folderName;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getIp() {
        return ip;
    }

    public String getType() {
        return type;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getImageUrl() {
        try {
            // The whole path is form-encoded, so "/" becomes %2F and spaces become "+", before it
            // is appended after the port.
            String imageUrlEncode = URLEncoder.encode(imageUrl, "UTF-8");
            return Constant.HOST_SERVER_IP_MUSIC + ":" + PORT_MUSIC + "/" + imageUrlEncode;
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * For example, 125000 ms gives minute 2 and second 5, so "02:05". Minutes are not capped at
     * 59, so 3600000 ms gives "60:00".
     */
    private String convertTime(long time) {
        long second = (time % (1000 * 60)) / 1000;
        long minute = time / (1000 * 60);
        return String.format(Locale.US, "%02d:%02d", minute, second);
    }
}
