/*
 * Success result that always sets the flag to true, so getValue returns 100, and carries the given
 * message.
 */
package com.braverex.command.common.active.result;

import com.braverex.command.common.CommandRequestModel;

public class SuccessResultCommandValue extends BooleanResultCommandValue {
    public SuccessResultCommandValue(CommandRequestModel request, String message) {
        super(request, true, message);
    }
}
