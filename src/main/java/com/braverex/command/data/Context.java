package com.braverex.command.data;

/**
 * Base of the contexts a command is read in (HomeContext).
 */
public abstract class Context {
    protected Context() {
    }
}
