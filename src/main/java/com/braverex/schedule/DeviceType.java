/*
 * Groups device items and context devices under one display name. Both lists start empty, and the
 * getters hand back the live lists, so callers fill them in place and DeviceItemsView reads them.
 */
package com.braverex.schedule;

import com.braverex.sync.interfaces.context.ContextDevice;
import com.braverex.sync.interfaces.data.DeviceItem;

import java.util.ArrayList;

public class DeviceType {
    private ArrayList<DeviceItem> deviceItems;
    private ArrayList<ContextDevice> contextDevices;
    private String type;
    private String name;
    public DeviceType(String name){
        this.name = name;
        deviceItems = new ArrayList<>();
        contextDevices = new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public ArrayList<DeviceItem> getDeviceItems() {
        return deviceItems;
    }

    public ArrayList<ContextDevice> getContextDevices() {
        return contextDevices;
    }
}
