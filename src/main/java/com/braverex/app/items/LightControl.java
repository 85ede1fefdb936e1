/*
 * Renders one relay-driven light as a simple on/off row, with the level and increase/decrease
 * controls hidden. Clicks write to the item's control register. A StateMonitor on the item's state
 * register switches between the on and off icons. A hidden RelaySchedule, built with the item's
 * set register, is added as a child. The CLOSE_SONG_PICKER message and show both hide it again and
 * restore the touch area to the row's ground.
 */
package com.braverex.app.items;

import android.util.Log;

import com.braverex.app.Slider;
import com.braverex.device.schedule.RelaySchedule;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLObject;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;

public class LightControl extends ChannelControl {
	private int roomID;
	private String nameRoom;

	private DeviceItem deviceItem;
	private int controlRegister;
	private int stateRegister;
	private int setRegister;
	private String icon;

	/**
	 * Reads stateRegister, which may differ from the controlRegister that clicks write to.
	 */
	private StateMonitor relayMonitor;
	private RelaySchedule relaySchedule;

	public LightControl(DeviceItem lightItem, int roomID, String nameRoom) {
		super(lightItem);

		this.roomID = roomID;
		this.nameRoom = nameRoom;
		this.deviceItem = lightItem;
		controlRegister = lightItem.getControlRegister();
		stateRegister = lightItem.getStateRegister();
		setRegister = lightItem.getSetRegister();
		icon = lightItem.getIcon();

		activeIcon = TextureManager.loadTextureFromUI("device/icon/" + icon + "_on.png");
		inactiveIcon = TextureManager.loadTextureFromUI("device/icon/" + icon + "_off.png");
		logo.setTexture(inactiveIcon);

		decreaseButton.setVisible(false);
		increaseButton.setVisible(false);
		level.setVisible(false);
		onOffButton.registerClickEvent(new GLAction() {
			@Override
			public void onAction(GLObject object) {
				ApplicationService.vibrateSoundService.vibrate();
				onOffClick();
			}
		});

		relayMonitor = new StateMonitor(deviceID, stateRegister);
		// Sized to the row's ground height and created hidden, so the row opens without the
		// schedule showing.
		relaySchedule = new RelaySchedule(ground.getHeight(), deviceID, deviceName, this.roomID, setRegister, 4);
		relaySchedule.setVisible(false);
		add(relaySchedule);

	}

	@Override
	public void present(GLContext glContext) {
		super.present(glContext);
		if (!isArranged()) {
			setArranged(true);
			arrange(glContext);
			// The schedule is arranged only once, together with the row's first layout.
			relaySchedule.arrange(glContext, 35.0f);
		}

		if (relayMonitor.updated()) {
			updateState();
		}
	}

	@Override
	public boolean processMessage(GLMessage msg) {
		// After the schedule closes, the touch detector is reset to the ground's size and
		// position, and sliding is turned back on.
		switch (msg.message) {
			case "CLOSE_SONG_PICKER": {
				relaySchedule.setVisible(false);
				touchDetector.setSize(ground.getWidth(), ground.getHeight(), 1);
				touchDetector.translate(ground.getTranslation().x, ground.getTranslation().y, 0);
				Slider.setEnableSilde(true);
				break;
			}
			default: {
				super.processMessage(msg);
				break;
			}
		}
		// Returns true for every message, including those passed on to the base class.
		return true;
	}

	@Override
	protected void arrange(GLContext glContext) {
		super.arrange(glContext);
	}

	@Override
	public void show() {
		super.show();
		relaySchedule.setVisible(false);
		// Resets the touch area to the ground bounds, the same reset that CLOSE_SONG_PICKER
		// performs.
		touchDetector.setSize(ground.getWidth(), ground.getHeight(), 1);
		touchDetector.translate(ground.getTranslation().x, ground.getTranslation().y, 0);
	}

	private void updateState() {

		// Zero shows the off icon with the button state set to true, and any other value shows the
		// on icon.
		if (relayMonitor.getValue() == 0) {
			logo.setTexture(inactiveIcon);
			onOffButton.setState(true);
		} else {
			logo.setTexture(activeIcon);
			onOffButton.setState(false);
		}

	}

	private void onOffClick() {
		// The value comes from the button's current state: true gives 0 and false gives 1.
		int value = onOffButton.getState() ? 0 : 1;
		ApplicationService.deviceService.setDeviceRegister(controlRegister, value, deviceID);
		Log.e("LightControl", "OnOffClick");
	}

}
