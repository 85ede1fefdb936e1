/*
 * Numeric command result whose success is judged by sign, with an optional message.
 */
package com.braverex.command.common.active.result;

import com.braverex.command.common.CommandRequestModel;

public class IntegerResultCommandValue extends ResultCommandValueAbstract {

    private int result;
    private String message;

    public IntegerResultCommandValue(CommandRequestModel request, int result, String message) {
        super(request);
        this.result = result;
        this.message = message;
    }

    public IntegerResultCommandValue(CommandRequestModel request, int result) {
        this(request, result, null);
    }

    @Override
    public boolean isSuccess() {
        // Zero counts as failure: a result of 0 or -5 reports false, while 1 reports true.
        return this.result > 0;
    }

    @Override
    public int getValue() {
        return result;
    }

    @Override
    public String getMessage() {
        // Unlike the boolean result there is no fallback text, so this returns null when built
        // without a message.
        return message;
    }
}
