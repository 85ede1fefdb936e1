package com.smarthome.udp.model;

import java.io.Serializable;

/**
 * One socket timer: start time in seconds after midnight, delay until it switches off, week mask
 * and flag (binary digits: weekly repeat, enabled). state 1 marks a newly added timer.
 */
public class Timelistmodel implements Serializable {
    private int timer_id;
    private int time;
    private int week;
    private int delay;
    private int flag;
    private int state;
    private String device_mac;
    private String user_name;
    private int result;

    public int getTimer_id() {
        return timer_id;
    }

    public void setTimer_id(int timer_id) {
        this.timer_id = timer_id;
    }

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

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setDevice_mac(String device_mac) {
        this.device_mac = device_mac;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public int getResult() {
        return result;
    }
}
