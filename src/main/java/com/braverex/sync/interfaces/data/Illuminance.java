/*
 * Holds a room's illuminance sensor source as raw attribute text. Device, register and adjust are
 * all kept as strings and nothing is parsed, so any value is accepted, unlike Temperature.
 */
package com.braverex.sync.interfaces.data;

import com.braverex.util.Xml;

public class Illuminance {

    public static final String TYPE_ILLUMINANCE = "illuminance";

    private String device;
    private String register;
    private String adjust;

    public Illuminance(Xml item) {
        device = item.getAttrib("device");
        register = item.getAttrib("register");
        adjust = item.getAttrib("adjust");
    }

    public String getDevice() {
        return device;
    }

    public String getRegister() {
        return register;
    }

    public String getAdjust() {
        return adjust;
    }
}
