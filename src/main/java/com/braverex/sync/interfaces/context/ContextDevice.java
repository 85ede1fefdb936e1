/*
 * One device entry inside a context. It holds the device identity (device, key, room, name, icon,
 * type), an isActive flag, a duration used as a sort key, and an ordered list of Register writes.
 * Element 0 of registers is treated as the on/off register by getOnOffValue, getOnOffRegister and
 * setOnOffValue, so they need at least one register. Entries built from a context's XML start
 * active, while entries built from a live DeviceItem start inactive with default values.
 */
package com.braverex.sync.interfaces.context;

import com.braverex.sync.interfaces.data.DeviceAir;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.braverex.util.Xml;

import java.util.ArrayList;

public class ContextDevice implements Item, Cloneable {

    private String name;
    private String type;
    private String icon;
    private String key;
    private String device;
    private int idRoom;
    private boolean isActive;
    private float duration;
    private ArrayList<Register> registers;

    public ContextDevice(Xml xml) {
        registers = new ArrayList<>();
        device = xml.getAttrib("device");
        key = xml.getAttrib("key");
        // idRoom must parse, or construction fails with NumberFormatException.
        idRoom = Integer.parseInt(xml.getAttrib("idRoom"));
        name = xml.getAttrib("name");
        icon = xml.getAttrib("icon");
        type = xml.getAttrib("type");
        try {
            // The top-level register/value pair becomes register 0 only when both parse. If either
            // fails, nothing is added here and the first "value" child becomes register 0.
            int value = Integer.parseInt(xml.getAttrib("value"));
            int register = Integer.parseInt(xml.getAttrib("register"));
            registers.add(new Register(register, value));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            // An unparsable duration falls back to 0.5.
            duration = Float.parseFloat(xml.getAttrib("duration"));
        } catch (NumberFormatException e) {
            duration = 0.5f;
            e.printStackTrace();
        }

        // Each "value" child is appended after the top-level register, keeping document order.
        Xml child = xml.getChild("value");
        while (child != null) {
            registers.add(new Register(child));
            child = child.getNext("value");
        }
        isActive = true;
    }

    public ContextDevice(DeviceItem deviceItem) {
        registers = new ArrayList<>();
        device = deviceItem.getDevice();
        key = deviceItem.getKey();
        idRoom = deviceItem.getRoomID();
        name = deviceItem.getName();
        icon = deviceItem.getIcon();
        type = deviceItem.getType();

        if (deviceItem instanceof DeviceAir) {
            DeviceAir deviceAir = (DeviceAir) deviceItem;
            // An air conditioner starts as [(power, 1), (temperature, 18)], so register 0 is power
            // with the value "on".
            registers.add(new Register(deviceAir.getPowerRegister(), 1));
            registers.add(new Register(deviceAir.getTemperatureRegister(), 18));
        } else {
            // Other devices get a single register, built from their set register.
            registers.add(new Register(deviceItem.getSetRegister()));
        }
        duration = 0.5f;
        isActive = false;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDevice() {
        return device;
    }

    public String getKey() {
        return key;
    }

    public int getIdRoom() {
        return idRoom;
    }

    public String getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setOnOffValue(int value) {
        registers.get(0).setValue(value);
    }

    public boolean isActive() {
        return isActive;
    }

    public ArrayList<Register> getRegisters() {
        return registers;
    }

    public int getOnOffValue() {
        return registers.get(0).getValue();
    }

    public int getOnOffRegister() {
        return registers.get(0).getRegister();
    }

    public float getDuration() {
        return duration;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ContextDevice copy = (ContextDevice) super.clone();
        copy.registers = new ArrayList<>();
        for (Register r : registers) {
            copy.registers.add(new Register(r.getRegister(), r.getValue()));
        }
        return copy;
    }


}
