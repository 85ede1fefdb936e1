/*
 * Callback with no arguments and no result, run through apply().
 */
package com.braverex.command.common;

public interface Handler {
	public void apply();
}
