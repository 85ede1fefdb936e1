/*
 * Renders one fan as a channel row and turns its buttons into writes to two device registers. The
 * fan's group picks the on/off and control registers. A StateMonitor on the on/off register drives
 * the icon and the on/off button. Each frame, present lays the row out once, refreshes state when
 * the monitor reports a change, and advances a three-frame spinning icon while the fan is on.
 * Speed up/down, swing and timer each write a fixed code to the control register.
 */
package com.braverex.app.items;

import com.braverex.glui.FontManager;
import com.braverex.glui.GLButton;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLFont;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLText;
import com.braverex.glui.GLTexture;
import com.braverex.glui.RecurrentTimer;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;

import java.util.Locale;

public class FanControl extends ChannelControl {
	/**
	 * Codes written to controlRegister by the four action buttons: increase sends 2, decrease 3,
	 * swing 4 and timer 5. Power goes to onOffRegister instead.
	 */
	public static final int FAN_SPEED_UP_CODE = 2;
	public static final int FAN_SPEED_DOWN_CODE = 3;
	public static final int FAN_SWING_CODE = 4;
	public static final int FAN_TIMER_CODE = 5;

	private String nameRoom;

	private int onOffRegister;
	private int controlRegister;

	/**
	 * Current frame of the spinning icon, from 1 to 3. rotateIcon appends it to activeIconPath to
	 * build the texture path.
	 */
	private int activeIconIndex;
	private String activeIconPath;
	private RecurrentTimer timer;

	/**
	 * Watches onOffRegister, and its value decides the icon, the on/off button state and whether
	 * the icon spins.
	 */
	private StateMonitor stateMonitor;

	private GLImage controlBarLine1;
	private GLImage controlBarLine2;
	private GLImage controlBarLine3;

	private GLButton swingButton;
	private GLButton timerButton;

	private GLText swingText;
	private GLText timerText;

	private GLImage volumeLogo;

	public FanControl(DeviceItem fanItem, int roomID, String nameRoom) {
		super(fanItem);

		this.nameRoom = nameRoom;

		int group = fanItem.getGroup();

		// Only the upper end is clamped, so every group above 4 shares group 4's registers.
		group = group > 4 ? 4 : group;

		// Each group (capped at 4) uses a block of 6 registers starting at 16
		int offset = (group - 1) * 6;
		// For example, group 2 gives offset 6, so on/off is register 22 and control is 24. Group 4
		// or higher gives 34 and 36.
		onOffRegister = 16 + offset;
		controlRegister = 18 + offset;

		activeIconIndex = 1;
		activeIconPath = "device/fan/fan_on_";
		// activeIcon is frame 1, matching activeIconIndex = 1, so turning on always starts the
		// animation from the first frame.
		activeIcon = TextureManager.loadTextureFromUI("device/fan/fan_on_1.png");
		inactiveIcon = TextureManager.loadTextureFromUI("device/fan/fan_off.png");
		logo.setTexture(inactiveIcon);

		// present feeds this timer once per frame, and every Tick advances the icon by one frame.
		timer = new RecurrentTimer(500, 0);

		stateMonitor = new StateMonitor(deviceID, onOffRegister);
		GLTexture whiteTexture = TextureManager.loadTextureFromUI("main/semiwhite.png");
		controlBarLine1 = new GLImage(whiteTexture);
		controlBarLine1.setSize(1, 60);
		controlBar.add(controlBarLine1);

		controlBarLine2 = new GLImage(whiteTexture);
		controlBarLine2.setSize(1, 60);
		controlBar.add(controlBarLine2);

		controlBarLine3 = new GLImage(whiteTexture);
		controlBarLine3.setSize(1, 60);
		controlBar.add(controlBarLine3);

		swingButton = new GLButton(TextureManager.loadTextureFromUI("device/fan/fan_swing.png"),
				TextureManager.loadTextureFromUI("device/fan/fan_swing_tap.png"));
		swingButton.setSize(74, 74);
		controlBar.add(swingButton);
		// Every handler here vibrates first and then sends one register write, without changing
		// any local state. The screen only changes once the monitored register reports the new
		// value.
		swingButton.registerClickEvent(new GLAction() {
			@Override
			public void onAction(GLObject object) {
				ApplicationService.vibrateSoundService.vibrate();
				onSwingButtonClick();
			}
		});

		timerButton = new GLButton(TextureManager.loadTextureFromUI("device/fan/fan_timer.png"),
				TextureManager.loadTextureFromUI("device/fan/fan_timer_tap.png"));
		timerButton.setSize(74, 74);
		controlBar.add(timerButton);
		timerButton.registerClickEvent(new GLAction() {
			@Override
			public void onAction(GLObject object) {
				ApplicationService.vibrateSoundService.vibrate();
				onTimerButtonClick();
			}
		});

		GLFont textFont = new GLFont(FontManager.textLightFont, 24);
		swingText = new GLText(textFont, ApplicationService.languageManager.getValue("swing_fan"));
		controlBar.add(swingText);
		timerText = new GLText(textFont, ApplicationService.languageManager.getValue("timer_fan"));
		controlBar.add(timerText);


		decreaseButton.registerClickEvent(new GLAction() {
			@Override
			public void onAction(GLObject object) {
				ApplicationService.vibrateSoundService.vibrate();
				onDecreaseButtonClick();
			}
		});

		increaseButton.registerClickEvent(new GLAction() {
			@Override
			public void onAction(GLObject object) {
				ApplicationService.vibrateSoundService.vibrate();
				onIncreaseButtonClick();
			}
		});

		// With level hidden, arrange centres volumeLogo in the gap between the decrease and
		// increase buttons.
		level.setVisible(false);
		volumeLogo = new GLImage(TextureManager.loadTextureFromUI("device/tv/volume_logo.png"));
		controlBar.add(volumeLogo);

		onOffButton.registerClickEvent(new GLAction() {
			@Override
			public void onAction(GLObject object) {
				ApplicationService.vibrateSoundService.vibrate();
				onInvertButtonClick();
			}
		});
	}

	@Override
	public void present(GLContext glContext) {
		// Layout runs once, behind the arranged flag, after the base class has presented. The
		// state check and the icon timer then run on every frame.
		super.present(glContext);
		if (!isArranged()) {
			setArranged(true);
			arrange(glContext);
		}

		// updateState runs only when the monitor reports a change, so an unchanged register costs
		// nothing per frame.
		if (stateMonitor.updated()) {
			updateState();
		}

		timer.Count(glContext);
		if (timer.Tick()) {
			rotateIcon();
		}
	}

	@Override
	protected void arrange(GLContext glContext) {
		super.arrange(glContext);
		// Vertical centre of the ground band at the bottom of the context. A height of 800 with a
		// ground height of 120 gives 740.
		float groudCenterY = glContext.height - ground.getHeight() / 2.0f;

		// The x value is the midpoint between decrease's right edge and increase's x. With
		// decrease at 100, width 74, and increase at 300, it is 300 - (300 - 174) / 2 = 237.
		volumeLogo.setCenter(increaseButton.getTranslation().x - (increaseButton.getTranslation().x - (decreaseButton.getTranslation().x+decreaseButton.getWidth()))/2, decreaseButton.getTranslation().y+decreaseButton.getHeight()/2-1);
		// The extra controls are placed right to left starting from decreaseButton, so each of the
		// following lines depends on the position set just before it.
		controlBarLine1.setCenter(decreaseButton.getTranslation().x - 50, groudCenterY);
		swingButton.setCenter(controlBarLine1.getTranslation().x - swingButton.getWidth() / 2 - 34, groudCenterY);
		swingText.setCenter(swingButton.getTranslation().x + swingButton.getWidth()/2,glContext.height + 6);
		// Each divider sits 34 units left of the button to its right, and takes its y from the
		// first divider.
		controlBarLine2.setLocation(swingButton.getTranslation().x - 34, controlBarLine1.getTranslation().y);
		timerButton.setCenter(controlBarLine2.getTranslation().x - timerButton.getWidth() / 2 - 34, groudCenterY);
		timerText.setCenter(timerButton.getTranslation().x + timerButton.getWidth()/2,glContext.height + 6);
		controlBarLine3.setLocation(timerButton.getTranslation().x - 34, controlBarLine1.getTranslation().y);
	}

	private void updateState() {
		// Zero means off: show the off icon and set the button state to true. Any non-zero value
		// counts as on.
		if (stateMonitor.getValue() == 0) {
			logo.setTexture(inactiveIcon);
			onOffButton.setState(true);
		} else {
			// Resetting the frame here keeps the spin in step with activeIcon, which is frame 1.
			activeIconIndex = 1;
			logo.setTexture(activeIcon);
			onOffButton.setState(false);
		}
	}

	private void rotateIcon() {
		// No rotation while off, so the off icon set by updateState stays in place.
		if (stateMonitor.getValue() == 0) {
			return;
		}

		activeIconIndex++;
		// Cycles 1, 2, 3, 1, so after frame 3 the path built next is "device/fan/fan_on_1.png".
		if (activeIconIndex > 3) {
			activeIconIndex = 1;
		}
		String newPath = String.format(Locale.US, "%s%d.png", activeIconPath, activeIconIndex);
		logo.setTexture(TextureManager.loadTextureFromUI(newPath));
	}

	private void onSwingButtonClick() {
		ApplicationService.deviceService.setDeviceRegister(controlRegister, FAN_SWING_CODE, deviceID);
	}

	private void onTimerButtonClick() {
		ApplicationService.deviceService.setDeviceRegister(controlRegister, FAN_TIMER_CODE, deviceID);
	}

	private void onDecreaseButtonClick() {
		ApplicationService.deviceService.setDeviceRegister(controlRegister, FAN_SPEED_DOWN_CODE, deviceID);
	}

	private void onIncreaseButtonClick() {
		ApplicationService.deviceService.setDeviceRegister(controlRegister, FAN_SPEED_UP_CODE, deviceID);
	}

	private void onInvertButtonClick() {
		// Writes the opposite of the monitored value: 0 becomes 1 and any non-zero value becomes
		// 0. The result only shows once the monitor picks up the change.
		int value = stateMonitor.getValue() == 0 ? 1 : 0;
		ApplicationService.deviceService.setDeviceRegister(onOffRegister, value, deviceID);
	}
}
