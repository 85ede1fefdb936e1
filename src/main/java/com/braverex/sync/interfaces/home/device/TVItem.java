/*
 * Models a television on a shared register block. The tag constructor maps a group number to a
 * base register and uses it for control, state and on/off monitoring, and setOn and setOff write 1
 * or 0 there through the device service. updateState caches the monitored on/off value, and the
 * context constructor only keeps a stored value for later use.
 */
package com.braverex.sync.interfaces.home.device;

import com.braverex.app.items.StateMonitor;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.Xml;

import java.io.Serializable;

public class TVItem extends DeviceItem implements Serializable {
    public static final int TV_REGISTER_ADJUST = 0;
    public static final int KTS_REGISTER_ADJUST = 3;
    public static final int TV_VOLUME_UP_CODE = 10;
    public static final int TV_VOLUME_DOWN_CODE = 11;
    public static final int TV_CHANNEL_UP_CODE = 12;
    public static final int TV_CHANNEL_DOWN_CODE = 13;
    public static final int TV_MENU_BUTTON_CODE = 17;
    public static final int TV_INPUT_BUTTON_CODE = 18;
    public static final int TV_RIGHT_BUTTON_CODE = 20;
    public static final int TV_UP_BUTTON_CODE = 19;
    public static final int TV_DOWN_BUTTON_CODE = 21;
    public static final int TV_LEFT_BUTTON_CODE = 22;
    public static final int TV_OK_BUTTON_CODE = 23;
    public static final int TV_EXIT_BUTTON_CODE = 24;
    public static final int TV_RETURN_BUTTON_CODE = 25;
    public static final int TV1_ON_OFF_REGISTER = 16;
    public static final int TV1_BUTTON_REGISTER = 18;
    public static final int TV1_CHANNEL_REGISTER = 17;
    private boolean isSelected = false;
    private int contextValue;
    private StateMonitor onOffMonitor;
    private int groupIndex;
    private int registerAdjust;
    /**
     * Holds -1 until updateState first sees a change on the on/off register.
     */
    private int registerValue = -1;

    public TVItem(Xml xml, String string, int type) {
        super(xml, string);
        try {
            // A missing group attribute makes parseInt throw NumberFormatException, so it and any
            // non-numeric text fall back to group 1. Values above 4 are capped at 4, but values
            // below 1 pass through, so group 0 gives an adjust of -6 and a base register of 10.
            this.groupIndex = Integer.parseInt(xml.getAttrib("group"));
            this.groupIndex = this.groupIndex > 4 ? 4 : this.groupIndex;
        } catch (NumberFormatException e) {
            this.groupIndex = 1;
        }

        // each group occupies six registers starting at 16
        this.registerAdjust = (this.groupIndex - 1) * 6;

        // Example: group 3 gives an adjust of 12, so the control, state, write and monitored
        // registers are all 28.
        this.controlRegister = this.registerAdjust + 16;

        this.stateRegister = this.registerAdjust + 16;

        this.register = this.registerAdjust + 16;

        this.onOffMonitor = new StateMonitor(this.getDeviceID(), this.registerAdjust + 16);
    }

    /**
     * Reads only the value attribute, and Integer.valueOf throws NumberFormatException when it is
     * absent or not numeric. No on/off monitor is created in this form.
     */
    public TVItem(Xml xml, boolean context) {
        super(xml, context);
        String contextVal = xml.getAttrib("value");
        this.contextValue = Integer.valueOf(contextVal);
    }

    public boolean updateState() {
        if (this.onOffMonitor.updated()) {
            this.registerValue = this.onOffMonitor.getValue();
            return true;
        }
        return false;
    }

    public int getRegisterAdjust() {
        return this.registerAdjust;
    }

    public int getRegisterValue() {
        return this.registerValue;
    }

    public void setOn() {
        // Writes to the base register that the tag constructor computes. The context constructor
        // never sets registerAdjust, so on such an item it stays 0 and this targets register 16.
        ApplicationService.deviceService.setDeviceRegister(this.registerAdjust + 16, 1, this.getDeviceID());
    }

    public void setOff() {
        ApplicationService.deviceService.setDeviceRegister(this.registerAdjust + 16, 0, this.getDeviceID());
    }

    public int getContextValue() {
        return this.contextValue;
    }

    public void setContextValue(int contextValue) {
        this.contextValue = contextValue;
    }
}
