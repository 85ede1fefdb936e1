/*
 * Shows the schedule rows of one air-conditioner device and keeps them in step with the
 * DeviceSchedule held by the schedule service. Each present call adds or removes rows until the
 * counts match, advances a shared swing-animation frame for every row, and sends the row being
 * edited to the service once the app has been idle. EDIT_SCHEDULE messages switch which row is
 * being edited and commit the previous one first. setRegister must run before rows are created,
 * because each new row and each new schedule string copies the register numbers.
 */
package com.braverex.device.schedule;

import com.braverex.glui.GLContext;
import com.braverex.glui.GLObject;
import com.braverex.glui.RecurrentTimer;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.device.DeviceSchedule;
import com.braverex.sync.interfaces.device.DeviceScheduleItem;
import com.braverex.sync.network.Conversion;

import java.util.Locale;

import org.joda.time.DateTime;

public class AirConditionerSchedule extends ScheduleContainer {
	private int powerRegister;
	private int temperatureRegister;
	private int modeRegister;
	private int speedRegister;
	private int swingRegister;
	
	/**
	 * Animation frame pushed to every row. swingParam is its step, either +1 or -1.
	 */
	private int swingIndex;
	private int swingParam;
	private RecurrentTimer swingTimer;
	
	public AirConditionerSchedule(float y, String bgTexture,
			String buttonTexture, int visible, int height) {
		super(y, bgTexture, buttonTexture, visible, height);
		
		deviceSchedule = null;
		groundTop.setSize(878, 48);
		groundCenter.setSize(878, 74 * height + 2);
		groundTopFade.setSize(878, 48);
		groundBottom.setSize(878, 70);
		slidePad.setSize(groundCenter.getWidth(), groundCenter.getHeight(), 0);
		slidePad.translate(groundCenter.getTranslation().x, groundCenter.getTranslation().y, 0);
		
		addButton.registerClickEvent(new GLObject.GLAction() {
			@Override
			public void onAction(GLObject sender) {
				ApplicationService.vibrateSoundService.vibrate();
				onAddScheduleClick();
			}
		});
		
		// The timer built with interval 900 drives the swing frame steps.
		swingTimer = new RecurrentTimer(900.0, 0.0);
		swingIndex = 0;
		swingParam = 1;
	}
	
	@Override
	public void present(GLContext context) {
		super.present(context);
		updateSchedule();
		
		swingTimer.Count(context);
		if (swingTimer.Tick()) {
			// Starting from 0, the frames run 1, 2, …, 6, then 5, …, 1, then 2 again, bouncing
			// between 1 and 6.
			if (swingIndex == 6) {
				swingParam = -1;
			} else if (swingIndex == 1) {
				swingParam = 1;
			}
			swingIndex += swingParam;
			processSwingImage();
		}
		
		// After 1000 units of idle time a pending edit is sent once. Clearing both fields stops it
		// from being sent again.
		if (ApplicationService.getIdleTime() > 1000.0) {
			if (scheduleToEdit != null && editIndex != -1) {
				ApplicationService.deviceScheduleService.editSchedule(deviceID, editIndex,
						prepareEditedSchedule((AirConditionerScheduleItem) scheduleToEdit));
				scheduleToEdit = null; editIndex = -1;
			}
		}
	}
	
	@Override
	public void show() {
		super.show();
		
		isDeleteButtonVisible = false;
		setDeleteButtonVisible(isDeleteButtonVisible);
		
		resetEditedSchedule();
		fadeSchedule();
	}
	
	@Override
	public boolean processMessage(GLMessage message) {
		if (message.message.equals("EDIT_SCHEDULE")) {
			AirConditionerScheduleItem sender = (AirConditionerScheduleItem) message.sender;
			// Tapping the row that is already being edited changes nothing.
			if (scheduleToEdit == sender) {
				return true;
			}
			
			if (scheduleToEdit != null && editIndex != -1) {
				ApplicationService.deviceScheduleService.editSchedule(deviceID, editIndex,
						prepareEditedSchedule((AirConditionerScheduleItem) scheduleToEdit));
			}
			
			// If the sender is not found among the rows, editIndex stays at -1, and the commit in
			// present and here is skipped.
			scheduleToEdit = sender; editIndex = -1;
			
			for (int i = 0; i < scheduleContainer.getCount(); ++i) {
				if ((AirConditionerScheduleItem) scheduleContainer.getAt(i) == sender) {
					editIndex = i;
					break;
				}
			}
			return true;
		} else {
			return super.processMessage(message);
		}
	}
	
	/**
	 * Register numbers copied into each new row and used by newAirConditionerSchedule.
	 */
	public void setRegister(int power, int temperature, int mode, int speed, int swing) {
		powerRegister = power;
		temperatureRegister = temperature;
		modeRegister = mode;
		speedRegister = speed;
		swingRegister = swing;
	}
	
	private void resetEditedSchedule() {
		for (int i = 0; i < scheduleContainer.getCount(); ++i) {
			((AirConditionerScheduleItem) scheduleContainer.getAt(i)).reset();
		}
	}
	
	private void updateSchedule() {
		if (deviceSchedule == null) {
			deviceSchedule = (DeviceSchedule) ApplicationService.deviceScheduleService.scheduleMap.getValue(deviceID);
		}
		
		// The schedule is fetched lazily by deviceID, and the method does nothing until it exists
		// or while the counts already agree.
		if (deviceSchedule == null || scheduleContainer.getCount() == deviceSchedule.schedules.getCount()) {
			return;
		}
		
		if (scheduleContainer.getCount() < deviceSchedule.schedules.getCount()) {
			addSchedule();
		} else {
			removeSchedule();
		}
		
		// Each row is 74 units tall. For example, 5 rows with 3 visible allow sliding down to
		// -148.
		if (scheduleContainer.getCount() > scheduleVisible) {
			slidePad.setLimits(0, -(scheduleContainer.getCount() - scheduleVisible) * 74, 0, 0);
		} else {
			slidePad.setLimits(0, 0, 0, 0);
		}
		
		fadeSchedule();
	}
	
	private void addSchedule() {
		for (int i = 0; i < deviceSchedule.schedules.getCount(); ++i) {
			DeviceScheduleItem deviceItem = (DeviceScheduleItem) deviceSchedule.schedules.getAt(i);
			if (checkNewSchedule(deviceItem)) {
				createScheduleItem(deviceItem);
			}
		}
	}
	
	private void removeSchedule() {
		// Lays out again from the top: every surviving row moves to the next 74-unit slot, so gaps
		// left by deleted rows close up.
		fY = topY;
		for (int i = 0; i < scheduleContainer.getCount(); ++i) {
			AirConditionerScheduleItem ac = (AirConditionerScheduleItem) scheduleContainer.getAt(i);
			
			ac.translate(fX, fY, 0);
			if (checkDeletedSchedule(ac.getDeviceScheduleItem())) {
				// Removal shifts the following rows down one index, so i is stepped back to
				// examine the row that moved into this slot.
				ac.hide(); scheduleContainer.remove(ac); --i;
			} else {
				fY += 74;
			}
		}
	}
	
	private void createScheduleItem(DeviceScheduleItem item) {
		AirConditionerScheduleItem ac = new AirConditionerScheduleItem(item);
		ac.setRegister(powerRegister, temperatureRegister, modeRegister, speedRegister, swingRegister);
		ac.translate(fX, fY, 0);
		ac.setDeleteButtonVisible(isDeleteButtonVisible);
		// fY is left pointing at the next free slot for later additions.
		scheduleContainer.add(ac); fY += 74;
	}
	
	private void onAddScheduleClick() {
		ApplicationService.deviceScheduleService.addSchedule(deviceID,
				newAirConditionerSchedule());
	}
	
	private String prepareEditedSchedule(AirConditionerScheduleItem item) {
		// The stored date is kept, and only the hour and minute come from the pickers. Seconds are
		// always written as 00.
		DateTime oldDate = Conversion.stringToDate(item.getTime());
		
		startTime = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00",
				oldDate.getYear(), oldDate.getMonthOfYear(), oldDate.getDayOfMonth(),
				item.getStartTimePicker().getHour(), item.getStartTimePicker().getMinute());
		
		stopTime = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00",
				oldDate.getYear(), oldDate.getMonthOfYear(), oldDate.getDayOfMonth(),
				item.getStopTimePicker().getHour(), item.getStopTimePicker().getMinute());
		
		// The body holds temp, mode, swing, speed and on/off in that order, separated by spaces.
		scheduleInfo = String.format(Locale.US,
				"<item begin=\"%s\" end=\"%s\" enable=\"%d\" recurrent=\"%s\" areaid=\"%d\" sensor=\"%d\">%s %s %s %s %s</item>",
				startTime, stopTime, item.getEnabled(), recurrent, roomID, item.getSensorEnabled(),
				item.getTemp(), item.getMode(), item.getSwing(), item.getspeed(), item.getOnOff());
		
		return scheduleInfo;
	}
	
	private String newAirConditionerSchedule() {
		DateTime now = new DateTime();
		startTime = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00",
				now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(),
				now.getHourOfDay(), now.getMinuteOfHour());
		// The stop date is taken from the shifted time, so a start at 23:30 gives a stop at 00:30
		// on the next day.
		DateTime stop = now.plusHours(1);
		stopTime = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00",
				stop.getYear(), stop.getMonthOfYear(), stop.getDayOfMonth(),
				stop.getHourOfDay(), stop.getMinuteOfHour());
		enable = 1;
		recurrent = "daily";
		
		// New schedules are enabled, daily, with the sensor on. The body holds the power,
		// temperature, mode, speed and swing values in that order.
		scheduleInfo = String.format(Locale.US,
				"<item begin=\"%s\" end=\"%s\" enable=\"%d\" recurrent=\"%s\" areaid=\"%d\" sensor=\"%d\">%s %s %s %s %s</item>",
				startTime, stopTime, enable, recurrent, roomID, 1,
				newRegisterValue(powerRegister, 1, 1),
				newRegisterValue(temperatureRegister, 25, 0),
				newRegisterValue(modeRegister, 1, 0),
				newRegisterValue(speedRegister, 3, 0),
				newRegisterValue(swingRegister, 1, 0));
		
		return scheduleInfo;
	}
	
	private void processSwingImage() {
		for (int i = 0; i < scheduleContainer.getCount(); ++i) {
			((AirConditionerScheduleItem) scheduleContainer.getAt(i)).setSwingImage(swingIndex);
		}
	}
	
	private void setDeleteButtonVisible(boolean visible) {
		for (int i = 0; i < scheduleContainer.getCount(); ++i) {
			((ScheduleItemContainer) scheduleContainer.getAt(i)).setDeleteButtonVisible(visible);
		}
	}
}
