/*
 * Holds a room's temperature sensor source: a device name, a register and an adjust value;
 * register and adjust must both parse as ints or the constructor throws NumberFormatException.
 */
package com.braverex.sync.interfaces.data;

import com.braverex.util.Xml;

public class Temperature {

    public static final String TYPE_TEMPERATURE = "temperature";

    private String device;
    private int register;
    private int adjust;

    public Temperature(Xml item) {
        device = item.getAttrib("device");
        register = Integer.parseInt(item.getAttrib("register"));
        adjust = Integer.parseInt(item.getAttrib("adjust"));
    }

    public String getDevice() {
        return device;
    }

    public int getRegister() {
        return register;
    }

    public int getAdjust() {
        return adjust;
    }
}
