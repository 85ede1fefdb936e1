/*
 * One register setting inside a schedule item: a register address, the value to set, and a power
 * figure, bound to the keys registerAddr, value and power.
 */
package com.braverex.sync.interfaces.device;

import com.braverex.sync.base.SyncBase;
import com.braverex.sync.base.SyncInteger;

public class DeviceScheduleValue extends SyncBase {

    private SyncInteger register;
    private SyncInteger value;
    private SyncInteger power;

    public DeviceScheduleValue() {
        // init must run before the add calls, because these fields have no initializers and add
        // would otherwise receive null.
        init();
        add(register, "registerAddr");
        add(value, "value");
        add(power, "power");
    }

    public DeviceScheduleValue(int register, int value, int power) {
        this();
        this.register.setValue(register);
        this.value.setValue(value);
        this.power.setValue(power);
    }

    private void init() {
        register = new SyncInteger();
        value = new SyncInteger();
        power = new SyncInteger();
    }

    public int getRegister() {
        return register.getValue();
    }

    public int getValue() {
        return value.getValue();
    }

    public int getPower() {
        return power.getValue();
    }

}
