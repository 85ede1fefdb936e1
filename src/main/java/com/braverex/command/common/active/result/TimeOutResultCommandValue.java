/*
 * Failure result for a command that ran out of time, with a Vietnamese message naming the command.
 */
package com.braverex.command.common.active.result;

import com.braverex.command.common.CommandRequestModel;

public class TimeOutResultCommandValue extends ErrorResultCommandValue {
    public TimeOutResultCommandValue(CommandRequestModel request) {
        // The doubled backslashes in the literal leave a backslash before each backtick in the
        // final text; a null request leaves the name blank.
        super(request, String.format("Hết thời gian xử lý lệnh \\`%s\\`", (request != null ? request.getCommandString() : "")));
    }
}
