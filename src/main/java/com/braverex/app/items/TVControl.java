/*
 * Drives one TV device tile. Its bar buttons write command values into a register block chosen by
 * the device group, and a channel picker panel can be opened over the screen. The constructor
 * wires the volume, channel and power buttons to register writes, and present lays the bar out
 * once and refreshes the power icon from a StateMonitor on timer ticks. The picker is opened or
 * closed by the select button, autoHide, the CLOSE_SONG_PICKER message and showList, and each of
 * these also resizes touchDetector and toggles the Slider.
 */
package com.braverex.app.items;

import com.braverex.app.Slider;
import com.braverex.glui.GLButton;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.RecurrentTimer;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;

public class TVControl extends ChannelControl {
	private GLButton previous, next;
	/**
	 * registerAdjust is the start of this group's six-register block; commands go to
	 * registerAdjust + 18 and the power value to registerAdjust + 16.
	 */
	private int registerAdjust, groupIndex;
	private GLContainer currentDialog;
	private GLImage volumeLogo, channelLogo;
	private TVChannelPicker tvPicker;
	private StateMonitor onOffMonitor;
	private RecurrentTimer updateTimer;
	private GLButton selectButton;
	private String nameRoom;

	public TVControl(DeviceItem item, int roomID, String nameRoom) {
		super(item);

		this.nameRoom = nameRoom;
		groupIndex = item.getGroup();
		// Groups above 4 share the fourth block, so the largest adjust is (4 - 1) * 6 = 18.
		if (groupIndex > 4)
			groupIndex = 4;

		// get an appropriate register adjust
		registerAdjust = (groupIndex - 1) * 6;

		// Example: group 2 gives (2 - 1) * 6 = 6, so commands go to register 24 and power to
		// register 22; the picker receives the same offset.
		tvPicker = new TVChannelPicker(deviceID, registerAdjust, ground.getHeight());
		add(tvPicker);

		// self setup
		activeIcon = TextureManager.loadTextureFromUI("device/icon/tv_on.png");
		inactiveIcon = TextureManager.loadTextureFromUI("device/icon/tv_off.png");
		logo.setTexture(inactiveIcon);

		// setup up down button's behavior
		decreaseButton.registerClickEvent(new GLAction() {
			@Override
			public void onAction(GLObject object) {
				ApplicationService.vibrateSoundService.vibrate();
				// The bar buttons write different values into the same command register: decrease
				// writes 11, increase 10, previous 13 and next 12.
				ApplicationService.deviceService.setDeviceRegister(registerAdjust + 18, 11, deviceID);
			}
		});

		volumeLogo = new GLImage(TextureManager.loadTextureFromUI("device/tv/volume_logo.png"));
		controlBar.add(volumeLogo);

		increaseButton.registerClickEvent(new GLAction() {
			@Override
			public void onAction(GLObject object) {
				ApplicationService.vibrateSoundService.vibrate();
				ApplicationService.deviceService.setDeviceRegister(registerAdjust + 18, 10, deviceID);
			}
		});

		// The level text is taken off the bar, and arrange centers the volume logo at its former
		// center.
		controlBar.remove(level);

		previous = new GLButton(TextureManager.loadTextureFromUI("device/tv/channel_down.png"),
				TextureManager.loadTextureFromUI("device/tv/channel_down_tap.png"));
		controlBar.add(previous);

		previous.registerClickEvent(new GLAction() {
			@Override
			public void onAction(GLObject object) {
				ApplicationService.vibrateSoundService.vibrate();
				ApplicationService.deviceService.setDeviceRegister(registerAdjust + 18, 13, deviceID);
			}
		});

		channelLogo = new GLImage(TextureManager.loadTextureFromUI("device/tv/channel_logo.png"));
		controlBar.add(channelLogo);

		next = new GLButton(TextureManager.loadTextureFromUI("device/tv/channel_up.png"),
				TextureManager.loadTextureFromUI("device/tv/channel_up_tap.png"));
		controlBar.add(next);

		next.registerClickEvent(new GLAction() {
			@Override
			public void onAction(GLObject object) {
				ApplicationService.vibrateSoundService.vibrate();
				ApplicationService.deviceService.setDeviceRegister(registerAdjust + 18, 12, deviceID);
			}
		});

		// setup a button for list view
		selectButton = new GLButton(
				TextureManager
						.loadTextureFromUI("device/" + ApplicationService.languageManager.getValue("device_select")),
				TextureManager.loadTextureFromUI(
						"device/" + ApplicationService.languageManager.getValue("device_select_tap")));

		controlBar.add(selectButton);

		selectButton.registerClickEvent(new GLAction() {
			@Override
			public void onAction(GLObject object) {
				ApplicationService.vibrateSoundService.vibrate();
				onSelectClick();
			}
		});
		
		onOffButton.registerClickEvent(new GLAction() {

			@Override
			public void onAction(GLObject object) {
				ApplicationService.vibrateSoundService.vibrate();
				onInvertButtonClick();

			}
		});

		// setup state on/off monitor
		onOffMonitor = new StateMonitor(deviceID, registerAdjust + 16);

		// setup an update timer
		updateTimer = new RecurrentTimer(1000.0, 0.0);
	}

	/**
	 * The power monitor watches registerAdjust + 16, and only updateState turns its value into the
	 * logo and button state.
	 */
	@Override
	public void present(GLContext context) {
		super.present(context);

		// Layout needs the context, so it runs on the first present; the isArranged flag keeps
		// arrange from adding its separator images a second time.
		if (!isArranged()) {
			setArranged(true);
			arrange(context);
			tvPicker.arrange(context);
		}

		// update state timer
		updateTimer.Count(context);

		// update the state
		if (updateTimer.Tick() && onOffMonitor.updated()) {
			// Because && short-circuits, the monitor is only asked on timer ticks, so the icon
			// refreshes at the timer's pace rather than every frame.
			updateState();
		}

		// With autoHide set, an open picker is closed and sliding is re-enabled, but touchDetector
		// is not shrunk here as it is on the other close paths.
		if (autoHide && tvPicker.isVisible()) {
			tvPicker.setVisible(false);

			Slider.setEnableSilde(true);
		}
	}

	@Override
	public void showList() {
		super.showList();

		tvPicker.setVisible(false);

		updateState();

		// The detector shrinks back to this tile's ground, so it no longer catches touches across
		// the whole screen.
		touchDetector.setSize(ground.getWidth(), ground.getHeight(), 1);
		touchDetector.translate(ground.getTranslation().x, ground.getTranslation().y, 0);
	}

	@Override
	public boolean processMessage(GLMessage message) {

		// Only the picker close is handled here; every message returns true, including those
		// passed to the parent, whose result is dropped.
		if (message.message.equals("CLOSE_SONG_PICKER")) {
			tvPicker.setVisible(false);
			touchDetector.setSize(ground.getWidth(), ground.getHeight(), 1);
			touchDetector.translate(ground.getTranslation().x, ground.getTranslation().y, 0);

			Slider.setEnableSilde(true);
		}
		
		else
			super.processMessage(message);

		return true;
	}

	protected void arrange(GLContext context) {
		// Controls are placed right to left from decreaseButton: next sits 50 left of it, previous
		// 90 left of next, and select's right edge 60 left of previous, with the left separator
		// and the channel logo centered in the first two gaps.
		super.arrange(context);

		// arrange the volume logo
		volumeLogo.setCenter(levelCenterX, levelCenterY);

		// arrange the next button
		next.setLocation(decreaseButton.getTranslation().x - next.getWidth() - 50, decreaseButton.getTranslation().y);

		// make separator
		GLImage sepLeft = new GLImage(TextureManager.loadTextureFromUI("main/semiwhite.png"));
		sepLeft.setSize(1, 60);
		sepLeft.setCenter(next.getTranslation().x + next.getWidth() + 25, levelCenterY);
		controlBar.add(sepLeft);

		// arrange the previous button
		previous.setLocation(next.getTranslation().x - previous.getWidth() - 90, next.getTranslation().y);

		// arrange the channel logo
		channelLogo.setCenter(previous.getTranslation().x + previous.getWidth() + 45, levelCenterY);

		// arrange the select button
		selectButton.setCenter(previous.getTranslation().x - selectButton.getWidth() / 2 - 60, levelCenterY);

		// separator
		GLImage sepRight = new GLImage(TextureManager.loadTextureFromUI("main/semiwhite.png"));
		sepRight.setSize(1, 60);

		sepRight.setCenter(selectButton.getTranslation().x + selectButton.getWidth() + 35, levelCenterY);
		controlBar.add(sepRight);
	}

	// show tv selection list
	private void onSelectClick() {
		// Opening moves touchDetector to the origin and grows it to full screen size, and disables
		// the Slider, so touches anywhere reach this control while the picker is up; closing
		// restores the detector to the ground bounds.
		if (tvPicker.isVisible()) {
			tvPicker.setVisible(false);

			touchDetector.setSize(ground.getWidth(), ground.getHeight(), 1);
			touchDetector.translate(ground.getTranslation().x, ground.getTranslation().y, 0);

			Slider.setEnableSilde(true);
		} else {
			tvPicker.show();
			tvPicker.setVisible(true);

			// SHOW_PLAY_LIST is queued every time the picker opens.
			enqueueMessage(new GLMessage(this, "SHOW_PLAY_LIST"));

			touchDetector.setSize(ApplicationService.screenWidth, ApplicationService.screenHeight, 1);
			touchDetector.translate(0, 0, 0);

			Slider.setEnableSilde(false);
		}
	}

	// show a picker
	private void onSelectClick(GLContainer dialog) {
		// Any visible dialog is closed first. Passing the same dialog again then only clears
		// currentDialog, so a second call toggles it off; a different dialog is shown and becomes
		// currentDialog.
		if (currentDialog != null && currentDialog.isVisible()) {
			currentDialog.setVisible(false);

			touchDetector.setSize(ground.getWidth(), ground.getHeight(), 1);
			touchDetector.translate(ground.getTranslation().x, ground.getTranslation().y, 0);

			Slider.setEnableSilde(true);
		}

		if (currentDialog == dialog) {
			if (dialog.isVisible()) {
				dialog.setVisible(false);

				touchDetector.setSize(ground.getWidth(), ground.getHeight(), 1);
				touchDetector.translate(ground.getTranslation().x, ground.getTranslation().y, 0);

				Slider.setEnableSilde(true);
			}

			currentDialog = null;
		} else {
			dialog.show();
			dialog.setVisible(true);

			enqueueMessage(new GLMessage(this, "SHOW_PLAY_LIST"));

			touchDetector.setSize(ApplicationService.screenWidth, ApplicationService.screenHeight, 1);
			touchDetector.translate(0, 0, 0);

			Slider.setEnableSilde(false);

			currentDialog = dialog;
		}
	}
	
	//on off the TV
	private void onInvertButtonClick() {
		// A button state of true writes 0 to the power register, and false writes 1.
		int state = onOffButton.getState() ? 1 : 0;
		state = (state == 0) ? 1 : 0;

		ApplicationService.deviceService.setDeviceRegister(registerAdjust + 16, state, deviceID);
	}
	
	private void updateState() {
		// Any positive power value counts as on and sets the on/off button to false; zero or below
		// sets it to true.
		if (onOffMonitor.getValue() > 0) {
			logo.setTexture(activeIcon);
			onOffButton.setState(false);
		} else {
			logo.setTexture(inactiveIcon);
			onOffButton.setState(true);
		}
	}

}
