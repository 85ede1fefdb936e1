/*
 * Builds a triac whose control, state and set registers come from its control, state and register
 * attributes, each 0 when the attribute is null, and keys it by device name plus control register.
 */
package com.braverex.sync.interfaces.data;

import com.braverex.util.Xml;

public class DeviceTriac extends DeviceItem {

    public DeviceTriac(Xml xml, int roomID) {
        super(xml, roomID);

        String temp = xml.getAttrib("control");
        controlRegister = temp != null ? Integer.parseInt(temp) : 0;

        temp = xml.getAttrib("state");
        stateRegister = temp != null ? Integer.parseInt(temp) : 0;

        temp = xml.getAttrib("register");
        setRegister = temp != null ? Integer.parseInt(temp) : 0;

        key = getDevice() + controlRegister;
    }
}
