/*
 * Callback taking one ResultCommandValue and returning nothing.
 */
package com.braverex.command.common;

public interface CompleteHandler {
	public void apply(ResultCommandValue resultCommandValue);
}
