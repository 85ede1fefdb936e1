package com.braverex.command.home.active;

import com.braverex.command.common.active.CommandActiveSynchorizedCommand;
import com.braverex.command.common.active.result.BooleanResultCommandValue;
import com.braverex.command.data.control.Control;
import com.braverex.command.data.time.ValueUnit;
import com.braverex.command.home.DeviceCommon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Batch of DeviceCommandActive objects run in insertion order; iteration exposes the live list.
 */
public class DevicesCommandActive extends CommandActiveSynchorizedCommand implements Iterable<DeviceCommandActive> {
	private Collection<DeviceCommandActive> commands = new ArrayList<DeviceCommandActive>();

	public DevicesCommandActive() {
		super();
	}

	/**
	 * Add the device to execute commands.
	 * 
	 * @param deviceItemCommons
	 *            list of devices we will control.
	 * @param valueUnit
	 *            the target value.
	 * @param controlType
	 *            the type of control.
	 */
	public DevicesCommandActive(Collection<DeviceCommon<?>> deviceItemCommons, ValueUnit valueUnit, Control controlType) {
		super();
		// Null devices are skipped; each remaining device gets its own command sharing the same
		// value and control.
		for (DeviceCommon<?> deviceCommon : deviceItemCommons) {
			if (deviceCommon != null) {
				DeviceCommandActive command = new DeviceCommandActive(deviceCommon, valueUnit, controlType);
				commands.add(command);
			}
		}
	}

	/**
	 * Add new commands to execute.
	 * 
	 * @param deviceCommands
	 *            the commands to execute
	 */
	public void addCommands(DeviceCommandActive... deviceCommands) {
		// Unlike addCommand, this varargs overload adds null entries as given.
		for (DeviceCommandActive command : deviceCommands) {
			commands.add(command);
		}
	}

	public void addCommands(Collection<DeviceCommandActive> commands) {
		this.commands.addAll(commands);
	}

	/**
	 * Add the device to execute commands.
	 *
	 * @param deviceItemCommons
	 *            list of devices we will control.
	 * @param valueUnit
	 *            the target value.
	 * @param controlType
	 *            the type of control.
	 */
	public void addCommands(Collection<DeviceCommon<?>> deviceItemCommons, ValueUnit valueUnit, Control controlType) {
		for (DeviceCommon<?> deviceCommon : deviceItemCommons) {
			if (deviceCommon != null) {
				DeviceCommandActive command = new DeviceCommandActive(deviceCommon, valueUnit, controlType);
				commands.add(command);
			}
		}
	}

	public void addCommand(DeviceCommandActive command) {
		if (command != null) {
			this.commands.add(command);
		}
	}

	/**
	 * Removes only the first command in the list equal to the argument.
	 */
	public void removeCommand(DeviceCommandActive command) {
		if (command != null) {
			this.commands.remove(command);
		}
	}

	public void clearCommand() {
		this.commands.clear();
	}

	/**
	 * Run the commands.
	 */
	@Override
	public BooleanResultCommandValue runCommandWithTypeResult() {
		boolean allTrue = true;

		// Get list of commands result
		Collection<BooleanResultCommandValue> commandResults = new ArrayList<BooleanResultCommandValue>();
		// Every command runs even after a failure. One failure makes the whole batch fail, and an
		// empty batch reports success.
		for (DeviceCommandActive command : commands) {
			// Run the command.
			BooleanResultCommandValue commandResult = command.runCommandWithTypeResult();
			commandResults.add(commandResult);
			// Check result false
			if (allTrue && !commandResult.isSuccess()) {
				allTrue = false;
			}
		}

		// BooleanResultCommandValue value for this command result
		String message = allTrue ? "Điều khiển các thiết bị thành công" : "Một vài thiết bị không thành công";
		// Per-device messages are dropped; only the aggregate flag and a fixed message are
		// returned.
		BooleanResultCommandValue commandValue = new BooleanResultCommandValue(this, allTrue, message);
		return commandValue;
	}

	@Override
	public Iterator<DeviceCommandActive> iterator() {
		// This is the backing list's own iterator, so its remove changes this batch.
		return commands.iterator();
	}

}
