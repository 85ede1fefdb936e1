/*
 * Models a door lock that watches seven of its registers through StateMonitor objects, one per
 * register, all bound to the device name. Every public getter and each boolean check refreshes all
 * seven monitors through updateState before reading its own value. The boolean checks compare
 * those values with the constants declared here.
 */
package com.braverex.sync.interfaces.data;

import com.braverex.app.items.StateMonitor;
import com.braverex.util.Xml;

public class DeviceLock extends DeviceItem {
    private StateMonitor batteryMonitor;
    private StateMonitor lockStateMonitor;
    private StateMonitor doorStateMonitor;
    private StateMonitor supportStateMonitor;
    private StateMonitor pinMonitor;
    private StateMonitor visitorPinMonitor;
    private StateMonitor sourceRemoteMonitor;

    /**
     * These private constants hide DeviceItem's public constants of the same name, and both hold
     * the same numbers.
     */
    private static final int BATTERY_REGISTER = 0x0100;
    private static final int LOCK_REGISTER = 0x0134;
    private static final int DOOR_STATE_REGISTER = 0x0135;
    private static final int SUPPORT_STATE_REGISTER = 0x0136;

    private static final int SOURCE_REMOTE_REGISTER = 0x0137;
    private static final int PIN_MONITOR_REGISTER = 0x0138;
    private static final int VISITOR_PIN_REGISTER = 0x013A;
    public static final int OPEN_BY_KEYPAD = 0;
    public static final int OPEN_BY_SERVER = 1;
    public static final int OPEN_BY_HAND = 2;
    public static final int OPEN_BY_CARD = 3;

    /**
     * LOCK_DOOR_OFF, which is 1, is the value isDoorOpen and isSupportDoorState test for;
     * LOCK_DOOR_ON is not read in this class.
     */
    public static final int LOCK_DOOR_ON = 0;
    public static final int LOCK_DOOR_OFF = 1;

    public DeviceLock(Xml xml, int roomID) {
        super(xml, roomID);

        // Unlike the other devices, the key is the device name alone, with no register number.
        key = getDevice();

        // Each monitor is bound to this device and one register, so the lock's readings live only
        // in these seven objects.
        batteryMonitor = new StateMonitor(getDevice(), BATTERY_REGISTER);
        lockStateMonitor = new StateMonitor(getDevice(), LOCK_REGISTER);
        doorStateMonitor = new StateMonitor(getDevice(), DOOR_STATE_REGISTER);
        supportStateMonitor = new StateMonitor(getDevice(), SUPPORT_STATE_REGISTER);
        pinMonitor = new StateMonitor(getDevice(), PIN_MONITOR_REGISTER);
        sourceRemoteMonitor = new StateMonitor(getDevice(), SOURCE_REMOTE_REGISTER);
        visitorPinMonitor = new StateMonitor(getDevice(), VISITOR_PIN_REGISTER);
    }

    /**
     * The | does not short-circuit: every monitor is refreshed on each call, and the result is
     * true if any of them reported an update. pinMonitor is refreshed here but has no
     * getter.
     */
    public boolean updateState() {
        return updateBattery() | updateLockStateMonitor() | updateDoorStateMonitor() | updateSupportStateMonitor() | updatePinMonitor() | updateSourceRemoteMonitor() | updateVisitorPin();
    }

    /**
     * Each getter first runs updateState, so reading one value refreshes the others as well.
     */
    public int getBatteryMonitor() {
        updateState();
        return batteryMonitor.getValue();
    }

    public int getLockStateMonitor() {
        updateState();
        return lockStateMonitor.getValue();
    }

    public int getDoorStateMonitor() {
        updateState();
        return doorStateMonitor.getValue();
    }

    public int getSupportStateMonitor() {
        updateState();
        return supportStateMonitor.getValue();
    }

    public int getSourceRemoteMonitor() {
        updateState();
        return sourceRemoteMonitor.getValue();
    }

    public int getVisitorPin() {
        updateState();
        return visitorPinMonitor.getValue();
    }

    public boolean isDoorOpen() {
        // A door state of 1 means open; 0 or any other value gives false.
        return getDoorStateMonitor() == LOCK_DOOR_OFF;
    }

    public boolean isLowBattery() {
        // Below 20 counts as low: 19 gives true and 20 gives false.
        return getBatteryMonitor() < 20;
    }

    public boolean isSupportDoorState() {
        // True only when the support register reads 1, the same value isDoorOpen tests.
        return getSupportStateMonitor() == LOCK_DOOR_OFF;
    }

    private boolean updateBattery() {
        // Each private helper returns one monitor's updated() result for updateState to combine.
        return batteryMonitor.updated();
    }

    private boolean updateLockStateMonitor() {
        return lockStateMonitor.updated();
    }

    private boolean updateDoorStateMonitor() {
        return doorStateMonitor.updated();
    }

    private boolean updateSupportStateMonitor() {
        return supportStateMonitor.updated();
    }

    private boolean updatePinMonitor() {
        return pinMonitor.updated();
    }

    private boolean updateVisitorPin() {
        return visitorPinMonitor.updated();
    }

    private boolean updateSourceRemoteMonitor() {
        return sourceRemoteMonitor.updated();
    }
}
