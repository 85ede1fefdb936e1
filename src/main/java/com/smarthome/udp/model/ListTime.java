package com.smarthome.udp.model;

import java.util.List;

/**
 * Reply with the timers of one device.
 */
public class ListTime {
    private int result;
    private List<Timelistmodel> device_timer_list;

    public int getResult() {
        return result;
    }

    public List<Timelistmodel> getDevice_timer_list() {
        return device_timer_list;
    }
}
