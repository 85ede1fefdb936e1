/*
 * Groups one room ID with a mutable list of the alarms placed under it; the list starts empty, and
 * callers fill it through the getter.
 */
package com.braverex.schedules.device;

import java.util.ArrayList;

public class RoomDeviceSelected {
    private int roomID;
    private ArrayList<DeviceAlarm> deviceAlarms;

    public RoomDeviceSelected(int roomID) {
        this.roomID = roomID;
        deviceAlarms = new ArrayList<>();
    }

    public int getRoomID() {
        return roomID;
    }


    public ArrayList<DeviceAlarm> getDeviceAlarms() {
        return deviceAlarms;
    }
}
