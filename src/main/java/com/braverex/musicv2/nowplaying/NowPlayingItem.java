/*
 * Holds the playback state reported for the current song, parsed from a JSON object with fixed
 * keys. Strings hold the song, folder and artist names, the image url, and the elapsed and total
 * time in milliseconds; integer codes hold the play state, repeat, shuffle, volume, play position,
 * mute and two update values. The constructor and update read the same keys, so one instance can
 * be refreshed in place. The public static constants give the meaning of the play, repeat, shuffle
 * and mute codes, and the getters format times as mm:ss and strip the .mp3 suffix from names.
 */
package com.braverex.musicv2.nowplaying;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NowPlayingItem {
    private String songName;
    private String duration;
    private String totalTime;
    private String imageUrl;
    private String folderName;
    private String artistName;
    private int play;
    private int repeat;
    private int shuffle;
    private int volume;
    private int positionPlay;
    private int update;
    private int updateSchedule;
    private int mute;
    public static int MUTE_OFF = 0;
    public static int MUTE_ON = 1;
    public static int PLAY_STATE = 1;
    public static int PAUSE_STATE = 2;
    public static int STOP_STATE = 3;
    /**
     * Static, so shared by every instance instead of belonging to one parsed state.
     */
    public static int position;
    public static int songNumber;

    public static int SHUFFLE_OFF = 0;
    public static int SHUFFLE_ON = 1;
    public static int REPEAT_OFF = 0;
    public static int REPEAT_ALL = 2;
    public static int REPEAT_ONE = 1;


    public NowPlayingItem(JSONObject jsonObject) {
        // Keys are read in order; if one is missing or has the wrong type, the fields read before
        // it stay set and the rest keep their defaults of null or 0.
        try {
            this.songName = jsonObject.getString("songName");
            this.duration = jsonObject.getString("duration");
            this.totalTime = jsonObject.getString("totalTime");
            this.imageUrl = jsonObject.getString("imageUrl");
            this.folderName = jsonObject.getString("folderName");
            this.artistName = jsonObject.getString("artistName");
            this.play = jsonObject.getInt("play");
            this.repeat = jsonObject.getInt("repeat");
            this.shuffle = jsonObject.getInt("shuffle");
            this.volume = jsonObject.getInt("volume");
            this.positionPlay = jsonObject.getInt("positionPlay");
            this.update = jsonObject.getInt("update");
            this.updateSchedule = jsonObject.getInt("updateSchedule");
            this.mute = jsonObject.getInt("mute");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void update(JSONObject jsonObject) {
        // Uses the same keys as the constructor; when a key fails, the fields after it keep their
        // values from the earlier state, so the object can hold a mix of two updates.
        try {
            this.songName = jsonObject.getString("songName");
            this.duration = jsonObject.getString("duration");
            this.totalTime = jsonObject.getString("totalTime");
            this.imageUrl = jsonObject.getString("imageUrl");
            this.folderName = jsonObject.getString("folderName");
            this.artistName = jsonObject.getString("artistName");
            this.play = jsonObject.getInt("play");
            this.repeat = jsonObject.getInt("repeat");
            this.shuffle = jsonObject.getInt("shuffle");
            this.volume = jsonObject.getInt("volume");
            this.positionPlay = jsonObject.getInt("positionPlay");
            this.update = jsonObject.getInt("update");
            this.updateSchedule = jsonObject.getInt("updateSchedule");
            this.mute = jsonObject.getInt("mute");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getSongName() {
        return songName;
    }

    /**
     * Splits on ".mp", so "Song.mp3" gives "Song"; a name with more than one ".mp", such as
     * "a.mp3.mp3", gives an empty string, as does a null name.
     */
    public String getSongNameText() {
        if (songName == null) return "";
        if (songName.contains(".mp3")) {
            String[] parts = songName.split("\\.mp");
            if (parts.length == 2)
                return parts[0];
            else return "";
        } else {
            return songName;
        }
    }

    public String getDuration() {
        // A null or empty time shows as 00:00; any other text must parse as a whole number of
        // milliseconds.
        if (duration == null || duration.equals("")) return "00:00";
        return convertTime(Long.valueOf(duration));
    }

    public String getTotalTime() {
        if (totalTime == null || totalTime.equals("")) return "00:00";
        return convertTime(Long.valueOf(totalTime));
    }

    public String getTotalTimeValue() {
        return totalTime;
    }

    public String getDurationValue() {
        return duration;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getFolderName() {
        return folderName;
    }

    public int getPlay() {
        return play;
    }

    public int getRepeat() {
        return repeat;
    }

    public int getShuffle() {
        return shuffle;
    }

    public int getVolume() {
        return volume;
    }

    public int getPositionPlay() {
        return positionPlay;
    }

    public int getUpdate() {
        return update;
    }

    public int getUpdateSchedule() {
        return updateSchedule;
    }

    public int getMute() {
        return mute;
    }

    public String getArtistName() {
        return artistName;
    }

    /**
     * Takes whole minutes and the leftover seconds and drops the milliseconds: 125900 gives 2 and
     * 5, so "02:05"; minutes are not folded into hours, so 3725000 gives "62:05".
     */
    private String convertTime(long duration) {
        long sec = (duration % 60000) / 1000;
        long min = duration / 60000;
        return String.format(Locale.US, "%02d:%02d", min, sec);
    }

}
