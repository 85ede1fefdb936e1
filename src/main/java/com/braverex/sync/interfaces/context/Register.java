/*
 * Holds one register number and the value to write to it, as stored inside an air conditioner's
 * entry in a context.
 */
package com.braverex.sync.interfaces.context;

import com.braverex.util.Xml;

public class Register {
    private int register;
    private int value;

    public Register(int register) {
        this.register = register;
        this.value = 0;
    }

    public Register(int register, int value) {
        this.register = register;
        this.value = value;
    }

    public Register(Xml xml) {
        // Reads the register and value attributes that REGISTER_VALUE_FORMAT writes; a non-numeric
        // value makes Integer.parseInt throw NumberFormatException.
        this.register = Integer.parseInt(xml.getAttrib("register"));
        this.value = Integer.parseInt(xml.getAttrib("value"));
    }

    public void release() {
        value = 0;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getRegister() {
        return register;
    }

    public int getValue() {
        return value;
    }
}
