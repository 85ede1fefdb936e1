/*
 * Fixes the command result type to BooleanResultCommandValue: subclasses implement only
 * runCommandWithTypeResult, and the inherited process reaches it through runCommand before handing
 * the result straight to the consumer.
 */
package com.braverex.command.common.active;

import com.braverex.command.common.CommandActiveAble;
import com.braverex.command.common.ResultCommandValue;
import com.braverex.command.common.active.result.BooleanResultCommandValue;

public abstract class CommandActiveSynchorizedCommand extends CompletedHandlerSynchorizedCommand implements CommandActiveAble {

    @Override
    public ResultCommandValue runCommand() {
        return runCommandWithTypeResult();
    }

    /**
     * The covariant return narrows the inherited contract, and a null return here makes process
     * skip the consumer.
     */
    @Override
    public abstract BooleanResultCommandValue runCommandWithTypeResult();

}
