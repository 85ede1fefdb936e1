/*
 * Parses one state element of the XML layout, holding its position, size, image source and current
 * state. Unlike Device it has no control register and sends nothing to the server. DeviceStateItem
 * scales its box for display.
 */
package com.braverex.sync.interfaces.security;

import com.braverex.util.Xml;

public class DeviceState {
    private String type;
    private String name;
    private String device;
    private String source;
    private int x;
    private int y;
    private int width;
    private int height;
    private int luminance;
    private int state;
    private int side;

    /**
     * Fails with NumberFormatException if left, top, width or height isn't integer text; a bad
     * current value becomes state 0 instead.
     */
    public DeviceState(Xml xml) throws NumberFormatException{
        type = xml.getAttrib("type");
        name = xml.getAttrib("name");
        device = xml.getAttrib("device");
        source = xml.getAttrib("source");
        x = Integer.valueOf(xml.getAttrib("left"));
        y = Integer.valueOf(xml.getAttrib("top"));
        width = Integer.valueOf(xml.getAttrib("width"));
        height = Integer.valueOf(xml.getAttrib("height"));
        state = getRegister(xml, "current");
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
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

    public int getSide() {
        return side;
    }

    public String getDevice() {
        return device;
    }

    public int getLuminance() {
        return luminance;
    }

    public int getState() {
        return state;
    }

    /**
     * Same fallback as in Device: non-numeric text yields 0 rather than an exception.
     */
    private int getRegister(Xml xml, String key){
        try {
            return Integer.valueOf(xml.getAttrib(key));
        } catch (NumberFormatException e){
            return 0;
        }
    }
}
