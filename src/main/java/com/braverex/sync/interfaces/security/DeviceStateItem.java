/*
 * Pairs a DeviceState with its box scaled to display coordinates, using either per-axis ratios or
 * one ratio for both. The source is copied at construction, while name, id and state are read from
 * the DeviceState on each call.
 */
package com.braverex.sync.interfaces.security;

public class DeviceStateItem {
    private DeviceState deviceState;
    private int x;
    private int y;
    private int width;
    private int height;
    private String source;

    /**
     * The int casts truncate: height 50 with hRatio 0.75 gives 37.5, stored as 37.
     */
    public DeviceStateItem(DeviceState deviceState, double wRatio, double hRatio){
        this.deviceState = deviceState;
        x = (int) (deviceState.getfX() * wRatio);
        y = (int) (this.deviceState.getfY() * hRatio);
        width = (int) (wRatio * this.deviceState.getWidth());
        height = (int) (hRatio * this.deviceState.getHeight());
        source = deviceState.getSource();

    }

    /**
     * Same scaling with one ratio applied to both axes, so the box keeps its proportions apart
     * from truncation.
     */
    public DeviceStateItem(DeviceState deviceState, double ratio){
        this.deviceState = deviceState;
        x = (int) (deviceState.getfX() * ratio);
        y = (int) (this.deviceState.getfY() * ratio);
        width = (int) (this.deviceState.getWidth() * ratio);
        height = (int) (ratio * this.deviceState.getHeight());
        source = deviceState.getSource();
    }

    public String getName() {
        return deviceState.getName();
    }

    public String getDeviceID() {
        return deviceState.getDevice();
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

    public int getState() {
        return deviceState.getState();
    }

    public String getSource() {
        return source;
    }
}
