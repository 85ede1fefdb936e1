/*
 * Holds one schedule entry parsed from a JSON object and exposes its fields. A few getters reshape
 * the stored text for display, and a nested comparator orders entries by their leading time token.
 */
package com.braverex.musicv2.schedule;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleItem {
    private String scheduleId;
    private String namePlay;
    private String scheduleName;
    private String time;
    private String timePlay;
    private String day;
    private int stop;
    private int recurrent;
    private int type;
    private int shuffle;
    private int volume;
    private int active;
    private int isError;

    /**
     * Reads each key in order inside one try block. If a key is missing or has the wrong type, the
     * exception is printed and that field and every field after it keep their defaults (null for
     * strings, 0 for ints), but the object is still built.
     */
    public ScheduleItem(JSONObject jsonObject){
        try {
            this.scheduleId = jsonObject.getString("scheduleId");
            // The JSON key "song" fills namePlay.
            this.namePlay = jsonObject.getString("song");
            this.scheduleName = jsonObject.getString("scheduleName");
            this.time = jsonObject.getString("time");
            this.timePlay = jsonObject.getString("timePlay");
            this.day = jsonObject.getString("day");
            this.stop = jsonObject.getInt("stop");
            this.recurrent = jsonObject.getInt("recurrent");
            this.type = jsonObject.getInt("type");
            this.shuffle = jsonObject.getInt("shuffle");
            this.volume = jsonObject.getInt("volume");
            this.active = jsonObject.getInt("active");
            this.isError = jsonObject.getInt("isError");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public String getMusicName() {
        return namePlay;
    }

    /**
     * For names containing ".mp3", returns the text after the last '/', e.g. "Pop/track.mp3" gives
     * "track.mp3". With no '/', lastIndexOf is -1, so the whole name comes back. Other names come
     * back unchanged.
     */
    public String getNamePlay(){
        if(namePlay.contains(".mp3")){
            return namePlay.substring(namePlay.lastIndexOf('/') + 1);
        }

        return namePlay;
    }

    public String getScheduleName() {
        return scheduleName;
    }

    public String getTimeSchedule() {
        return time;
    }

    /**
     * Returns the text before the first space, e.g. "07:30 x" gives "07:30"; getTimeSchedule
     * returns the full stored value.
     */
    public String getTime(){
        return time.split(" ")[0];
    }

    public String getTimePlay() {
        return timePlay;
    }

    public String getDay() {
        return day;
    }

    public int getStop() {
        return stop;
    }

    public int getRecurrent() {
        return recurrent;
    }

    public int getType() {
        return type;
    }

    public int getShuffle() {
        return shuffle;
    }

    public int getVolume() {
        return volume;
    }

    public int getActive() {
        return active;
    }

    public int getIsError() {
        return isError;
    }

    /**
     * Compares the first whitespace-separated token of each item's getTime() as plain strings, so
     * the ordering is character by character rather than numeric.
     */
    public static class CustomComparator implements Comparator<ScheduleItem> {
        @Override
        public int compare(ScheduleItem t1, ScheduleItem t2) {
            return t1.getTime().split("\\s")[0].compareTo(t2.getTime().split("\\s")[0]);
        }
    }
}
