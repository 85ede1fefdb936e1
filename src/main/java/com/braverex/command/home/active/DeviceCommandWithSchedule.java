/*
 * Extends the single-device command with a ScheduleObject. When the schedule is present and valid,
 * the run registers the command with the shared schedule helper instead of writing to the device
 * now; otherwise it falls back to the immediate run of DeviceCommandActive. The scheduled path
 * always returns a PendingResultCommandValue in the PENDING state, whether or not scheduling
 * succeeded, and picks its message by the outcome.
 */
package com.braverex.command.home.active;

import com.braverex.command.SMCService;
import com.braverex.command.common.PendingResultCommandValue;
import com.braverex.command.common.active.result.BooleanResultCommandValue;
import com.braverex.command.data.command.DeviceCommand;
import com.braverex.command.data.control.Control;
import com.braverex.command.data.time.ScheduleObject;
import com.braverex.command.data.time.ValueUnit;
import com.braverex.command.home.DeviceCommon;

public class DeviceCommandWithSchedule extends DeviceCommandActive {
    /**
     * May be null; a null or invalid schedule makes the run behave as an immediate device command.
     */
    private ScheduleObject scheduleObject;

    public DeviceCommandWithSchedule(DeviceCommand deviceCommand, ScheduleObject scheduleObject) {
        super(deviceCommand);
        this.scheduleObject = scheduleObject;
    }

    public DeviceCommandWithSchedule(DeviceCommon<?> device, ValueUnit value, Control control, ScheduleObject scheduleObject) {
        super(device, value, control);
        this.scheduleObject = scheduleObject;
    }

    public ScheduleObject scheduleObject() {
        return scheduleObject;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " [scheduleObject=" + scheduleObject + ", " +
                "device=" + super.deviceCommand.getDevice() + ", " +
                "valueUnit=" + super.deviceCommand.getValueUnit() + ", " +
                "control=" + super.deviceCommand.getControl() + ", " +
                "commandString=" + commandString +
                "]";
    }

    /**
     * Checks the value and control first, and only on success hands device, value, control and
     * schedule to scheduleHelper; a false from either step leads to the failure message.
     */
    public BooleanResultCommandValue runCommandWithTypeResult() {
        // Check object schedule is valid
        if (scheduleObject == null || !scheduleObject.isValid())
            return super.runCommandWithTypeResult();

        // Check can control device to value and control type.
        boolean success = deviceCommand.updateValueControl();
        String message = null;

        DeviceCommon<?> device = deviceCommand.getDevice();
        ValueUnit valueUnit = deviceCommand.getValueUnit();
        Control control = deviceCommand.getControl();

        if (success) {
            success = SMCService.scheduleHelper.scheduleDeviceItem(device, -1, valueUnit, control, scheduleObject);
        }

        if (success) {
            message = String.format("Bạn có muốn đặt lịch cho thiết bị %s không",
                    device.getDeviceName());
        } else {
            message = String.format("Đặt lịch không thành công cho thiết bị %s",
                    device.getDeviceName());
        }
        return new PendingResultCommandValue(this, success, message, PendingResultCommandValue.PendingStateEnum.PENDING);
    }

}
