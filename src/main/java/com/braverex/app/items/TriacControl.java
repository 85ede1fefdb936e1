/*
 * Controls a dimmable channel with a 0 to 100 percent level. The up, down and on/off buttons write
 * a target into the control register, and three StateMonitors read back the control, set and state
 * registers on every present. present copies those values into controlLevel, nextLevel and
 * currentLevel, and it redraws the label and icon when the state changes. A pause icon over the
 * on/off button shows while the current level differs from the set level, and clicking it writes a
 * stop value. A schedule panel is built on the set register and closed by showList or the
 * CLOSE_SONG_PICKER message.
 */
package com.braverex.app.items;

import com.braverex.app.Slider;
import com.braverex.device.schedule.TriacSchedule;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;

public class TriacControl extends ChannelControl {
	/**
	 * This value is written to the control register by the pause icon.
	 */
	private static final int CHANNEL_STOP_RUN = 255;

	// offset added to the level sent when the current control value is below it
	private static final int CZ_ADJUST = 0x80;

	private final int INCREASE_STEP = 10;
	private final int DECREASE_STEP = 10;

	// current level
	private int currentLevel = 0;
	/**
	 * nextLevel mirrors the set register and currentLevel the state register; the pause icon is
	 * shown while the two differ.
	 */
	private int nextLevel = 0;
	/**
	 * This holds the last control register value; while it is below CZ_ADJUST, every outgoing
	 * level gets 128 added.
	 */
	private int controlLevel = 0;
	private int roomID;
	private String nameRoom;

	private int controlRegister;
	private int stateRegister;
	private int setRegister;

	// item monitors
	private StateMonitor stateMonitor;
	private StateMonitor setMonitor;
	private StateMonitor controlMonitor;

	// the pause button
	private GLImage pauseButton;
	private TriacSchedule curtainSchedule;

	public TriacControl(DeviceItem item, int roomID, String nameRoom) {
		super(item);
		this.roomID = roomID;
		this.nameRoom = nameRoom;

		// initiate monitor
		// get control register
		controlRegister = item.getControlRegister();

		// get state register
		stateRegister = item.getStateRegister();

		// get set register
		setRegister = item.getSetRegister();

		activeIcon = TextureManager.loadTextureFromUI("device/icon/light_on.png");
		inactiveIcon = TextureManager.loadTextureFromUI("device/icon/light_off.png");

		logo.setTexture(inactiveIcon);

		// initiate state monitor
		stateMonitor = new StateMonitor(deviceID, stateRegister);

		// initiate set monitor
		setMonitor = new StateMonitor(deviceID, setRegister);

		// initiate control monitor
		controlMonitor = new StateMonitor(deviceID, controlRegister);

		// bind event to down button
		decreaseButton.registerClickEvent(new GLAction() {
			@Override
			public void onAction(GLObject object) {
				ApplicationService.vibrateSoundService.vibrate();

				onDecreaseClick();
			}
		});

		// bind event to up button
		increaseButton.registerClickEvent(new GLAction() {

			@Override
			public void onAction(GLObject object) {
				ApplicationService.vibrateSoundService.vibrate();

				onIncreaseClick();
			}
		});

		// on/off button
		onOffButton.registerClickEvent(new GLAction() {

			@Override
			public void onAction(GLObject object) {
				ApplicationService.vibrateSoundService.vibrate();

				onOpenCloseClick();
			}
		});

		// initiate pause icon
		pauseButton = new GLImage(TextureManager.loadTextureFromUI("device/power_pause.png"));
		pauseButton.setVisible(false);
		controlBar.add(pauseButton);

		pauseButton.registerClickEvent(new GLAction() {

			@Override
			public void onAction(GLObject object) {
				ApplicationService.vibrateSoundService.vibrate();

				onPauseClick();
			}
		});

		// setup schedule
		curtainSchedule = new TriacSchedule(ground.getHeight(), deviceID, deviceName, roomID, setRegister, 4);

		curtainSchedule.setVisible(false);
		add(curtainSchedule);
	}

	/**
	 * Present routine
	 */
	@Override
	public void present(GLContext context) {
		// notify parent
		super.present(context);

		if (!isArranged()) {
			setArranged(true);
			arrange(context);
			// Layout needs the context, so it runs once on the first present, and the schedule is
			// arranged with an offset of 35.
			curtainSchedule.arrange(context, 35);
		}

		if (controlMonitor.updated())
			controlLevel = controlMonitor.getValue();

		if (setMonitor.updated()) {
			nextLevel = setMonitor.getValue();
		}

		if (stateMonitor.updated()) {
			currentLevel = stateMonitor.getValue();

			// update state
			updateState();
		}

		// Both branches check the current visibility first, so setVisible is only called when the
		// state actually flips.
		if (currentLevel != nextLevel && !pauseButton.isVisible()) {
			pauseButton.setVisible(true);
		} else if (currentLevel == nextLevel && pauseButton.isVisible()) {
			pauseButton.setVisible(false);
		}
	}

	@Override
	public boolean processMessage(GLMessage message) {

		if (message.message.equals("CLOSE_SONG_PICKER")) {
			curtainSchedule.setVisible(false);
			touchDetector.setSize(ground.getWidth(), ground.getHeight(), 1);
			touchDetector.translate(ground.getTranslation().x, ground.getTranslation().y, 0);
			Slider.setEnableSilde(true);
		}

		else
			super.processMessage(message);

		return true;
	}

	protected void arrange(GLContext context) {
		super.arrange(context);

		pauseButton.setLocation(onOffButton.getTranslation().x, onOffButton.getTranslation().y);
	}

	// show controls
	public void showList() {
		super.showList();

		pauseButton.setVisible(false);
		curtainSchedule.setVisible(false);

		touchDetector.setSize(ground.getWidth(), ground.getHeight(), 1);
		touchDetector.translate(ground.getTranslation().x, ground.getTranslation().y, 0);

		updateState();
	}

	// update state of item
	private void updateState() {
		level.setText(String.valueOf(currentLevel) + "%");
		level.setCenter(levelCenterX, levelCenterY + level.getHeight());

		// Between 0 and 100 only the logo changes, so onOffButton keeps the state set by the last
		// click or the last end value.
		if (currentLevel == 0) {
			logo.setTexture(inactiveIcon);
			onOffButton.setState(true);
		} else if (currentLevel == 100) {
			logo.setTexture(activeIcon);
			onOffButton.setState(false);
		} else {
			logo.setTexture(activeIcon);
		}
	}

	// control of decrease button
	private void onDecreaseClick() {
		// Example with controlLevel 0: currentLevel 47 rounds to 50 and steps to 40, then 40 + 128
		// = 168 is written; at 5 it rounds to 10, steps to 0 and sends 128.
		if (currentLevel == 0)
			return;

		onOffButton.setState(false);

		int level = caculateTempLevel();
		level -= DECREASE_STEP;

		if (level < 0)
			level = 0;

		if (controlLevel < CZ_ADJUST)
			level += CZ_ADJUST;

		ApplicationService.deviceService.setDeviceRegister(controlRegister, level, deviceID);
	}

	// control of increase button
	private void onIncreaseClick() {
		// Example with controlLevel 0: currentLevel 96 rounds to 100, steps to 110, is clamped to
		// 100 and sends 228; at exactly 100 nothing is sent.
		if (currentLevel == 100)
			return;

		onOffButton.setState(true);

		int level = caculateTempLevel();
		level += INCREASE_STEP;

		if (level > 100)
			level = 100;

		if (controlLevel < CZ_ADJUST)
			level += CZ_ADJUST;

		ApplicationService.deviceService.setDeviceRegister(controlRegister, level, deviceID);
	}

	// convert current level to temporary level for calculation
	private int caculateTempLevel() {
		// Rounds to the nearest ten, with halves going up: 47 has remainder 7 and becomes 57 - 7 =
		// 50, 43 becomes 40, and 45 becomes 50.
		int temp = currentLevel;

		int remainder = temp % 10;
		if (remainder != 0) {
			if (remainder >= 5)
				temp += 10;

			temp = temp - remainder;
		}

		return temp;
	}

	// open close button
	private void onOpenCloseClick() {
		int level = 100;

		// A button state of true sends 0 and false sends 100, with the same CZ_ADJUST offset as
		// the step buttons.
		if (onOffButton.getState())
			level = 0;

		if (controlLevel < CZ_ADJUST)
			level += CZ_ADJUST;

		ApplicationService.deviceService.setDeviceRegister(controlRegister, level, deviceID);
	}

	// pause button
	private void onPauseClick() {
		// The icon is hidden at once, but present shows it again while the state and set levels
		// still differ.
		pauseButton.setVisible(false);
		ApplicationService.deviceService.setDeviceRegister(controlRegister, CHANNEL_STOP_RUN, deviceID);
	}
}
