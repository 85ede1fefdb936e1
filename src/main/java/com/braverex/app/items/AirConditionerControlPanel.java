/*
 * Shows an overlay for controlling an air conditioner: temperature, power, mode, swing and fan
 * speed. Each change is written to one device register through ApplicationService.deviceService. A
 * click updates the shown value at once and records the register, value and control as a pending
 * write. That write goes out when a different control is clicked, or from present once idle time
 * passes 300. Every frame, present polls five StateMonitor objects into the current* fields, and
 * while firstUpdate is true resetState copies those onto the display. Any click clears
 * firstUpdate, so device reports stop overwriting the user's edits until idle time passes 3000 or
 * show runs.
 */
package com.braverex.app.items;

import com.braverex.extension.SwitchButton;
import com.braverex.glui.FontManager;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLText;
import com.braverex.glui.RecurrentTimer;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;

import java.util.Locale;

public class AirConditionerControlPanel extends GLContainer {
	/**
	 * Temperature wraps inside 18..30 inclusive: increasing from 30 gives 18 and decreasing from
	 * 18 gives 30.
	 */
	public static final int MAX_TEMP_VALUE = 30;
	public static final int MIN_TEMP_VALUE = 18;
	/**
	 * Highest index of the speed, swing and mode cycles; each wraps to 0 past its maximum. The
	 * value also selects the icon file, e.g. speed 3 loads speed3.png.
	 */
	public static final int MAX_SPEED_VALUE = 5;
	public static final int MAX_SWING_VALUE = 5;
	public static final int MAX_MODE_VALUE = 3;
	/**
	 * Register numbers passed to setDeviceRegister and StateMonitor; the power switch both writes
	 * and monitors FULL_POWER_REGISTER.
	 */
	public static final int ON_OFF_REGISTER = 16;
	public static final int TEMP_REGISTER = 17;
	public static final int MODE_REGISTER = 18;
	public static final int SWING_REGISTER = 19;
	public static final int FULL_POWER_REGISTER = 20;
	public static final int SPEED_REGISTER = 21;

	private String deviceID;
	/**
	 * The cover starts at (0,0) and is this much shorter than the context, so the uncovered strip
	 * is coverSize high.
	 */
	private float coverSize;

	/**
	 * True while the display follows monitored device values; every click sets it false, and show
	 * or a long idle set it true again.
	 */
	private boolean firstUpdate;

	/**
	 * Pending write: the control last clicked plus the register and value it wants sent; a null
	 * button means nothing is pending.
	 */
	private GLImage currentButton;
	private int currentRegister;
	private int currentValue;

	/**
	 * Values currently shown on the panel; clicks change these directly and resetState overwrites
	 * them from the monitored ones.
	 */
	private int speedValue;
	private int swingValue;
	private int modeValue;
	private int stateValue;
	/**
	 * currentTempValue is the monitored temperature and tempValue the shown one; both start at 25
	 * to match the initial text.
	 */
	private int currentTempValue;
	private int tempValue;

	/**
	 * Latest values reported by the monitors, kept up to date every frame even while firstUpdate
	 * is false.
	 */
	private int currentSpeedValue;
	private int currentSwingValue;
	private int currentModeValue;
	private int currentStateValue;

	/**
	 * Drives the swing icon animation: swingIndex walks from 1 to MAX_SWING_VALUE and back, and
	 * swingParam is its step of +1 or -1.
	 */
	private RecurrentTimer swingTimer;
	private int swingParam;
	private int swingIndex;

	/**
	 * Centre of the temperature text, computed in arrange and reused so the text stays centred
	 * when its width changes; both are 0 until arrange runs.
	 */
	private float tempCenterX;
	private float tempCenterY;

	private GLImage cover;
	private GLImage groundTop;
	private GLImage ground;
	private GLText title;
	private GLImage increaseButton;
	private GLImage decreaseButton;
	private GLText tempText;
	private SwitchButton stateButton;
	private GLText stateText;
	private GLImage modeButton;
	private GLText modeText;
	private GLImage swingButton;
	private GLText swingText;
	private GLImage speedButton;
	private GLText speedText;

	private StateMonitor modeMonitor;
	private StateMonitor swingMonitor;
	private StateMonitor speedMonitor;
	private StateMonitor tempMonitor;
	private StateMonitor onOffMonitor;

	public AirConditionerControlPanel(float coverSize, String deviceID) {
		this.deviceID = deviceID;
		this.coverSize = coverSize;
		firstUpdate = true;

		currentButton = null;
		currentRegister = -1;
		currentValue = -1;

		speedValue = 0;
		swingValue = 0;
		modeValue = 0;
		stateValue = 0;
		currentTempValue = 25;
		tempValue = 25;

		currentSpeedValue = 0;
		currentSwingValue = 0;
		currentModeValue = 0;
		currentStateValue = 0;

		swingTimer = new RecurrentTimer(500, 0);
		swingParam = 1;
		swingIndex = 1;

		// Fills the area outside the panel, so a click there goes to onCoverClick, which hides the
		// panel.
		cover = new GLImage(TextureManager.loadTextureFromUI("main/empty.png"));
		cover.registerClickEvent(new GLAction() {
			@Override
			public void onAction(GLObject object) {
				onCoverClick();
			}
		});
		add(cover);

		groundTop = new GLImage(TextureManager.loadTextureFromUI("main/white.png"));
		groundTop.setColor(0.06274510f, 0.28627452f, 0.48627452f);
		groundTop.enableDetect(true);
		groundTop.setSize(500, 50);
		add(groundTop);

		ground = new GLImage(TextureManager.loadTextureFromUI("main/white.png"));
		ground.enableDetect(true);
		ground.setSize(groundTop.getWidth(), 350);
		add(ground);

		title = new GLText(FontManager.BIG_FONT, ApplicationService.languageManager.getValue("device_air_panel_title"));
		add(title);

		increaseButton = new GLImage(TextureManager.loadTextureFromUI("device/air conditioner/control/increase.png"));
		increaseButton.registerClickEvent(new GLAction() {
			@Override
			public void onAction(GLObject object) {
				onIncreaseClick();
			}
		});
		add(increaseButton);

		decreaseButton = new GLImage(TextureManager.loadTextureFromUI("device/air conditioner/control/decrease.png"));
		decreaseButton.registerClickEvent(new GLAction() {
			@Override
			public void onAction(GLObject object) {
				onDecreaseClick();
			}
		});
		add(decreaseButton);

		// Character 176 is the degree sign, so the initial text reads 25°C, matching tempValue.
		tempText = new GLText(FontManager.BIG_FONT,
				String.format(Locale.US, "25%cC", 176));
		tempText.setColor(0.2f, 0.2f, 0.2f);
		add(tempText);

		// Built from the off and on images; its boolean state is read as 1 or 0 for
		// FULL_POWER_REGISTER.
		stateButton = new SwitchButton(
					TextureManager.loadTextureFromUI("device/air conditioner/control/off.png"),
					TextureManager.loadTextureFromUI("device/air conditioner/control/on.png"));
		stateButton.registerClickEvent(new GLAction() {
			@Override
			public void onAction(GLObject object) {
				onStateClick();
			}
		});
		add(stateButton);

		stateText = new GLText(FontManager.NORMAL_FONT, "full Power");
		stateText.setColor(0.2f, 0.2f, 0.2f);
		add(stateText);

		modeButton = new GLImage(TextureManager.loadTextureFromUI("device/air conditioner/control/mode0.png"));
		modeButton.registerClickEvent(new GLAction() {
			@Override
			public void onAction(GLObject object) {
				onModeClick();
			}
		});
		add(modeButton);

		modeText = new GLText(FontManager.NORMAL_FONT, "Mode");
		modeText.setColor(0.2f, 0.2f, 0.0f);
		add(modeText);

		swingButton = new GLImage(TextureManager.loadTextureFromUI("device/air conditioner/control/swing0.png"));
		swingButton.registerClickEvent(new GLAction() {
			@Override
			public void onAction(GLObject object) {
				onSwingClick();
			}
		});
		add(swingButton);

		swingText = new GLText(FontManager.NORMAL_FONT, "Swing");
		swingText.setColor(0.2f, 0.2f, 0.2f);
		add(swingText);

		speedButton = new GLImage(TextureManager.loadTextureFromUI("device/air conditioner/control/speed0.png"));
		speedButton.registerClickEvent(new GLAction() {
			@Override
			public void onAction(GLObject object) {
				onSpeedClick();
			}
		});
		add(speedButton);

		speedText = new GLText(FontManager.NORMAL_FONT, "Speed");
		speedText.setColor(0.2f, 0.2f, 0.2f);
		add(speedText);

		// Power is monitored on FULL_POWER_REGISTER, the same register that onStateClick writes.
		modeMonitor = new StateMonitor(deviceID, MODE_REGISTER);
		swingMonitor = new StateMonitor(deviceID, SWING_REGISTER);
		speedMonitor = new StateMonitor(deviceID, SPEED_REGISTER);
		tempMonitor = new StateMonitor(deviceID, TEMP_REGISTER);
		onOffMonitor = new StateMonitor(deviceID, FULL_POWER_REGISTER);
	}

	@Override
	public void present(GLContext context) {
		super.present(context);

		// After 300 of idle time, a pending edit is flushed; sendPrevRequest(null) always writes,
		// because no control equals null. The 3000 check runs only when nothing is pending, and it
		// turns syncing back on.
		if (ApplicationService.getIdleTime() > 300 && currentButton != null) {
			sendPrevRequest(null);
			currentButton = null;
		} else if (ApplicationService.getIdleTime() > 3000 && !firstUpdate) {
			firstUpdate = true;
		}

		// Polled even while syncing is off, so resetState has fresh values the moment firstUpdate
		// turns true.
		updateState();

		if (firstUpdate) {
			resetState();
		}

		// Animate the swing icon back and forth while swing is in auto mode
		swingTimer.Count(context);
		// swingIndex bounces 1,2,3,4,5,4,3,2,1,2 and onward, moving on every tick. The texture
		// follows it only while swingValue is 0.
		if (swingTimer.Tick()) {
			if (swingIndex == MAX_SWING_VALUE) {
				swingParam = -1;
			} else if (swingIndex == 1) {
				swingParam = 1;
			}

			swingIndex += swingParam;
			if (swingValue == 0) {
				String obj = String.format(Locale.US, "device/air conditioner/control/swing%d.png", swingIndex);
				swingButton.setTexture(TextureManager.loadTextureFromUI(obj));
			}
		}
	}

	/**
	 * Positions everything relative to ground; it must run once widgets have their sizes, and
	 * before temperature changes, which re-centre on tempCenterX/Y.
	 */
	public void arrange(GLContext context) {
		cover.setSize(context.width, context.height - coverSize);
		cover.setLocation(0, 0);

		// Example: on a 1280x800 context, ground (500x350) is centred at (640, 380), and groundTop
		// sits directly above it with the same left edge.
		ground.setCenter(context.width / 2, context.height / 2 - 20);
		groundTop.setLocation(ground.getTranslation().x, ground.getTranslation().y - groundTop.getHeight());
		title.setCenter(context.width / 2,
				groundTop.getTranslation().y + title.getHeight() + groundTop.getHeight() / 2.0f);

		tempCenterX = ground.getTranslation().x + ground.getWidth() / 2.0f;
		// The temperature text sits at ground's horizontal centre, lowered from its vertical
		// centre by its own height less 20.
		tempCenterY = ground.getTranslation().y + ground.getHeight() / 2.0f + tempText.getHeight() - 20;
		tempText.setCenter(tempCenterX, tempCenterY);

		increaseButton.setCenter(tempCenterX,
				ground.getTranslation().y + increaseButton.getHeight() / 2.0f + 30);
		decreaseButton.setCenter(tempCenterX,
				ground.getTranslation().y + ground.getHeight() - decreaseButton.getHeight() / 2.0f - 60);

		// The power switch goes left of centre and mode right of it on the increase button's row;
		// speed goes left and swing right on the decrease button's row.
		stateButton.setLocation(tempCenterX - stateButton.getWidth() - 105, increaseButton.getTranslation().y);

		modeButton.setLocation(tempCenterX + 100, increaseButton.getTranslation().y);

		swingButton.setLocation(modeButton.getTranslation().x, decreaseButton.getTranslation().y);

		speedButton.setLocation(tempCenterX - speedButton.getWidth() - 90, decreaseButton.getTranslation().y);

		// Each caption is centred under its button, with its centre one caption height below the
		// button's bottom edge.
		stateText.setCenter(stateButton.getTranslation().x + stateButton.getWidth() / 2.0f,
				stateButton.getTranslation().y + stateButton.getHeight() + stateText.getHeight());

		speedText.setCenter(speedButton.getTranslation().x + speedButton.getWidth() / 2.0f,
				speedButton.getTranslation().y + speedButton.getHeight() + speedText.getHeight());

		modeText.setCenter(modeButton.getTranslation().x + modeButton.getWidth() / 2.0f,
				modeButton.getTranslation().y + modeButton.getHeight() + modeText.getHeight());

		swingText.setCenter(swingButton.getTranslation().x + swingButton.getWidth() / 2.0f,
				swingButton.getTranslation().y + swingButton.getHeight() + swingText.getHeight());
	}

	@Override
	public void show() {
		super.show();
		currentButton = null;
		firstUpdate = true;
	}

	/**
	 * Copies monitored values onto the display only where they differ, so textures and text reload
	 * only on change. The switch compares its own 1/0 state, so any non-zero monitored value shows
	 * as on.
	 */
	private void resetState() {
		if (modeValue != currentModeValue) {
			modeValue = currentModeValue;
			String obj = String.format(Locale.US, "device/air conditioner/control/mode%d.png", modeValue);
			modeButton.setTexture(TextureManager.loadTextureFromUI(obj));
		}

		if (swingValue != currentSwingValue) {
			swingValue = currentSwingValue;
			String obj = String.format(Locale.US, "device/air conditioner/control/swing%d.png", swingValue);
			swingButton.setTexture(TextureManager.loadTextureFromUI(obj));
		}

		if (speedValue != currentSpeedValue) {
			speedValue = currentSpeedValue;
			String obj = String.format(Locale.US, "device/air conditioner/control/speed%d.png", speedValue);
			speedButton.setTexture(TextureManager.loadTextureFromUI(obj));
		}

		int temp = stateButton.getState() ? 1 : 0;
		if (temp != currentStateValue) {
			stateButton.setState(currentStateValue != 0);
		}

		if (tempValue != currentTempValue) {
			tempValue = currentTempValue;
			tempText.setText(String.format(Locale.US, "%d%cC", tempValue, 176));
			tempText.setCenter(tempCenterX, tempCenterY);
		}
	}

	/**
	 * Takes a monitor's value only when it reports an update; otherwise the last known value is
	 * kept.
	 */
	private void updateState() {
		if (modeMonitor.updated()) {
			currentModeValue = modeMonitor.getValue();
		}
		if (speedMonitor.updated()) {
			currentSpeedValue = speedMonitor.getValue();
		}
		if (swingMonitor.updated()) {
			currentSwingValue = swingMonitor.getValue();
		}
		if (tempMonitor.updated()) {
			currentTempValue = tempMonitor.getValue();
		}
		if (onOffMonitor.updated()) {
			currentStateValue = onOffMonitor.getValue();
		}
	}

	/**
	 * Sends another control's pending value first, then steps down with wrap (18 becomes 30); the
	 * new value becomes pending rather than being sent immediately.
	 */
	private void onDecreaseClick() {
		sendPrevRequest(decreaseButton);
		tempValue--;
		if (tempValue < MIN_TEMP_VALUE) {
			tempValue = MAX_TEMP_VALUE;
		}
		tempText.setText(String.format(Locale.US, "%d%cC", tempValue, 176));
		tempText.setCenter(tempCenterX, tempCenterY);
		updateCurrentValue(TEMP_REGISTER, tempValue, decreaseButton);
		firstUpdate = false;
	}

	/**
	 * Steps up with wrap (30 becomes 18). Repeated clicks on this button only replace the pending
	 * value, so only the last temperature is written.
	 */
	private void onIncreaseClick() {
		sendPrevRequest(increaseButton);
		tempValue++;
		if (tempValue > MAX_TEMP_VALUE) {
			tempValue = MIN_TEMP_VALUE;
		}
		tempText.setText(String.format(Locale.US, "%d%cC", tempValue, 176));
		tempText.setCenter(tempCenterX, tempCenterY);
		if (currentButton != null && currentButton != increaseButton) {
			ApplicationService.deviceService.setDeviceRegister(currentRegister, currentValue, deviceID);
		}
		updateCurrentValue(TEMP_REGISTER, tempValue, increaseButton);
		firstUpdate = false;
	}

	/**
	 * Records the switch's current state as 1 or 0 for FULL_POWER_REGISTER.
	 */
	private void onStateClick() {
		sendPrevRequest(stateButton);
		updateCurrentValue(FULL_POWER_REGISTER, stateButton.getState() ? 1 : 0, stateButton);
		firstUpdate = false;
	}

	/**
	 * Cycles 0,1,2,3,0 and shows the matching modeN.png at once.
	 */
	private void onModeClick() {
		sendPrevRequest(modeButton);
		modeValue++;
		if (modeValue > MAX_MODE_VALUE) {
			modeValue = 0;
		}
		String obj = String.format(Locale.US, "device/air conditioner/control/mode%d.png", modeValue);
		modeButton.setTexture(TextureManager.loadTextureFromUI(obj));
		updateCurrentValue(MODE_REGISTER, modeValue, modeButton);
		firstUpdate = false;
	}

	/**
	 * Cycles 0 through 5; choosing 0 lets the timer in present animate the icon again.
	 */
	private void onSwingClick() {
		sendPrevRequest(swingButton);
		swingValue++;
		if (swingValue > MAX_SWING_VALUE) {
			swingValue = 0;
		}
		String obj = String.format(Locale.US, "device/air conditioner/control/swing%d.png", swingValue);
		swingButton.setTexture(TextureManager.loadTextureFromUI(obj));
		updateCurrentValue(SWING_REGISTER, swingValue, swingButton);
		firstUpdate = false;
	}

	/**
	 * Cycles 0 through 5 and shows the matching speedN.png at once.
	 */
	private void onSpeedClick() {
		sendPrevRequest(speedButton);
		speedValue++;
		if (speedValue > MAX_SPEED_VALUE) {
			speedValue = 0;
		}
		String obj = String.format(Locale.US, "device/air conditioner/control/speed%d.png", speedValue);
		speedButton.setTexture(TextureManager.loadTextureFromUI(obj));
		updateCurrentValue(SPEED_REGISTER, speedValue, speedButton);
		firstUpdate = false;
	}

	/**
	 * Replaces the pending write, so anything pending before must already have gone out through
	 * sendPrevRequest, or it is dropped.
	 */
	private void updateCurrentValue(int register, int value, GLImage button) {
		currentRegister = register;
		currentValue = value;
		currentButton = button;
	}

	// Sends the pending value of a previously touched control before another one takes over
	private void sendPrevRequest(GLImage button) {
		// When the same control is still pending, consecutive clicks merge into one later write;
		// passing null forces the write.
		if (currentButton != null && currentButton != button) {
			ApplicationService.deviceService.setDeviceRegister(currentRegister, currentValue, deviceID);
		}
	}

	/**
	 * Vibrates, hides the panel and enqueues a GLMessage tagged CLOSE_SONG_PICKER with this panel
	 * as its source.
	 */
	private void onCoverClick() {
		ApplicationService.vibrateSoundService.vibrate();
		setVisible(false);
		enqueueMessage(new GLMessage(this, "CLOSE_SONG_PICKER"));
	}
}
