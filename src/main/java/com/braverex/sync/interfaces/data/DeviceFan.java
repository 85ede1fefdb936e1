/*
 * Places a fan's set and control registers at 16 plus its group offset and keys the fan by its
 * device name and that register.
 */
package com.braverex.sync.interfaces.data;

import com.braverex.util.Xml;

public class DeviceFan extends DeviceItem {

    public DeviceFan(Xml xml, int roomID) {
        super(xml, roomID);

        setRegister = FAN_ON_OFF_REGISTER + (getGroup() - 1) * IRZ_GROUP_REGISTER_COUNT;
        controlRegister = FAN_ON_OFF_REGISTER + (getGroup() - 1) * IRZ_GROUP_REGISTER_COUNT;

        // Group 3 gives 16 + 2 * 6 = 28, so the key is the device name followed by 28.
        key = getDevice() + (FAN_ON_OFF_REGISTER + (getGroup() - 1) * (IRZ_GROUP_REGISTER_COUNT));

    }
}
