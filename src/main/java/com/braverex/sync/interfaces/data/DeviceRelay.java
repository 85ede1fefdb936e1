/*
 * Builds a relay whose control, state and set registers come from its control, current and relay
 * attributes, each 0 when the attribute is null.
 */
package com.braverex.sync.interfaces.data;

import com.braverex.util.Xml;

public class DeviceRelay extends DeviceItem {

    public DeviceRelay(Xml xml, int roomID) {
        super(xml, roomID);

        String temp = xml.getAttrib("control");
        controlRegister = temp != null ? Integer.parseInt(temp) : 0;

        temp = xml.getAttrib("current");
        stateRegister = temp != null ? Integer.parseInt(temp) : 0;

        temp = xml.getAttrib("relay");
        setRegister = temp != null ? Integer.parseInt(temp) : 0;

        // Device r with control register 5 gives the key r5.
        key = getDevice() + controlRegister;
    }
}
