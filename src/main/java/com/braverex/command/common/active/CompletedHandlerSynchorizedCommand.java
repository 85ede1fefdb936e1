/*
 * Completes a command on the calling thread by passing its result straight to the consumer, with
 * no queueing or thread switch.
 */
package com.braverex.command.common.active;

import com.braverex.command.common.Consumer;
import com.braverex.command.common.ResultCommandValue;

public abstract class CompletedHandlerSynchorizedCommand extends CommandRequestModelAbstract {
    @Override
    public void runCompletedHandler(ResultCommandValue resultCommandValue, Consumer<ResultCommandValue> resultConsumer) {
        resultConsumer.accept(resultCommandValue);
    }
}
