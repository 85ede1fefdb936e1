package com.braverex.command.home.active;

import com.braverex.command.common.active.CommandActiveSynchorizedCommand;
import com.braverex.command.common.active.result.BooleanResultCommandValue;
import com.braverex.command.data.control.Control;
import com.braverex.command.data.time.ScheduleObject;
import com.braverex.command.data.time.ValueUnit;
import com.braverex.command.home.DeviceCommon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Batch of scheduled device commands sharing one value, control and schedule; the fields keep the
 * constructor arguments.
 */
public class DevicesCommandWithSchedule extends CommandActiveSynchorizedCommand
		implements Iterable<DeviceCommandWithSchedule> {

    protected ValueUnit valueUnit;
    protected Control control;
	protected ScheduleObject scheduleObject;
	protected Collection<DeviceCommandWithSchedule> commands;

	/**
	 * Add the device to execute commands.
	 * 
	 * @param deviceItemCommons
	 *            list of devices we will control.
	 * @param valueUnit
	 *            the target value.
	 * @param controlType
	 *            the type of control.
	 * @param scheduleObject
	 *            the object schedule.
	 */
	public DevicesCommandWithSchedule(Collection<DeviceCommon<?>> deviceItemCommons, ValueUnit valueUnit,
			Control controlType, ScheduleObject scheduleObject) {
		super();
        this.valueUnit = valueUnit;
        this.control = controlType;
		this.scheduleObject = scheduleObject;
		// init
		this.commands = new ArrayList<DeviceCommandWithSchedule>();
		// Null devices are skipped, so each command wraps a real device.
		for (DeviceCommon<?> deviceCommon : deviceItemCommons) {
			if (deviceCommon == null) {
				continue;
			}
			DeviceCommandWithSchedule command = new DeviceCommandWithSchedule(deviceCommon, valueUnit, controlType,
					scheduleObject);
			this.commands.add(command);
		}
	}

	@Override
	public void setCommandString(String commandString) {
		super.setCommandString(commandString);
		// The string is propagated to every current child. Commands added later do not receive it.
		for (DeviceCommandWithSchedule command : commands) {
			command.setCommandString(commandString);
		}
	}

	/**
	 * Add new commands to execute.
	 * 
	 * @param deviceCommands
	 *            the commands to execute
	 */
	public void addCommands(DeviceCommandWithSchedule... deviceCommands) {
		// No null check here, unlike addCommand.
		for (DeviceCommandWithSchedule command : deviceCommands) {
			commands.add(command);
		}
	}

	public void addCommands(Collection<DeviceCommandWithSchedule> commands) {
		for (DeviceCommandWithSchedule command : commands) {
			this.commands.add(command);
		}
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
	public void addCommands(Collection<DeviceCommon<?>> deviceItemCommons, ValueUnit valueUnit, Control controlType,
			ScheduleObject scheduleObject) {
		// The value, control and schedule given here apply to these commands only; the fields keep
		// the constructor's values.
		for (DeviceCommon<?> deviceCommon : deviceItemCommons) {
			if (deviceCommon == null) {
				continue;
			}
			DeviceCommandWithSchedule command = new DeviceCommandWithSchedule(deviceCommon, valueUnit, controlType,
					scheduleObject);
			this.commands.add(command);
		}
	}

	public void addCommand(DeviceCommandWithSchedule command) {
		if (command != null) {
			this.commands.add(command);
		}
	}

	public void removeCommand(DeviceCommandWithSchedule command) {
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
	public BooleanResultCommandValue runCommandWithTypeResult() {
		Collection<BooleanResultCommandValue> commandFalses = new ArrayList<BooleanResultCommandValue>();

		// run all commands
		for (DeviceCommandWithSchedule command : commands) {
			// Run the command.
			BooleanResultCommandValue commandResult = command.runCommandWithTypeResult();
			// Check result false
			if (commandResult != null && !commandResult.isSuccess()) {
				commandFalses.add(commandResult);
			}
		}

		// An empty batch, or one whose results are all null, yields success.
		boolean allTrue = commandFalses.isEmpty();
		// BooleanResultCommandValue value for this command result
		String message = allTrue ? "Điều khiển các thiết bị thành công" : "Một vài thiết bị không thành công";
		// The aggregate is a plain BooleanResultCommandValue, even when children return
		// PendingResultCommandValue.
		BooleanResultCommandValue commandValue = new BooleanResultCommandValue(this, allTrue, message);
		return commandValue;
	}

	@Override
	public Iterator<DeviceCommandWithSchedule> iterator() {
		return commands.iterator();
	}

}
