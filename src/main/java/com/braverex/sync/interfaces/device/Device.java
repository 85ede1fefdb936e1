/*
 * Models one device as a synced record whose constructor binds each field to a key name through
 * add. Registers and parameters live in two typed maps keyed by their number written as a decimal
 * string. getRegisterValue and getParameterValue turn an int key into that string, look it up, and
 * fall back to 0. Each map subclass makes its own element type, DeviceRegister or DeviceParameter,
 * which is what lets the two getters cast their lookups.
 */
package com.braverex.sync.interfaces.device;

import com.braverex.sync.base.SyncBase;
import com.braverex.sync.base.SyncInteger;
import com.braverex.sync.base.SyncMap;
import com.braverex.sync.base.SyncString;

public class Device extends SyncBase {

    public SyncString Class = new SyncString();
    public SyncString Name = new SyncString();
    /**
     * DeviceService.getDeviceByAddr matches on this field when it finds a device by address rather
     * than by name.
     */
    public SyncInteger Address = new SyncInteger();
    public SyncInteger Reference = new SyncInteger();
    public SyncString Location = new SyncString();
    public DeviceRegisterMap Registers = new DeviceRegisterMap();
    public DeviceParameterMap Parameters = new DeviceParameterMap();
    public SyncInteger Super = new SyncInteger();
    public SyncInteger SendRssi = new SyncInteger();
    public SyncInteger RecvRssi = new SyncInteger();
    public SyncInteger Online = new SyncInteger();
    public SyncInteger FlashState = new SyncInteger();
    public SyncInteger FlashProgress = new SyncInteger();

    public Device() {
        add(Class, "class");
        add(Name, "name");
        add(Address, "address");
        add(Reference, "reference");
        add(Location, "location");
        add(Registers, "registers");
        add(Parameters, "parameters");
        add(Super, "super");
        add(SendRssi, "sendRssi");
        add(RecvRssi, "recvRssi");
        add(Online, "online");
        add(FlashState, "flashState");
        add(FlashProgress, "flashProgress");
    }

    /**
     * Get a register value.
     *
     * @param key in device register map
     * @return register value, or 0 if the register is missing
     */
    public int getRegisterValue(int key) {
        // The key is the decimal string of the int, so register 12 is looked up as "12". A missing
        // entry returns 0, which callers cannot tell apart from a register that holds 0.
        DeviceRegister reg = (DeviceRegister) Registers.getValue(String
                .valueOf(key));
        if (reg != null) {
            return reg.getValue();
        }
        return 0;
    }

    /**
     * Get parameter value.
     *
     * @param key in device parameter map
     * @return parameter value, or 0 if the parameter is missing
     */
    public int getParameterValue(int key) {
        // Same string-key lookup and 0 fallback as getRegisterValue, applied to the parameter map.
        DeviceParameter param = (DeviceParameter) Parameters.getValue(String
                .valueOf(key));
        if (param != null) {
            return param.getValue();
        }
        return 0;
    }

    public class DeviceParameterMap extends SyncMap {

        @Override
        public DeviceParameter createElement() {
            return new DeviceParameter();
        }

    }

    public class DeviceRegisterMap extends SyncMap {

        @Override
        public DeviceRegister createElement() {
            return new DeviceRegister();
        }

    }
}
