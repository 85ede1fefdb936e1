package com.braverex.security;

/**
 * One row of the security warning list: type 1 is a date header, type 2 a message.
 */
public class WarningItem {
    private String content;
    private String time;
    private String date;
    private int type;

    public WarningItem(String content, String time, String date, int type) {
        this.content = content;
        this.time = time;
        this.date = date;
        this.type = type;
    }
}
