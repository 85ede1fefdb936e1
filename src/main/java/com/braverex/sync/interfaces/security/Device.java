/*
 * Parses one device element of an XML layout into fixed position, size and register values, and
 * forwards writes for the device to the shared device service. DeviceItem scales the stored
 * position and size for display.
 */
package com.braverex.sync.interfaces.security;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.Xml;

public class Device {

    private String type;
    private String name;
    private String device;
    private int x;
    private int y;
    private int width;
    private int height;
    private int controlRegister;
    private int state;

    /**
     * Throws NumberFormatException when left, top, width or height isn't integer text; control and
     * current never throw here because getRegister absorbs bad values.
     */
    public Device(Xml xml) throws NumberFormatException{
        type = xml.getAttrib("type");
        name = xml.getAttrib("name");
        device = xml.getAttrib("device");
        x = Integer.valueOf(xml.getAttrib("left"));
        y = Integer.valueOf(xml.getAttrib("top"));
        width = Integer.valueOf(xml.getAttrib("width"));
        height = Integer.valueOf(xml.getAttrib("height"));
        controlRegister = getRegister(xml, "control");
        state = getRegister(xml, "current");
    }

    public String getType() {
        return type;
    }

    public String getDevice() {
        return device;
    }

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getfX() {
        return x;
    }

    public int getfY() {
        return y;
    }

    public int getControlRegister() {
        return controlRegister;
    }

    public int getState() {
        return state;
    }

    /**
     * Sends value to the register numbered controlRegister, for the device named by the device
     * attribute; both were fixed at construction.
     */
    public void setDeviceRegister(int value) {
        ApplicationService.deviceService.setDeviceRegister(controlRegister,
                value, device);
    }

    /**
     * Returns 0 instead of throwing, so control="x" yields register 0.
     */
    private int getRegister(Xml xml, String key){
        try {
            return Integer.valueOf(xml.getAttrib(key));
        } catch (NumberFormatException e){
            return 0;
        }
    }
}
