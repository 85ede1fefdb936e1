/*
 * Holds the function picked from a command for activation. It has no setter, so the function stays
 * as built.
 */
package com.braverex.command.data.command;

import com.braverex.command.home.FunctionCommon;

/**
 * One function (scene) to activate.
 */
public class FunctionCommand {
    private FunctionCommon<?> function;

    public FunctionCommand(FunctionCommon<?> function) {
        this.function = function;
    }

    public FunctionCommon<?> getFunction() {
        return function;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [function=" + function + "]";
    }
}
