/*
 * Activates a function immediately through FunctionHelper and reports the outcome as a
 * BooleanResultCommandValue. Both constructors end with a FunctionCommand, either the one given or
 * one built from a FunctionCommon.
 */
package com.braverex.command.home.active;

import com.braverex.command.common.active.CommandActiveSynchorizedCommand;
import com.braverex.command.common.active.result.BooleanResultCommandValue;
import com.braverex.command.data.command.FunctionCommand;
import com.braverex.command.home.FunctionCommon;
import com.braverex.command.home.helper.FunctionHelper;

public class FunctionCommandActive extends CommandActiveSynchorizedCommand {

    protected FunctionCommand functionCommand;

    public FunctionCommandActive(FunctionCommand functionCommand) {
        this.functionCommand = functionCommand;
    }

    public FunctionCommandActive(FunctionCommon<?> function) {
        this.functionCommand = new FunctionCommand(function);
    }

    /**
     * The message reads the function's name and its area's name from the wrapped command after
     * activation, so both the function and its area must be non-null here or building the message
     * throws a NullPointerException.
     */
    public BooleanResultCommandValue runCommandWithTypeResult() {

        boolean success = FunctionHelper.activeFunction(functionCommand);

        String message = String.format("Kích hoạt %sthành công kịch bản %s tại %s",
                success ? "" : "không ",
                functionCommand.getFunction().getFunctionName(),
                functionCommand.getFunction().getArea().getAreaName());
        BooleanResultCommandValue commandValue = new BooleanResultCommandValue(this, success, message);
        return commandValue;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [functionCommand=" + functionCommand + ", commandString=" + commandString
                + "]";
    }
}
