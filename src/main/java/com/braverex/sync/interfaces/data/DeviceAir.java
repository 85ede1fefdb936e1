/*
 * Sets up an air conditioner's registers from its device name and group. A device name containing
 * cc6, in any case, uses fixed CC6 registers; any other name uses the IRZ layout, where each group
 * takes six registers. The on/off, state and set registers stay unshifted, while the five function
 * registers and the key move with the group.
 */
package com.braverex.sync.interfaces.data;

import com.braverex.util.Xml;

public class DeviceAir extends DeviceItem {
    private int powerRegister;
    private int temperatureRegister;
    private int modeRegister;
    private int speedRegister;
    private int swingRegister;

    public DeviceAir(Xml xml, int roomID) {
        super(xml, roomID);

        if (getDevice().toLowerCase().contains("cc6")) {
            stateRegister = CC6_ON_OFF_REGISTER;
            setRegister = CC6_ON_OFF_REGISTER;
            controlRegister = CC6_ON_OFF_REGISTER;

            powerRegister = CC6_ON_OFF_REGISTER;
            temperatureRegister = CC6_TEMP_REGISTER;
            modeRegister = CC6_MODE_REGISTER;
            speedRegister = CC6_FAN_SPEED_REGISTER;
            swingRegister = CC6_SWING_REGISTER;
        } else {
            // Group 1 has offset 0; group 2 has offset 6, giving power 22, temperature 23, mode
            // 24, swing 25 and speed 27.
            int offset = (getGroup() - 1) * IRZ_GROUP_REGISTER_COUNT;

            stateRegister = IRZ_ON_OFF_REGISTER;
            setRegister = IRZ_ON_OFF_REGISTER;
            controlRegister = IRZ_ON_OFF_REGISTER;

            powerRegister = IRZ_ON_OFF_REGISTER + offset;
            temperatureRegister = IRZ_TEMP_REGISTER + offset;
            modeRegister = IRZ_MODE_REGISTER + offset;
            speedRegister = IRZ_FAN_SPEED_REGISTER + offset;
            swingRegister = IRZ_SWING_REGISTER + offset;
        }
        // The sum is taken before the string is joined: device a in IRZ group 2 gives a + 22 =
        // a22. The group offset is added to the key for CC6 devices as well.
        key = getDevice() + (controlRegister + (getGroup() - 1) * (IRZ_GROUP_REGISTER_COUNT));
    }

    public int getPowerRegister() {
        return powerRegister;
    }

    public int getTemperatureRegister() {
        return temperatureRegister;
    }

    public int getModeRegister() {
        return modeRegister;
    }

    public int getSpeedRegister() {
        return speedRegister;
    }

    public int getSwingRegister() {
        return swingRegister;
    }
}
