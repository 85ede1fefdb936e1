/*
 * Failure result that always sets the flag to false, so getValue returns -1, and carries the given
 * message.
 */
package com.braverex.command.common.active.result;

import com.braverex.command.common.CommandRequestModel;

public class ErrorResultCommandValue extends BooleanResultCommandValue {
    public ErrorResultCommandValue(CommandRequestModel request, String message) {
        super(request, false, message);
    }
}
