/*
 * Holds a room's humidity sensor source: the device name and the register number, read from its
 * XML element.
 */
package com.braverex.sync.interfaces.data;

import com.braverex.util.Xml;

public class Humidity {

    public static final String TYPE_HUMIDITY = "humidity";

    private String device;
    private int register;

    /**
     * The register must be integer text, otherwise the constructor throws NumberFormatException.
     */
    public Humidity(Xml item) {
        device = item.getAttrib("device");
        register = Integer.parseInt(item.getAttrib("register"));
    }

    public String getDevice() {
        return device;
    }

    public int getRegister() {
        return register;
    }
}
