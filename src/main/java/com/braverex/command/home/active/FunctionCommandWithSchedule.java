/*
 * Wraps a function command with a ScheduleObject. Without a valid schedule it activates
 * immediately like its parent, while a valid schedule never activates the function and instead
 * yields an ErrorResultCommandValue.
 */
package com.braverex.command.home.active;

import com.braverex.command.common.active.result.BooleanResultCommandValue;
import com.braverex.command.common.active.result.ErrorResultCommandValue;
import com.braverex.command.data.time.ScheduleObject;
import com.braverex.command.home.FunctionCommon;

public class FunctionCommandWithSchedule extends FunctionCommandActive {
    /**
     * Null or invalid means run now; otherwise it is used only by the run check and by toString.
     */
    private ScheduleObject scheduleObject;

    public FunctionCommandWithSchedule(FunctionCommon<?> function, ScheduleObject scheduleObject) {
        super(function);
        this.scheduleObject = scheduleObject;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " [functionCommand=" + functionCommand + ", " +
                "scheduleObject=" + scheduleObject + ", " +
                "commandString=" + commandString +
                "]";
    }

    public BooleanResultCommandValue runCommandWithTypeResult() {
        // Check object schedule is valid
        if (scheduleObject == null || !scheduleObject.isValid()) {
            // The immediate path reuses the parent's activation and message.
            return super.runCommandWithTypeResult();
        }

        // Scheduling a function is not supported
        ErrorResultCommandValue resultValue = new ErrorResultCommandValue(this, "Hiện tại không hỗ trợ đặt lịch kịch bản");

        return resultValue;
    }

}
