/*
 * Boolean command result with an optional message, mapped to a fixed number and a fallback text so
 * callers that read numbers or strings can use it.
 */
package com.braverex.command.common.active.result;

import com.braverex.command.common.CommandRequestModel;

public class BooleanResultCommandValue extends ResultCommandValueAbstract {

    private boolean result;
    private String message;

    public BooleanResultCommandValue(CommandRequestModel request, boolean result, String message) {
        super(request);
        this.result = result;
        this.message = message;
    }

    public BooleanResultCommandValue(CommandRequestModel request, boolean result) {
        this(request, result, null);
    }

    @Override
    public boolean isSuccess() {
        return this.result;
    }

    @Override
    public int getValue() {
        // Fixed mapping: true gives 100 and false gives -1, with no other value possible.
        return result ? 100 : -1;
    }

    @Override
    public String getMessage() {
        // With no message the flag becomes text, e.g. a failed result built without a message
        // reports "false".
        return (message == null ? (isSuccess() + "") : message);
    }
}
