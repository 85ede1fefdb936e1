package com.smarthome.udp.model;

/**
 * Start time of an automatic scene: seconds after midnight and the week mask (bit 0 Sunday).
 */
public class SceneTime {
    private int time;
    private int week;
    private int is_repeat;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public void setIs_repeat(int is_repeat) {
        this.is_repeat = is_repeat;
    }
}
