/*
 * Wraps a Device with its layout box scaled to a display size, using either separate width and
 * height ratios or one shared ratio. Name, id, register and state are read through from the Device
 * on each call.
 */
package com.braverex.sync.interfaces.security;

public class DeviceItem {
    private Device device;
    private int x;
    private int y;
    private int width;
    private int height;

    /**
     * Each product is truncated toward zero by the int cast: fX 105 with wRatio 0.5 gives x 52.
     */
    public DeviceItem(Device device, double wRatio, double hRatio){
        this.device = device;
        x = (int) (device.getfX() * wRatio);
        y = (int) (this.device.getfY() * hRatio);
        width = (int) (wRatio * this.device.getWidth());
        height = (int) (hRatio * this.device.getHeight());
    }

    public DeviceItem(Device device, double ratio){
        this.device = device;
        x = (int) (device.getfX() * ratio);
        y = (int) (this.device.getfY() * ratio);
        width = (int) (this.device.getWidth() * ratio);
        height = (int) (ratio * this.device.getHeight());
    }

    public String getName() {
        return device.getName();
    }

    public String getDeviceID() {
        return device.getDevice();
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRegister(){
        return device.getControlRegister();
    }

    public int getState() {
        return device.getState();
    }

    /**
     * Delegates to Device, which sends the value to its control register.
     */
    public void setDeviceRegister(int value) {
        device.setDeviceRegister(value);
    }
}
