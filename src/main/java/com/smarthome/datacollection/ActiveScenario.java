package com.smarthome.datacollection;

/**
 * One activation of a scenario: when, its name, type and room, and the screen it came from.
 */
public class ActiveScenario {
    private String time;
    private String name;
    private int type;
    private String room;
    private int screen;
    private String date;
    private String construction;

    public ActiveScenario(String time, String name, int type, String room, int screen, String date,
                          String construction) {
        this.time = time;
        this.name = name;
        this.type = type;
        this.room = room;
        this.screen = screen;
        this.date = date;
        this.construction = construction;
    }
}
