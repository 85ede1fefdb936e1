package com.braverex.device.schedule;

import com.braverex.glui.GLContext;
import com.braverex.glui.GLObject;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.device.DeviceSchedule;
import com.braverex.sync.interfaces.device.DeviceScheduleItem;
import com.braverex.sync.network.Conversion;

import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Panel for one relay register. Only schedules that carry a value for this register are drawn, but
 * every schedule of the device is wrapped in allScheduleContainer, so positions there count hidden
 * schedules too.
 */
public class RelaySchedule extends ScheduleContainer {

	private int register;

	public RelaySchedule(float coverSize, String deviceID, String deviceName, int roomID, int register,
						 int scheduleVisible) {
		super(coverSize, deviceID, deviceName, roomID, scheduleVisible);
		this.register = register;

		addButton.registerClickEvent(new GLObject.GLAction() {
			@Override
			public void onAction(GLObject sender) {
				ApplicationService.vibrateSoundService.vibrate();
				onAddScheduleClick();
			}
		});
	}

	@Override
	public void present(GLContext glContext) {
		super.present(glContext);
		// Update schedule list
		updateSchedule();
		// A pending toggle is sent only once the user has been idle longer than
		// SCHEDULE_DELAY_TIME, so repeated taps on the same row go out as one editSchedule call.
		if (ApplicationService.getIdleTime() > SCHEDULE_DELAY_TIME && scheduleToEdit != null && editIndex != -1) {
			// editIndex is a position in allScheduleContainer, not in the visible list.
			ApplicationService.deviceScheduleService.editSchedule(deviceID, editIndex, prepareEditedSchedule((RelayScheduleItem) scheduleToEdit));
			scheduleToEdit = null;
			editIndex = -1;
		}
	}

	@Override
	public void show() {
		super.show();
		// super.show() has already cleared scheduleToEdit, so an unsent edit is dropped here and
		// the visible rows go back to their stored on/off values.
		resetEditedSchedule();
		fadeSchedule();
	}

	@Override
	public boolean processMessage(GLObject.GLMessage msg) {
		if (msg.message.equals("EDIT_SCHEDULE")) {
			RelayScheduleItem targetSchedule = (RelayScheduleItem) msg.sender;
			// If the edit schedule is the same with the old edit schedule, do nothing
			if (scheduleToEdit == targetSchedule) {
				// Same row tapped again: keep it pending and let the idle check in present() send
				// it.
				return true;
			}
			// If the user is editing another schedule, send remaining changes to server
			else if (scheduleToEdit != null && editIndex != -1) {
				// Only one pending edit is tracked, so the previous row is sent now, before it is
				// replaced.
				ApplicationService.deviceScheduleService.editSchedule(deviceID, editIndex, prepareEditedSchedule((RelayScheduleItem) scheduleToEdit));
			}

			scheduleToEdit = targetSchedule;
			// Get the index of edited schedule
			editIndex = -1;
			for (int i = 0; i < allScheduleContainer.getCount(); ++i) {
				RelayScheduleItem schedule = (RelayScheduleItem) allScheduleContainer.getAt(i);
				if (schedule == scheduleToEdit) {
					editIndex = i;
					break;
				}
			}

			return true;
		}

		return super.processMessage(msg);
	}

	private void resetEditedSchedule() {
		RelayScheduleItem schedule;
		for (int i = 0; i < scheduleContainer.getCount(); ++i) {
			schedule = (RelayScheduleItem) scheduleContainer.getAt(i);
			schedule.reset();
		}
	}

	private void onAddScheduleClick() {
		ApplicationService.deviceScheduleService.addSchedule(deviceID, newRelaySchedule());
	}

	/**
	 * Builds a new daily schedule from now to one hour later. For example, at
	 * 09:30 it gives begin 09:30:00 and end 10:30:00. The relay is switched on with power 1 and
	 * sensor 1.
	 */
	private String newRelaySchedule() {
		DateTime now = new DateTime();
		// Generate start time & stop time
		startTime = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00", now.getYear(),
				  now.getMonthOfYear(), now.getDayOfMonth(), now.getHourOfDay(), now.getMinuteOfHour());

		DateTime later = now.plusHours(1);
		stopTime = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00", later.getYear(),
				   later.getMonthOfYear(), later.getDayOfMonth(), later.getHourOfDay(), later.getMinuteOfHour());

		// Generate enable
		enable = 1;

		// Generate recurrent, which currently is always daily
		recurrent = "daily";

		// Generate schedule info
		scheduleInfo = String.format(Locale.US,
					   "<item begin=\"%s\" end=\"%s\" enable=\"%d\" recurrent=\"%s\" areaid=\"%d\" sensor=\"%d\">%s</item>",
					   startTime, stopTime, enable, recurrent, roomID, 1, newRegisterValue(register, 1, 1));

		return scheduleInfo;
	}

	/**
	 * Syncs rows with the server list when the counts differ. One call adds every new schedule but
	 * removes at most one, so several deletions take several frames. deviceSchedule stays null
	 * until the service map holds this device.
	 */
	private void updateSchedule() {
		if (deviceSchedule == null) {
			deviceSchedule = (DeviceSchedule) ApplicationService.deviceScheduleService.scheduleMap.getValue(deviceID);
		}

		// Equal counts are treated as unchanged, so nothing is rebuilt.
		if (deviceSchedule == null || allScheduleContainer.getCount() == deviceSchedule.schedules.getCount()) {
			return;
		}

		// Add new schedule
		if (allScheduleContainer.getCount() < deviceSchedule.schedules.getCount()) {
			addSchedule();
		}
		// Remove deleted schedule
		else if (allScheduleContainer.getCount() > deviceSchedule.schedules.getCount()) {
			removeSchedule();
		}

		// Update the limit of slide pad
		if (scheduleContainer.getCount() > scheduleVisible) {
			// Rows are 74 px high. For example, 6 rows with scheduleVisible 4 give a slide range
			// of -148.
			int height = scheduleContainer.getCount() - scheduleVisible;
			slidePad.setLimits(0, -height * 74, 0, 0);
		}
		else {
			slidePad.setLimits(0, 0, 0, 0);
		}

		fadeSchedule();
	}

	/**
	 * Wraps every server schedule that has no row yet, in server order.
	 */
	private  void addSchedule() {
		for (int i = 0; i < deviceSchedule.schedules.getCount(); ++i) {
			DeviceScheduleItem scheduleItem = (DeviceScheduleItem) deviceSchedule.schedules.getAt(i);

			// Check if the schedule is new or not
			if (checkNewSchedule(scheduleItem)) {
				// Create a new schedule item
				createScheduleItem(scheduleItem);
			}
		}
	}

	/**
	 * A schedule without this register still gets an item with register -1. It goes only into
	 * allScheduleContainer, so it is never drawn but still counts toward server indices.
	 */
	private void createScheduleItem(DeviceScheduleItem scheduleItem) {
		RelayScheduleItem schedule;

		// If there's relay value of this schedule
		if (checkScheduleRegister(scheduleItem, register)) {
			schedule = new RelayScheduleItem(scheduleItem, register);

			schedule.translate(fX, fY, 0.0f);
			schedule.setDeleteButtonVisible(isDeleteButtonVisible);
			// The next visible row goes 74 px lower.
			fY += 74.0f;
			scheduleContainer.add(schedule);
		}
		// No relay value in this schedule
		else {
			schedule = new RelayScheduleItem(scheduleItem, -1);
		}
		// Add the schedule to the list
		allScheduleContainer.add(schedule);
	}

	/**
	 * Drops the first row whose schedule is gone from the server list, then lays the visible rows
	 * out again from topY to close the gap.
	 */
	private void removeSchedule() {
		RelayScheduleItem toBeDeleted = null;
		for (int i = 0; i < allScheduleContainer.getCount(); ++i) {
			RelayScheduleItem scheduleItem = (RelayScheduleItem) allScheduleContainer.getAt(i);
			if (checkDeletedSchedule(scheduleItem.getDeviceScheduleItem())) {
				toBeDeleted = scheduleItem;
				allScheduleContainer.remove(scheduleItem);
				break;
			}
		}

		// The missing schedule may have been a hidden one that is not in scheduleContainer.
		// Nothing was found, so the layout is left as is.
		if (toBeDeleted == null) {
			return;
		}

		fY = topY;
		ScheduleItemContainer item;
		for (int i = 0; i < scheduleContainer.getCount(); ++i) {
			item = (ScheduleItemContainer) scheduleContainer.getAt(i);
			item.translate(fX, fY, 0.0f);

			if (item == toBeDeleted) {
				item.hide();
				scheduleContainer.remove(item);
				// remove() shifts later rows down, so the same index is checked again.
				-- i;
			}
			else {
				fY += 74.f;
			}
		}
	}

	/**
	 * Keeps the date of the stored time and takes hour and minute from the pickers. Enable, sensor
	 * and relay value come from the row itself.
	 */
	private String prepareEditedSchedule(RelayScheduleItem schedule) {
		DateTime localDateTime = Conversion.stringToDate(schedule.getTime());

		// Generate start time
		startTime = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00", localDateTime.getYear(),
				  localDateTime.getMonthOfYear(), localDateTime.getDayOfMonth(),
				  schedule.getStartTimePicker().getHour(), schedule.getStartTimePicker().getMinute());

		// Generate stop time
		stopTime = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00", localDateTime.getYear(),
				   localDateTime.getMonthOfYear(), localDateTime.getDayOfMonth(),
				   schedule.getStopTimePicker().getHour(), schedule.getStopTimePicker().getMinute());

		// Generate enable
		enable = 1;

		// Generate repeat flag
		recurrent = "daily";

		// Generate schedule info
		scheduleInfo = String.format(Locale.US,
					   "<item begin=\"%s\" end=\"%s\" enable=\"%d\" recurrent=\"%s\" areaid=\"%d\" sensor=\"%d\">%s</item>",
					   startTime, stopTime, schedule.getEnabled(), recurrent, roomID, schedule.getSensorEnabled(), schedule.getRelayValue());

		return scheduleInfo;
	}
}
