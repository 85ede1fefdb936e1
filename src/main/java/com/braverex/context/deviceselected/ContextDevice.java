/*
 * Holds one device's setting inside a context: its room, device name, the register written and the
 * value sent to it, a type tag from the OTHER and AIR_CONDITIONER constants, and the linked
 * DeviceItem. A temperature value is kept beside the main value, and its register is derived from
 * the main register.
 */
package com.braverex.context.deviceselected;

import com.braverex.sync.interfaces.data.DeviceItem;

public class ContextDevice implements Cloneable {
    public static final int OTHER = 0;
    public static final int AIR_CONDITIONER = 1;

    private int roomID;
    private String device;
    private int register;
    private int value;
    private int type;
    private DeviceItem deviceItem;
    private int temperatureValue, temperatureRegister;

    public ContextDevice(int roomID, String device, int register, int value,
                         int type, DeviceItem deviceItem) {
        super();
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

    /**
     * The temperature register is always the register after the main one, so register 40 gives 41.
     * The field is only refreshed when this getter runs.
     */
    public int getTemperatureRegister() {
        this.temperatureRegister = register + 1;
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
     * Object.clone makes a shallow copy. The int fields are copied, while the copy shares the same
     * device string and DeviceItem.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
