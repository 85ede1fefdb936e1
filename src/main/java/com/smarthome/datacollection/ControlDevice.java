package com.smarthome.datacollection;

/**
 * One control of a device: when, the room, device and register, and the screen it came from.
 */
public class ControlDevice {
    private String time;
    private String room;
    private String device;
    private int register;
    private int screen;
    private String date;
    private String construction;

    public ControlDevice(String time, String room, String device, int register, int screen,
                         String date, String construction) {
        this.time = time;
        this.room = room;
        this.device = device;
        this.register = register;
        this.screen = screen;
        this.date = date;
        this.construction = construction;
    }
}
