package com.braverex.command.common.active;

import com.braverex.command.common.active.result.BooleanResultCommandValue;
import com.braverex.command.common.active.result.InvalidInputResultCommandValue;

/**
 * Made when the input holds no command; running it reports the input as invalid, so the caller
 * still gets a (failed) result.
 */
public class NonCommandActive extends CommandActiveSynchorizedCommand {
	@Override
	public BooleanResultCommandValue runCommandWithTypeResult() {
		return new InvalidInputResultCommandValue(this);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [commandString=" + commandString + "]";
	}
}
