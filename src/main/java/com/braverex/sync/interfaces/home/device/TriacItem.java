/*
 * Models a dimmable triac channel. The tag constructor reads three register numbers and watches
 * each one with its own StateMonitor for current level, target level and control. updateState
 * polls all three monitors and derives a rounded level, and reverse uses these values to either
 * pause a running change or toggle between 0 and 100. Commands go out through the device service,
 * with 0xFF written to pause or stop.
 */
package com.braverex.sync.interfaces.home.device;

import com.braverex.app.items.StateMonitor;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.Xml;

public class TriacItem extends DeviceItem {
    private static final int CZ_ADJUST = 128;
    private static final int CHANNEL_STOP_RUN = 0xFF;
    private boolean isSelected = false;
    private int currentLevel = 0, nextLevel = 0, controlLevel = 0, currentRegister = -1, duration;
    private StateMonitor stateMonitor, setMonitor, controlMonitor;

    public TriacItem(Xml xml, String tagName) {
        super(xml, tagName);
        String controlAttr = xml.getAttrib("control");
        // A missing attribute leaves its register at 0, but text that is present and not numeric
        // makes parseInt throw.
        this.controlRegister = controlAttr != null ? Integer.parseInt(controlAttr) : 0x0;
        String stateAttr = xml.getAttrib("state");
        this.stateRegister = stateAttr != null ? Integer.parseInt(stateAttr) : 0x0;
        String registerAttr = xml.getAttrib("register");
        this.register = registerAttr != null ? Integer.parseInt(registerAttr) : 0x0;

        this.stateMonitor = new StateMonitor(this.getDeviceID(), stateRegister);
        this.setMonitor = new StateMonitor(this.getDeviceID(), register);
        this.controlMonitor = new StateMonitor(this.getDeviceID(), controlRegister);

    }

    public TriacItem(Xml context, boolean isContext) {
        super(context, isContext);
        String durationValue = context.getAttrib("value");
        // Stores the value attribute as duration, and Integer.valueOf throws NumberFormatException
        // when it is absent. This form creates no monitors.
        this.duration = Integer.valueOf(durationValue);
    }

    public boolean updateState() {
        // Only a change on the state monitor decides the return value. Changes seen on the control
        // and set monitors update their fields without being reported.
        boolean updated = this.stateMonitor.updated();
        if (updated) {
            this.currentLevel = this.stateMonitor.getValue();
            // Example: a level of 47 becomes 50 here, which reverse then reads as on.
            this.currentRegister = this.caculateTempLevel();
        }
        if (this.controlMonitor.updated()) {
            this.controlLevel = this.controlMonitor.getValue();
        }

        if (this.setMonitor.updated()) {
            this.nextLevel = this.setMonitor.getValue();
        }

        return updated;
    }

    public void setOn() {
        // duration doubles as the last level sent: 100 for on, 0 for off.
        this.duration = 100;
        ApplicationService.deviceService.setDeviceRegister(this.getRegister(), this.duration, this.getDeviceID());
    }

    public void setOff() {
        this.duration = 0;
        ApplicationService.deviceService.setDeviceRegister(this.getRegister(), this.duration, this.getDeviceID());
    }

    /**
     * Once no change is in progress, a rounded level above 0 switches off and a rounded 0 switches
     * on. For example, a current level of 4 rounds to 0, so reverse turns the channel on.
     */
    public void reverse() {
        // a level change still in progress is paused instead of toggled
        if (this.currentLevel != this.nextLevel) {
            this.onPause();
        } else if (this.currentRegister > 0) {

            this.setOff();
        } else {
            this.setOn();
        }
    }

    public void stop() {
        // Writes CHANNEL_STOP_RUN to the register returned by getRegister, whereas onPause writes
        // the same value to the control register.
        ApplicationService.deviceService.setDeviceRegister(this.getRegister(), CHANNEL_STOP_RUN, this.getDeviceID());
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getCurrentRegister() {
        return -1;
    }

    public StateMonitor getStateMonitor() {
        return this.stateMonitor;
    }

    public StateMonitor getSetMonitor() {
        return this.setMonitor;
    }

    public StateMonitor getControlMonitor() {
        return this.controlMonitor;
    }

    private void onPause() {
        ApplicationService.deviceService.setDeviceRegister(this.controlRegister, 0xFF, this.getDeviceID());
    }

    // rounds the current level to the nearest multiple of 10
    private int caculateTempLevel() {
        int calLevel = this.currentLevel;
        // Example: 47 leaves 7, which is at least 5, so 47 + 10 - 7 = 50; 43 leaves 3 and becomes
        // 40.
        int register = calLevel % 10;
        if (register != 0) {
            if (register >= 5) {
                calLevel += 10;
            }
            calLevel -= register;
        }
        return calLevel;
    }
}
