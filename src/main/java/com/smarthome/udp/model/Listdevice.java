package com.smarthome.udp.model;

import java.util.List;

/**
 * Reply with the user's device list.
 */
public class Listdevice {
    private int result;
    private List<Device> device_list;

    public int getResult() {
        return result;
    }

    public List<Device> getDevice_list() {
        return device_list;
    }
}
