/*
 * Shows one schedule row for a single relay register. On construction and on reset it finds the
 * schedule value whose register matches and copies that value into the on/off button. A tap
 * re-skins the button and enqueues EDIT_SCHEDULE with this row as sender, so the parent list can
 * track the edit. getRelayValue then turns the button state back into a value element.
 */
package com.braverex.device.schedule;

import com.braverex.glui.GLContext;
import com.braverex.glui.GLObject;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.device.DeviceScheduleItem;
import com.braverex.sync.interfaces.device.DeviceScheduleValue;

import java.util.Locale;

public class RelayScheduleItem extends ScheduleItemContainer {
	private DeviceScheduleValue		onOffValue = null;
	private int 					register;

	public RelayScheduleItem(DeviceScheduleItem scheduleItem, int register) {
		super(scheduleItem);

		this.register = register;
		// Update the on off value of the relay
		updateRelayValue();
		// With no value for this register, the button starts in the on state (1).
		currentOnOffValue = onOffValue != null ? onOffValue.getValue() : 1;

		onOffButton.setState(currentOnOffValue != 0);
		setOnOffTexture(onOffButton.getState());

		onOffButton.registerClickEvent(new GLObject.GLAction() {

			@Override
			public void onAction(GLObject sender) {
				ApplicationService.vibrateSoundService.vibrate();
				onOffClick();
			}
		});
	}

	@Override
	public void present(GLContext glContext) {
		super.present(glContext);

		updateSchedule();
	}

	@Override
	public void reset() {
		super.reset();

		updateRelayValue();
		// Only a stored value that differs from the current one overrides the button. If no
		// register matches, updateRelayValue leaves the previously found value in place.
		if (onOffValue != null && onOffValue.getValue() != currentOnOffValue) {
			currentOnOffValue = onOffValue.getValue();
			onOffButton.setState(currentOnOffValue != 0);
			setOnOffTexture(onOffButton.getState());
		}
	}

	public String getRelayValue() {
		if (onOffValue == null) {
			// With no matching register the result is an empty string; otherwise value is 1 or 0
			// from the button and power is always 1.
			return "";
		}
		return String.format(Locale.US, "<value register=\"%d\" value=\"%d\" power=\"%d\" />", register,
				onOffButton.getState() ? 1 : 0, 1);
	}

	private void updateRelayValue() {
		for (int i = 0; i < deviceScheduleItem.getArrayValue().getCount(); ++i) {
			DeviceScheduleValue value = (DeviceScheduleValue) deviceScheduleItem.getArrayValue().getAt(i);
			if (value.getRegister() == register) {
				onOffValue = value;
				break;
			}
		}
	}

	private void onOffClick() {
		setOnOffTexture(onOffButton.getState());
		enqueueMessage(new GLObject.GLMessage(this, "EDIT_SCHEDULE"));
	}
}
