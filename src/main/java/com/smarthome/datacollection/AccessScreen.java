package com.smarthome.datacollection;

/**
 * One opening of a screen: when, how it was opened (type) and which screen, for a date and
 * construction.
 */
public class AccessScreen {
    private String time;
    private int type;
    private int screen;
    private String date;
    private String construction;

    public AccessScreen(String time, int type, int screen, String date, String construction) {
        this.time = time;
        this.type = type;
        this.screen = screen;
        this.date = date;
        this.construction = construction;
    }
}
