/*
 * Groups the context devices of one room. The room id is fixed at construction and the list starts
 * empty; callers add to the returned list directly, which is how ContextDeviceSelectedFragment
 * fills it.
 */
package com.braverex.context.deviceselected;

import java.util.ArrayList;

public class RoomContextDeviceSelected {
    private int roomID;
    private ArrayList<com.braverex.sync.interfaces.context.ContextDevice> contextDevices;

    public RoomContextDeviceSelected(int roomID) {
        this.roomID = roomID;
        this.contextDevices = new ArrayList<com.braverex.sync.interfaces.context.ContextDevice>();
    }

    public int getRoomID() {
        return roomID;
    }

    public ArrayList<com.braverex.sync.interfaces.context.ContextDevice> getContextDevices() {
        return contextDevices;
    }

}
