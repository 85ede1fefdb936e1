/*
 * Failure result for input that is not a valid command, with a fixed Vietnamese message naming the
 * command string.
 */
package com.braverex.command.common.active.result;

import com.braverex.command.common.CommandRequestModel;

public class InvalidInputResultCommandValue extends ErrorResultCommandValue {

    public InvalidInputResultCommandValue(CommandRequestModel request) {
        // A null request is accepted and leaves the placeholder blank instead of throwing.
        super(request, String.format("Lệnh %s không chính xác", (request != null ? request.getCommandString() : "")));
    }
}
