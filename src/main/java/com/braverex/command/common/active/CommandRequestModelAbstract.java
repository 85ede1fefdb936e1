/*
 * Base for runnable commands that keeps the raw command string and fixes the run order: process
 * executes the command first, then passes any non-null result to a completion handler supplied by
 * a subclass.
 */
package com.braverex.command.common.active;

import com.braverex.command.common.CommandActiveAble;
import com.braverex.command.common.Consumer;
import com.braverex.command.common.ResultCommandValue;

public abstract class CommandRequestModelAbstract implements CommandActiveAble {

    /**
     * Set as given, null included, with no format check; subclasses read the field directly.
     */
    protected String commandString;

    @Override
    public void setCommandString(String commandString) {
        this.commandString = commandString;
    }

    @Override
    public String getCommandString() {
        return commandString;
    }

    @Override
    public void process(Consumer<ResultCommandValue> resultConsumer) {
        ResultCommandValue resultRequest = null;
        resultRequest = runCommand();
        if (resultRequest != null && resultConsumer != null) {
            runCompletedHandler(resultRequest, resultConsumer);
        }
    }

    public abstract ResultCommandValue runCommand();

    public abstract void runCompletedHandler(ResultCommandValue resultCommandValue, Consumer<ResultCommandValue> resultConsumer);
}
