/*
 * Works out, once at construction, the power and temperature register numbers for an
 * air-conditioner device from its name and its item's group. The getters then return these numbers
 * along with the device and the item.
 */
package com.braverex.schedules.device;

import com.braverex.sync.interfaces.data.DeviceItem;

public class AirDeviceAlarm {
    private String device;
    private int powerRegister;
    private int temperatureRegister;
    private int group;
    private DeviceItem deviceItem;

    public AirDeviceAlarm(String device, DeviceItem deviceItem) {
        this.device = device;
        this.deviceItem = deviceItem;
        group = deviceItem.getGroup();

        initRegister();
    }

    public String getDevice() {
        return device;
    }

    public int getPowerRegister() {
        return powerRegister;
    }

    public int getTemperatureRegister() {
        return temperatureRegister;
    }

    public int getGroup() {
        return group;
    }

    public DeviceItem getDeviceItem() {
        return deviceItem;
    }

    private void initRegister() {
        // Each group takes six registers: group 2 gives offset 6, so power 22 and temperature 23,
        // while group 1 gives 16 and 17.
        int offset = (group - 1) * 6;

        // A name containing "cc6" in any letter case ignores the group and uses fixed registers.
        if (device.toLowerCase().contains("cc6")) {
            powerRegister = 90;
            temperatureRegister = 86;
        } else {
            powerRegister = offset + 16;
            temperatureRegister = offset + 17;
        }
    }
}
