/*
 * Creates command request models: a one-device command with value, control and schedule, a
 * function command with a schedule, or a NonCommandActive when there is nothing to run. Each
 * method only constructs the model and does not check its arguments.
 */
package com.braverex.command.home.sematic;

import com.braverex.command.common.CommandRequestModel;
import com.braverex.command.common.active.NonCommandActive;
import com.braverex.command.data.control.Control;
import com.braverex.command.data.time.ScheduleObject;
import com.braverex.command.data.time.ValueUnit;
import com.braverex.command.home.DeviceCommon;
import com.braverex.command.home.FunctionCommon;
import com.braverex.command.home.active.DeviceCommandWithSchedule;
import com.braverex.command.home.active.FunctionCommandWithSchedule;

public class CommandModelFactory {
    public CommandRequestModel deviceCommandRequestModel(DeviceCommon<?> deviceCommon, ValueUnit valueUnit, Control control, ScheduleObject scheduleInput) {
        return new DeviceCommandWithSchedule(deviceCommon, valueUnit, control, scheduleInput);
    }

    public CommandRequestModel nonCommandActive(){
        return new NonCommandActive();
    }

    public CommandRequestModel functionCommandRequestModel(FunctionCommon<?> functionCommon, ScheduleObject scheduleInput) {
        return new FunctionCommandWithSchedule(functionCommon, scheduleInput);
    }
}
