/*
 * Runs a single device command. It checks the value and control held by a DeviceCommand, then
 * pushes the value to the device through DeviceItemHelper and wraps the outcome in a
 * BooleanResultCommandValue. Either constructor leaves a DeviceCommand in place, ready for the run
 * step.
 */
package com.braverex.command.home.active;

import com.braverex.command.common.active.CommandActiveSynchorizedCommand;
import com.braverex.command.common.active.result.BooleanResultCommandValue;
import com.braverex.command.data.command.DeviceCommand;
import com.braverex.command.data.control.Control;
import com.braverex.command.data.time.ValueUnit;
import com.braverex.command.home.DeviceCommon;
import com.braverex.command.home.helper.DeviceItemHelper;

public class DeviceCommandActive extends CommandActiveSynchorizedCommand {
    protected DeviceCommand deviceCommand;

    public DeviceCommandActive(DeviceCommand deviceCommand) {
        this.deviceCommand = deviceCommand;
    }

    /**
     * @param device     device
     * @param value      value to update
     * @param kindOfUnit type of control
     */
    public DeviceCommandActive(DeviceCommon<?> device, ValueUnit value, Control kindOfUnit) {
        deviceCommand = new DeviceCommand(device, value, kindOfUnit);
    }


    @Override
    public BooleanResultCommandValue runCommandWithTypeResult() {
        // Check can control device to value and control type.
        boolean success = deviceCommand.updateValueControl();

        DeviceCommon<?> device = deviceCommand.getDevice();
        ValueUnit valueUnit = deviceCommand.getValueUnit();

        // The device is written only when updateValueControl succeeded; a failed check skips the
        // helper and reports failure.
        if (success) {
            success = DeviceItemHelper.setValueToDevice(deviceCommand);
        }
        // The format inserts "không " before the verb only when success is false, so one template
        // gives both the positive and the negative message.
        String message = String.format("Điều chỉnh %sthành công thiết bị %s", success ? "" : "không ", device.getDeviceName());
        return new BooleanResultCommandValue(this, success, message);
    }

    public DeviceCommand deviceCommand() {
        return deviceCommand;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [deviceCommand=" + deviceCommand + ", commandString=" + commandString
                + "]";
    }

}
