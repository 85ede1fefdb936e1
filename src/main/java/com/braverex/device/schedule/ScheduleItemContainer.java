/*
 * One row of a device schedule list. It shows an enable switch, start and stop times (each with a
 * frame, a tap area and a time picker), a delete button that starts hidden, a sensor switch, an
 * on/off switch and a separator line. The last values seen on the backing item (enable, begin,
 * end, sensor) are cached so that updateSchedule refreshes only the widgets whose value changed,
 * and reset can restore them. User edits never write to the item; they queue "EDIT_SCHEDULE" or
 * "CONFIRM_REMOVE_SCHEDULE" messages, and the receiver reads the widgets through the getters.
 * getTime(String) also sets the hour and minute fields as a side effect, and every picker setTime
 * call depends on that.
 */
package com.braverex.device.schedule;

import com.braverex.extension.SwitchButton;
import com.braverex.extension.TimePicker;
import com.braverex.glui.FontManager;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLFont;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLText;
import com.braverex.glui.GLTexture;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.device.DeviceScheduleItem;
import com.braverex.sync.network.Conversion;

import java.util.Locale;

import org.joda.time.DateTime;

public class ScheduleItemContainer extends GLContainer {
	/**
	 * Row height; the separator line is placed at this y.
	 */
	public static final int SCHEDULE_ITEM_HEIGHT = 74;
	/**
	 * Row width; the delete button is right-aligned to it and the separator is stretched to it.
	 */
	public static final int SCHEDULE_ITEM_WIDTH = 700;
	public static final int AIR_SCHEDULE_ITEM_WIDTH = 878;
	protected SwitchButton enableButton;
	protected GLText startText;
	protected GLText stopText;
	protected TimePicker startTimePicker;
	protected TimePicker stopTimePicker;
	protected GLImage frameStartText;
	protected GLImage frameStopText;
	protected GLTexture onTexture;
	protected GLTexture offTexture;
	protected GLImage startState;
	protected GLImage stopState;
	protected GLImage startButton;
	protected GLImage stopButton;
	protected GLImage deleteButton;
	protected SwitchButton sensorButton;
	protected SwitchButton recurrentButton;
	protected GLImage horizontalLine;
	protected SwitchButton onOffButton;
	protected DeviceScheduleItem deviceScheduleItem;
	protected String currentStartTime;
	protected String currentStopTime;
	protected boolean currentEnableValue;
	protected boolean currentSensorValue;
	protected int currentOnOffValue;
	protected String time;
	/**
	 * Scratch values written by getTime(String) and read right after it by the pickers' setTime
	 * calls.
	 */
	protected int hour;
	protected int minute;

	public ScheduleItemContainer(DeviceScheduleItem item) {
		deviceScheduleItem = item;
		GLFont freeFont = FontManager.createClearTypeFont(21,
				0, "HelveticaNeue LT 55 Roman.ttf");
		// enable button
		currentEnableValue = item.isEnable();
		enableButton = new SwitchButton(
				TextureManager.loadTextureFromUI("device/schedule/deactive.png"),
				TextureManager.loadTextureFromUI("device/schedule/active.png"));
		enableButton.setLocation(0, 0);
		enableButton.setState(currentEnableValue);
		enableButton.registerClickEvent(new GLAction() {
			
			@Override
			public void onAction(GLObject sender) {
				ApplicationService.vibrateSoundService.vibrate();
				onEnableClick();
			}
		});
		add(enableButton);

		// image schedule on\off
		onTexture = TextureManager
				.loadTextureFromUI("device/schedule/on_text.png");
		offTexture = TextureManager
				.loadTextureFromUI("device/schedule/off_text.png");
		// start schedule
		currentStartTime = item.getBegin();
		time = currentStartTime;
		startState = new GLImage(onTexture);
		// The start on/off label overlaps the enable switch by 20 px.
		startState.setLocation(enableButton.getTranslation().x
				+ enableButton.getWidth() - 20, 0);
		add(startState);

		startText = new GLText(freeFont, getTime(currentStartTime));
		startText.setLocation(startState.getTranslation().x
				+ startState.getSize().x, 45);
		startText.setColor(0.2f, 0.2f, 0.2f);
		add(startText);
		
		frameStartText = new GLImage(
				TextureManager.loadTextureFromUI("device/schedule/frame.png"));
		// The frame and the 64x64 tap area both start 5 px left of the time text, so a tap
		// anywhere on the frame opens the picker.
		frameStartText.setLocation(startText.getTranslation().x - 5, 0);
		add(frameStartText);
		startButton = new GLImage(
				TextureManager.loadTextureFromUI("main/empty.png"));
		startButton.setSize(64, 64);
		startButton.setLocation(startText.getTranslation().x - 5, 0);
		startButton.registerClickEvent(new GLAction() {
			
			@Override
			public void onAction(GLObject sender) {
				ApplicationService.vibrateSoundService.vibrate();
				onStartClick();
			}
		});
		add(startButton);
		startTimePicker = new TimePicker();
		startTimePicker.translate(startButton.getTranslation().x + 20, 10, 0);
		// hour and minute still hold the begin time here, because getTime ran for it just above.
		startTimePicker.setTime(hour, minute);
		startTimePicker.registerChangeEvent(this, new GLAction() {
			
			@Override
			public void onAction(GLObject sender) {
				ApplicationService.vibrateSoundService.vibrate();
				onStartTimeChange();
			}
		});
		add(startTimePicker);

		// stop schedule
		currentStopTime = item.getEnd();
		stopState = new GLImage(offTexture);
		// The stop label starts 20 px after the end of the start time text.
		stopState.setLocation(
				startText.getTranslation().x + startText.getWidth() + 20, 0);
		add(stopState);

		stopText = new GLText(freeFont, getTime(currentStopTime));
		stopText.setLocation(stopState.getTranslation().x
				+ stopState.getSize().x, startText.getTranslation().y);
		stopText.setColor(0.2f, 0.2f, 0.2f);
		add(stopText);
		
		frameStopText = new GLImage(
				TextureManager.loadTextureFromUI("device/schedule/frame.png"));
		frameStopText.setLocation(stopText.getTranslation().x - 5, 0);
		add(frameStopText);
		stopButton = new GLImage(
				TextureManager.loadTextureFromUI("main/empty.png"));
		stopButton.setSize(64, 64);
		stopButton.setLocation(stopText.getTranslation().x - 5, 0);
		stopButton.registerClickEvent(new GLAction() {
			
			@Override
			public void onAction(GLObject sender) {
				ApplicationService.vibrateSoundService.vibrate();
				onStopClick();
			}
		});
		add(stopButton);
		stopTimePicker = new TimePicker();
		stopTimePicker.translate(stopButton.getTranslation().x + 20, 10, 0);
		// getTime for the end time has just overwritten hour and minute, so this picker gets the
		// stop time, not the start time.
		stopTimePicker.setTime(hour, minute);
		stopTimePicker.registerChangeEvent(this, new GLAction() {
			
			@Override
			public void onAction(GLObject sender) {
				ApplicationService.vibrateSoundService.vibrate();
				onStopTimeChange();
			}
		});
		add(stopTimePicker);

		// delete button
		deleteButton = new GLImage(
				TextureManager.loadTextureFromUI("device/schedule/delete.png"));
		deleteButton.setLocation(SCHEDULE_ITEM_WIDTH - deleteButton.getSize().x,
				0);
		deleteButton.setVisible(false);
		deleteButton.registerClickEvent(new GLAction() {
			
			@Override
			public void onAction(GLObject sender) {
				ApplicationService.vibrateSoundService.vibrate();
				onDeleteClick();
			}
		});
		add(deleteButton);
		
		//sensor button
		currentSensorValue = item.isActiveSensor();
		sensorButton = new SwitchButton(
				TextureManager.loadTextureFromUI("device/schedule/sensor_off.png"),
				TextureManager.loadTextureFromUI("device/schedule/sensor_on.png"));	
		sensorButton.setState(currentSensorValue);
		// The sensor switch is shifted left by the delete button's width, less a 10 px overlap;
		// e.g. delete at x 640, width 60 gives x 590.
		sensorButton.setLocation(deleteButton.getTranslation().x - deleteButton.getWidth() + 10, 0);
		sensorButton.registerClickEvent(new GLAction() {
			
			@Override
			public void onAction(GLObject sender) {
				ApplicationService.vibrateSoundService.vibrate();
				onSensorClick();
			}
		});
		add(sensorButton);
		
		//on/off button
		onOffButton = new SwitchButton(
				TextureManager.loadTextureFromUI("device/schedule/switch_off.png"),
				TextureManager.loadTextureFromUI("device/schedule/switch_on.png"));
		// The on/off switch is placed left of the sensor switch in the same way. It has no click
		// handler here and its state is never set.
		onOffButton.setLocation(sensorButton.getTranslation().x - sensorButton.getWidth() + 10, 0);
		add(onOffButton);

		horizontalLine = new GLImage(
				TextureManager.loadTextureFromUI("device/schedule/line_source.png"));
		horizontalLine.setSize(SCHEDULE_ITEM_WIDTH, horizontalLine.getSize().y);
		horizontalLine.setLocation(0, SCHEDULE_ITEM_HEIGHT);
		add(horizontalLine);
	}

	public void setDeleteButtonVisible(boolean isVisible) {
		deleteButton.setVisible(isVisible);
	}

	public DeviceScheduleItem getDeviceScheduleItem() {
		return deviceScheduleItem;
	}

	/**
	 * Pulls changes from the backing item into the widgets. Each value is compared with its cached
	 * copy, and times are compared case-insensitively. A widget is rewritten only when its item
	 * value changed, so unsaved edits to unchanged fields survive. For the times, getTime
	 * refreshes hour and minute before the picker is set.
	 */
	public void updateSchedule() {
		boolean enable = deviceScheduleItem.isEnable();
		if (currentEnableValue != enable) {
			currentEnableValue = enable;
			enableButton.setState(enable);
		}
		if (!currentStartTime.equalsIgnoreCase(deviceScheduleItem.getBegin())) {
			currentStartTime = deviceScheduleItem.getBegin();
			startText.setText(getTime(deviceScheduleItem.getBegin()));
			startTimePicker.setTime(hour, minute);
		}
		if (!currentStopTime.equalsIgnoreCase(deviceScheduleItem.getEnd())) {
			currentStopTime = deviceScheduleItem.getEnd();
			stopText.setText(getTime(deviceScheduleItem.getEnd()));
			stopTimePicker.setTime(hour, minute);
		}
		
		boolean sensor = deviceScheduleItem.isActiveSensor();
		if(currentSensorValue != sensor) {
			currentSensorValue = sensor;
			sensorButton.setState(sensor);
		}
	}
	
	/**
	 * Discards unsaved edits. The switches are restored from the cached values and the times from
	 * the item. Each picker setTime follows its own getTime call, which keeps hour and minute
	 * matched to that picker.
	 */
	public void reset() {
		enableButton.setState(currentEnableValue);
		sensorButton.setState(currentSensorValue);
		startText.setText(getTime(deviceScheduleItem.getBegin()));
		startTimePicker.setTime(hour, minute);
		stopText.setText(getTime(deviceScheduleItem.getEnd()));
		stopTimePicker.setTime(hour, minute);
	}

	@Override
	public void present(GLContext gl) {
		super.present(gl);
	}

	public String getTime() {
		return time;
	}

	/** return 1: active; 0: deactive */
	public int getEnabled() {
		return (enableButton.getState() == true) ? 1 : 0;
	}
	
	/**
	 * Like getEnabled: 1 when the sensor switch is on, 0 otherwise, read from the widget.
	 */
	public int getSensorEnabled() {
		return (sensorButton.getState() == true) ? 1 : 0;
	}

	public TimePicker getStartTimePicker() {
		return startTimePicker;
	}

	public TimePicker getStopTimePicker() {
		return stopTimePicker;
	}

	/**
	 * With true the start label shows the "on" texture and the stop label the "off" one, the same
	 * as the initial layout; false swaps them.
	 */
	protected void setOnOffTexture(boolean isOnStart) {
		if (isOnStart) {
			startState.setTexture(onTexture);
			stopState.setTexture(offTexture);
		} else {
			startState.setTexture(offTexture);
			stopState.setTexture(onTexture);
		}
	}

	/**
	 * Parses the stored time string with Conversion.stringToDate and keeps its hour and minute in
	 * the fields. It returns zero-padded "HH:mm", e.g. 7:05 gives "07:05"; Locale.US keeps the
	 * digits from changing with the device locale.
	 */
	private String getTime(String timeLong) {
		DateTime temp = Conversion.stringToDate(timeLong);
		hour = temp.getHourOfDay();
		minute = temp.getMinuteOfHour();
		return String.format(Locale.US, "%02d:%02d", hour, minute);
	}
	
	private void onEnableClick() {
		enqueueMessage(new GLMessage(this, "EDIT_SCHEDULE"));
	}

	private void onStartClick() {
		startTimePicker.setVisible(true);
	}
	
	/**
	 * The label is taken from the picker, not from the hour and minute fields, and the item is
	 * left unchanged; the receiver of the message reads the new time from getStartTimePicker.
	 */
	private void onStartTimeChange() {
		startText.setText(String.format(Locale.US, "%02d:%02d",
				startTimePicker.getHour(), startTimePicker.getMinute()));
		enqueueMessage(new GLMessage(this, "EDIT_SCHEDULE"));
	}

	private void onStopClick() {
		stopTimePicker.setVisible(true);
	}
	
	private void onStopTimeChange() {
		stopText.setText(String.format(Locale.US, "%02d:%02d",
				stopTimePicker.getHour(), stopTimePicker.getMinute()));
		enqueueMessage(new GLMessage(this, "EDIT_SCHEDULE"));
	}

	/**
	 * Deletion is not done here; the message asks the parent to confirm first.
	 */
	private void onDeleteClick() {
		enqueueMessage(new GLMessage(this, "CONFIRM_REMOVE_SCHEDULE"));
	}
	
	private void onSensorClick() {
		enqueueMessage(new GLMessage(this, "EDIT_SCHEDULE"));
	}
}
