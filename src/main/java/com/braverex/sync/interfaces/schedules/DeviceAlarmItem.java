/*
 * One device action inside an alarm: a register address, a value and a device string, handed to
 * add under the tags registerAddr, value and device, with getters returning their current values.
 */
package com.braverex.sync.interfaces.schedules;

import com.braverex.sync.base.SyncBase;
import com.braverex.sync.base.SyncInteger;
import com.braverex.sync.base.SyncString;

public class DeviceAlarmItem extends SyncBase {

    private SyncInteger register = new SyncInteger();
    private SyncInteger value = new SyncInteger();
    private SyncString device = new SyncString();

    public DeviceAlarmItem() {
        add(register, "registerAddr");
        add(value, "value");
        add(device, "device");
    }

    public int getRegister() {
        return register.getValue();
    }

    public int getValue() {
        return value.getValue();
    }

    public String getDevice() {
        return device.getValue();
    }
}
