/*
 * Sets a TV's registers from a control register passed in by the caller: state uses it unchanged,
 * while set and key add the group offset.
 */
package com.braverex.sync.interfaces.data;

import com.braverex.util.Xml;

public class DeviceTV extends DeviceItem {

    public DeviceTV(Xml xml, int roomID, int controlRegister) {
        super(xml, roomID);

        this.controlRegister = controlRegister;
        stateRegister = controlRegister;
        // Control 16 in group 2 gives state 16, set 22, and a key made of the device name plus 22.
        setRegister = controlRegister + (getGroup() - 1) * IRZ_GROUP_REGISTER_COUNT;

        key = getDevice() + (this.controlRegister + (getGroup() - 1) * IRZ_GROUP_REGISTER_COUNT);
    }
}
