/*
 * Models a relay as a device item. The tag constructor reads the control, state and relay register
 * numbers and watches the state register through a StateMonitor, while the context constructor
 * only reads a stored value. updateState copies a changed monitored value into registerValue, and
 * setOn and setOff write 1 or 0 to the control register through the device service.
 */
package com.braverex.sync.interfaces.home.device;

import com.braverex.app.items.StateMonitor;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.Xml;

public class RelayItem extends DeviceItem {
    /**
     * Stays -1 until updateState first sees a change on the monitored register.
     */
    private int registerValue = -1;
    private int contextValue;
    private StateMonitor stateMonitor;

    public RelayItem(Xml xml, String string) {
        super(xml, string);
        String controlAttr = xml.getAttrib("control");
        // A missing attribute leaves its register at 0, but text that is present and not numeric
        // makes parseInt throw NumberFormatException.
        this.controlRegister = controlAttr != null ? Integer.parseInt(controlAttr) : 0;
        String currentAttr = xml.getAttrib("current");
        this.stateRegister = currentAttr != null ? Integer.parseInt(currentAttr) : 0;
        String relayAttr = xml.getAttrib("relay");
        this.register = relayAttr != null ? Integer.parseInt(relayAttr) : 0;
        this.stateMonitor = new StateMonitor(this.getDeviceID(), this.stateRegister);
    }

    /**
     * Context form: it reads only the value attribute, and Integer.valueOf throws
     * NumberFormatException when that attribute is absent or not numeric. No StateMonitor is
     * created here, so updateState needs an item built by the other constructor.
     */
    public RelayItem(Xml xml) {
        super(xml, true);
        String context = xml.getAttrib("value");
        this.contextValue = Integer.valueOf(context);
    }

    public boolean updateState() {
        if (this.stateMonitor.updated()) {
            this.registerValue = this.stateMonitor.getValue();
            return true;
        }
        return false;
    }

    public int getContextValue() {
        return this.contextValue;
    }

    public void setContextValue(int contextValue) {
        this.contextValue = contextValue;
    }

    public int getRegisterValue() {
        return this.registerValue;
    }

    public void setOn() {
        this.contextValue = 1;
        ApplicationService.deviceService.setDeviceRegister(this.controlRegister, this.contextValue, this.getDeviceID());
    }

    public void setOff() {
        this.contextValue = 0;
        ApplicationService.deviceService.setDeviceRegister(this.controlRegister, this.contextValue, this.getDeviceID());
    }
}
