/*
 * Shared base for result values that stores the originating request, so a consumer can link a
 * result back to its command.
 */
package com.braverex.command.common.active.result;

import com.braverex.command.common.CommandRequestModel;
import com.braverex.command.common.ResultCommandValue;

public abstract class ResultCommandValueAbstract implements ResultCommandValue {

    private CommandRequestModel commandRequest;

    public ResultCommandValueAbstract(CommandRequestModel request) {
        // Stored as given and may be null, which the invalid-input and time-out results allow.
        this.commandRequest = request;
    }

    @Override
    public CommandRequestModel getCommandRequestModel() {
        return this.commandRequest;
    }
}
