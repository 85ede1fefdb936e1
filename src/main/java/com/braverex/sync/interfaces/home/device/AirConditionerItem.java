/*
 * Models an air conditioner as register-backed state in three layers: StateMonitor readings from
 * the device, local values changed by clicks, and context values kept for scenes. Power, mode and
 * temperature clicks write the register at once, while fan and swing clicks only change local
 * state, which sendToServer later pushes when it differs from the monitor. The room constructor
 * resolves the register addresses and creates the monitors. The context constructor reads saved
 * on/off and temperature values and creates no monitors, so the monitor-based methods serve room
 * items.
 */
package com.braverex.sync.interfaces.home.device;

import android.util.Log;

import com.braverex.app.items.StateMonitor;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.Xml;

public class AirConditionerItem extends DeviceItem {

    /**
     * Offsets within one group's block; the constructor adds groupIndex times the block size.
     */
    public static final int onOffRegister = 0x10;
    public static final int tempRegister = 0x11;
    public static final int modeRegister = 0x12;
    public static final int swingRegister = 0x13;
    public static final int fanRegister = 0x15;

    /**
     * Local values edited by the click handlers and compared with the monitors in sendToServer.
     */
    private int modeValue = 0;
    private int onOffState = 0;
    private int swingValue = 0;
    private int fanSpeedValue = 0;
    private int temperatureValue = MIN_TEMPERATURE;


    /**
     * Context copies kept beside the local values; the setter clamps temperature to 18..30, but
     * the context constructor assigns it unclamped.
     */
    private int modeValueContext = 0;
    private int onOffContext = 0;
    private int swingValueContext = 0;
    private int fanSpeedValueContext = 0;
    private int temperatureValueContext = MIN_TEMPERATURE;
    private String type;
    /**
     * Zero-based, while the XML group attribute is one-based.
     */
    private int groupIndex;
    /**
     * Register addresses for this unit, fixed per device in the constructor.
     */
    private int airTemp;
    private int airMode;
    private int airSpeed;
    private int airSwing;
    private int airPower;

    private StateMonitor modeMonitor;
    private StateMonitor fanMonitor;
    private StateMonitor swingMonitor;
    private StateMonitor tempMonitor;
    private StateMonitor onOffMonitor;

    public static final int MAX_TEMPERATURE = 30;
    public static final int MIN_TEMPERATURE = 18;

    /**
     * Inclusive cycle bounds: mode wraps from 4 to 0, swing from 6 to 0 and fan speed from 4 to 0.
     */
    public static final int MAX_MODE_VALUE = 4;
    public static final int MAX_SWING_VALUE = 6;
    public static final int MAX_SPEED_VALUE = 4;

    public static final int MIN_MODE_VALUE = 0;
    public static final int MIN_SWING_VALUE = 0;
    public static final int MIN_SPEED_VALUE = 0;

    public AirConditionerItem(Xml xmlDevice, String idRoom) {
        super(xmlDevice, idRoom);
        type = xmlDevice.getAttrib("type");
        if (xmlDevice.getAttrib("group") == null) {
            groupIndex = 0;
        } else {
            groupIndex = Integer.valueOf(xmlDevice.getAttrib("group")) - 1;
        }

        // A device id containing CC6 in any letter case gets a fixed register block and ignores
        // the group.
        if (xmlDevice.getAttrib("device").toUpperCase().contains("CC6")) {
            register = 0x48;
            airTemp = 0x40;
            airMode = 0x43;
            airSpeed = 0x41;
            airSwing = 0x42;
            airPower = 0x48;
        } else {
            // Each group occupies IRZ_GROUP_REGISTER_COUNT registers. Group "2" gives groupIndex
            // 1, so power is 0x16, temperature 0x17, mode 0x18, swing 0x19 and speed 0x1B; a
            // missing group attribute means the base block at 0x10.
            register = groupIndex * DeviceItem.IRZ_GROUP_REGISTER_COUNT + onOffRegister;//0x10 : Bật tắt điều hòa
            airTemp = groupIndex * DeviceItem.IRZ_GROUP_REGISTER_COUNT + tempRegister;//0x11
            airMode = groupIndex * DeviceItem.IRZ_GROUP_REGISTER_COUNT + modeRegister;//0x12
            airSpeed = groupIndex * DeviceItem.IRZ_GROUP_REGISTER_COUNT + fanRegister;//0x15
            airSwing = groupIndex * DeviceItem.IRZ_GROUP_REGISTER_COUNT + swingRegister;//0x13
            airPower = groupIndex * DeviceItem.IRZ_GROUP_REGISTER_COUNT + onOffRegister;//0x10
        }
        // Monitors are keyed by device id and the resolved register, so they must be created after
        // the branch above.
        modeMonitor = new StateMonitor(getDeviceID(), airMode);
        fanMonitor = new StateMonitor(getDeviceID(), airSpeed);
        swingMonitor = new StateMonitor(getDeviceID(), airSwing);
        tempMonitor = new StateMonitor(getDeviceID(), airTemp);
        onOffMonitor = new StateMonitor(getDeviceID(), airPower);
    }

    public AirConditionerItem(Xml xmlDevice) {
        super(xmlDevice, true);
        // Integer.valueOf throws NumberFormatException if either attribute is not numeric; the
        // temperature is stored without the setter's clamp, so 35 stays 35.
        onOffContext = Integer.valueOf(xmlDevice.getAttrib("onOffValue"));
        temperatureValueContext = Integer.valueOf(xmlDevice.getAttrib("tempValue"));
        type = DeviceItem.TYPE_AIR;
    }

    @Override
    public boolean updateState() {
        // Mode is copied on every call, whether or not the monitor changed.
        modeValue = modeMonitor.getValue();
        // Because || short-circuits, when the temperature changed the on/off monitor is not
        // checked in the same call.
        return (updateStateTemperatureMonitor()
                || updateStateOnOffMonitor());
    }

    public boolean updateStateTemperatureMonitor() {
        if (tempMonitor.updated()) {
            // Clamps the device reading, so 35 becomes 30 and 10 becomes 18, then mirrors the
            // result into the context.
            if (tempMonitor.getValue() < MIN_TEMPERATURE) {
                temperatureValue = MIN_TEMPERATURE;
            } else if (tempMonitor.getValue() > MAX_TEMPERATURE) {
                temperatureValue = MAX_TEMPERATURE;
            } else {
                temperatureValue = tempMonitor.getValue();
            }
            setTemperatureValueContext(temperatureValue);
            return true;
        }
        return false;
    }

    public boolean updateStateOnOffMonitor() {
        if (onOffMonitor.updated()) {
            onOffState = onOffMonitor.getValue();
            setOnOffContext(onOffState);
            return true;
        }
        return false;
    }

    public void onOffClick() {
        // Any nonzero state counts as on, so 1 and 2 both switch to 0.
        if (onOffState == 0) {
            onOffState = 1;
        } else {
            onOffState = 0;
        }
        setOnOffContext(onOffState);
        ApplicationService.deviceService.setDeviceRegister(airPower, onOffState, getDeviceID());
    }

    public void setOff() {
        setOnOffContext(0);
        ApplicationService.deviceService.setDeviceRegister(airPower, 0, getDeviceID());
    }

    public void setOn() {
        setOnOffContext(1);
        ApplicationService.deviceService.setDeviceRegister(airPower, 1, getDeviceID());
    }

    public void onModeClick() {
        // Cycles from the monitor's reading rather than from modeValue: a reading of 4 becomes 5,
        // which wraps to 0 before the write.
        int mode = modeMonitor.getValue();
        mode++;
        if (mode > MAX_MODE_VALUE)
            mode = MIN_MODE_VALUE;
        ApplicationService.deviceService.setDeviceRegister(airMode, mode, getDeviceID());
        modeValue = mode;
        setModeValueContext(mode);
    }

    public void onFanClick() {
        // No register write happens here; sendToServer sends the new speed when it differs from
        // fanMonitor. The vibration happens on every click.
        fanSpeedValue++;
        ApplicationService.vibrateSoundService.vibrate();
        if (fanSpeedValue > MAX_SPEED_VALUE)
            fanSpeedValue = 0;
        setFanSpeedValueContext(fanSpeedValue);
    }

    public void onSwingClick() {
        // As with fan speed, swing is only sent later by sendToServer.
        swingValue++;
        if (swingValue > MAX_SWING_VALUE)
            swingValue = 0;
        setSwingValueContext(swingValue);
    }

    public void onDecreaseClick() {
        // Starts from the device reading, not the local value, so repeated clicks before the
        // monitor updates all write the same value: a reading of 24 writes 23 each time, and a
        // reading of 18 writes 18 again.
        int temp = tempMonitor.getValue();
        temp--;
        if (temp < MIN_TEMPERATURE) {
            temp = MIN_TEMPERATURE;
        }
        Log.e("AirConditionerItem", "update UI Decrease " + temp);
        setTemperatureValueContext(temp);
        ApplicationService.deviceService.setDeviceRegister(airTemp, temp, getDeviceID());
    }

    public void onIncreaseClick() {
        // Mirrors onDecreaseClick: a reading of 30 writes 30 again.
        int temp = tempMonitor.getValue();
        temp++;
        if (temp > MAX_TEMPERATURE) {
            temp = MAX_TEMPERATURE;
        }
        Log.e("AirConditionerItem", "update UI Increase " + temp);
        setTemperatureValueContext(temp);
        ApplicationService.deviceService.setDeviceRegister(airTemp, temp, getDeviceID());
    }

    public void setTemperateContextValue(int value) {
        // Clamps the local value here; the unclamped value goes to setTemperatureValueContext,
        // which applies the same bounds itself.
        if (value > AirConditionerItem.MAX_TEMPERATURE) {
            temperatureValue = (AirConditionerItem.MAX_TEMPERATURE);
        } else if (value < AirConditionerItem.MIN_TEMPERATURE) {
            temperatureValue = (AirConditionerItem.MIN_TEMPERATURE);
        } else {
            temperatureValue = (value);
        }
        setTemperatureValueContext(value);
    }

    public boolean isStateDevice() {
        return false;
    }

    public void sendContextToServer(int index) {
        // Writes the context on/off value to register 0x10, then, after a 165 ms pause that blocks
        // the calling thread, writes the context temperature to 0x11.
        ApplicationService.deviceService.setDeviceRegister(AirConditionerItem.onOffRegister, getOnOffContext(),
                getDeviceID());
        delayTime();
        ApplicationService.deviceService
                .setDeviceRegister(AirConditionerItem.tempRegister, getTemperatureValueContext(),
                        getDeviceID());
    }

    public int getModeValue() {
        return modeValue;
    }

    public boolean isOnOffState() {
        return onOffState != 0 ? true : false;
    }

    public boolean isOnOffStateContext() {
        return onOffContext != 0 ? true : false;
    }

    public int getSwingValue() {
        return swingValue;
    }

    public int getFanSpeedValue() {
        return fanSpeedValue;
    }

    public int getTemperatureValue() {
        return temperatureValue;
    }

    public void setTemperatureValue(int temperatureValue) {
        this.temperatureValue = temperatureValue;
    }

    public void sendToServer() {
        // Only values that differ from the current monitor reading are written, in the order
        // power, mode, speed, swing, temperature; if nothing changed, no request is sent.
        if (onOffState != onOffMonitor.getValue()) {
            ApplicationService.deviceService.setDeviceRegister(airPower, onOffState, getDeviceID());
        }
        if (modeValue != modeMonitor.getValue()) {
            ApplicationService.deviceService.setDeviceRegister(airMode, modeValue, getDeviceID());
        }
        if (fanSpeedValue != fanMonitor.getValue()) {
            ApplicationService.deviceService.setDeviceRegister(airSpeed, fanSpeedValue, getDeviceID());
        }
        if (swingValue != swingMonitor.getValue()) {
            ApplicationService.deviceService.setDeviceRegister(airSwing, swingValue, getDeviceID());
        }
        if (temperatureValue != tempMonitor.getValue()) {
            ApplicationService.deviceService.setDeviceRegister(airTemp, temperatureValue, getDeviceID());
        }
    }

    public void setModeValueContext(int modeValueContext) {
        this.modeValueContext = modeValueContext;
    }

    public void setOnOffContext(int onOffContext) {
        this.onOffContext = onOffContext;
    }

    public void setSwingValueContext(int swingValueContext) {
        this.swingValueContext = swingValueContext;
    }

    public void setFanSpeedValueContext(int fanSpeedValueContext) {
        this.fanSpeedValueContext = fanSpeedValueContext;
    }

    public void setTemperatureValueContext(int temperatureValueContext) {
        // The inclusive bounds give the same result as a clamp: 17 and 18 both store 18, and 31
        // stores 30.
        if (temperatureValueContext <= AirConditionerItem.MIN_TEMPERATURE) {
            this.temperatureValueContext = AirConditionerItem.MIN_TEMPERATURE;
        } else if (temperatureValueContext >= AirConditionerItem.MAX_TEMPERATURE) {
            this.temperatureValueContext = AirConditionerItem.MAX_TEMPERATURE;
        } else {
            this.temperatureValueContext = temperatureValueContext;
        }
    }

    public int getModeValueContext() {
        return modeValueContext;
    }

    public int getSwingValueContext() {
        return swingValueContext;
    }

    public int getFanSpeedValueContext() {
        return fanSpeedValueContext;
    }

    public int getTemperatureValueContext() {
        return temperatureValueContext;
    }

    public int getOnOffContext() {
        return onOffContext;
    }

    public StateMonitor getModeMonitor() {
        return modeMonitor;
    }

    public StateMonitor getFanMonitor() {
        return fanMonitor;
    }

    public StateMonitor getSwingMonitor() {
        return swingMonitor;
    }

    public StateMonitor getTempMonitor() {
        return tempMonitor;
    }

    public StateMonitor getOnOffMonitor() {
        return onOffMonitor;
    }

    @Override
    public String getType() {
        return type;
    }

    public int getAirTemp() {
        return airTemp;
    }

    public int getAirMode() {
        return airMode;
    }

    public int getAirSpeed() {
        return airSpeed;
    }

    public int getAirSwing() {
        return airSwing;
    }

    public int getAirPower() {
        return airPower;
    }

    private void delayTime() {
        try {
            // An interrupt is only logged, so the caller continues with its next write.
            Thread.sleep(165);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
