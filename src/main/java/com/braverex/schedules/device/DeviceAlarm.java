/*
 * Holds one device chosen for a schedule: its room, device name, register and value, a type flag,
 * a temperature value and the DeviceItem it came from. Only value and temperatureValue can change
 * after construction. temperatureValue stays 0 until it is set, and clone gives callers copies
 * whose values can be edited separately.
 */
package com.braverex.schedules.device;

import com.braverex.sync.interfaces.data.DeviceItem;

/**
 * Information of the device defined for an alarm
 */
public class DeviceAlarm implements Cloneable {
    public static final int OTHER = 0;
    public static final int AIR_CONDITIONER = 1;
    private int roomID;
    private String device;
    private int register;
    private int value;
    /**
     * The constructor always replaces the OTHER default with its type argument.
     */
    private int type = OTHER;
    private int temperatureRegister;
    private int temperatureValue;
    private DeviceItem deviceItem;

    public DeviceAlarm(int roomID, String device, int register, int value, int type, DeviceItem deviceItem) {
        this.roomID = roomID;
        this.device = device;
        this.register = register;
        this.value = value;
        this.type = type;
        this.deviceItem = deviceItem;
    }

    public int getRoomID() {
        return roomID;
    }

    public int getRegister() {
        return register;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getDevice() {
        return device;
    }

    public int getType() {
        return type;
    }

    public int getTemperatureRegister() {
        // Derived on each call as the next register, so 16 gives 17; this matches the non-cc6
        // layout in AirDeviceAlarm, where the temperature register follows the power register.
        temperatureRegister = register + 1;
        return temperatureRegister;
    }

    public int getTemperatureValue() {
        return temperatureValue;
    }

    public void setTemperatureValue(int temperatureValue) {
        this.temperatureValue = temperatureValue;
    }

    public DeviceItem getDeviceItem() {
        return deviceItem;
    }

    /**
     * A shallow copy from Object.clone: the copy has its own int fields, while device and
     * deviceItem refer to the same objects as the original.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
