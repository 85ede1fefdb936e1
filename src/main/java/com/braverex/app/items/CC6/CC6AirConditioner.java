/*
 * Mirrors an air conditioner's registers on screen. StateMonitor objects watch power, mode,
 * temperature, fan direction, fan speed and a blink selector on one device, and each present()
 * call copies changed values into images and text. Every indicator lives in an inner container
 * whose visibility follows the power register, so the indicators are hidden until power reads 1. A
 * fan direction of 6 or a fan speed of 4 switches that icon to a bouncing animation stepped by
 * fanTimer. The blink register picks which of those two icons the show and hide timers toggle.
 */
package com.braverex.app.items.CC6;

import com.braverex.app.items.StateMonitor;
import com.braverex.glui.FontManager;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLFont;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLText;
import com.braverex.glui.RecurrentTimer;
import com.braverex.glui.TextureManager;

public class CC6AirConditioner extends GLContainer {
	// define device register
	private static final int AIR_MODE_REGISTER = 0x43;
	private static final int AIR_TEMP_REGISTER = 0x40;
	private static final int AIR_BLINK_REGISTER = 0x4A;
	private static final int FAN_DIR_REGISTER = 0x42;
	private static final int FAN_SPD_REGISTER = 0x41;
	private static final int AIR_POWER_REGISTER = 0x48;

	private int powerState = 0; // indicate for device is on or off

	private GLContainer container;
	private StateMonitor powerMonitor;

	private StateMonitor modeMonitor;
	private GLImage modeImage;

	private StateMonitor tempMonitor;
	private GLText tempText;

	private StateMonitor dirMonitor;
	private GLImage dirImage;
	/**
	 * Animation frame shown by dirImage. It is reset to the register value on each direction
	 * update, then bounces between 0 and 5 while fanDir is 6.
	 */
	private int dir = 1;
	/**
	 * Last fan direction register value; 6 selects the animation instead of a fixed dir_N texture.
	 */
	private int fanDir = 0;
	private boolean isDirIncreasing = true;

	private StateMonitor speedMonitor;
	private GLImage speedImage;
	private int speed = 0;
	/**
	 * Last fan speed register value; 4 selects the animation over frames 0 to 3 instead of a fixed
	 * fan_N texture.
	 */
	private int fanSpeed = 0;
	private boolean isSpeedIncreasing = true;

	private StateMonitor flashMonitor;

	/**
	 * Timers that blink the flashing image on and off, and step the fan
	 * animation.
	 */
	private RecurrentTimer showTimer;
	private RecurrentTimer hideTimer;
	private RecurrentTimer fanTimer;

	/**
	 * Icon currently blinking, or null when the blink register reads anything other than 1 or 2.
	 */
	private GLImage flashingImage = null;

	public CC6AirConditioner(String dev, float x, float y) {
		// The inner container holds every indicator, so one setVisible call on it hides or shows
		// them all when power changes.
		container = new GLContainer();
		container.setVisible(false);
		add(container);

		powerMonitor = new StateMonitor(dev, AIR_POWER_REGISTER);

		modeMonitor = new StateMonitor(dev, AIR_MODE_REGISTER);
		modeImage = new GLImage(
				TextureManager
						.loadTextureFromUI("device/cc6/air/mode_0.png"));
		modeImage.setSize(80, 54);
		modeImage.setLocation(526 - 134 + x, 224 + y);
		container.add(modeImage);

		tempMonitor = new StateMonitor(dev, AIR_TEMP_REGISTER);
		GLFont digital = new GLFont(FontManager.digitalFont, 40);
		tempText = new GLText(digital, "88°C");
		tempText.setLocation(532 - 134 + x, 330 + y);
		tempText.setColor(0, 0, 0);
		container.add(tempText);

		dirMonitor = new StateMonitor(dev, FAN_DIR_REGISTER);
		dirImage = new GLImage(
				TextureManager.loadTextureFromUI("device/cc6/air/dir_0.png"));
		dirImage.setSize(80, 54);
		dirImage.setLocation(444 - 134 + x, modeImage.getTranslation().y - 8);
		container.add(dirImage);

		speedMonitor = new StateMonitor(dev, FAN_SPD_REGISTER);
		speedImage = new GLImage(
				TextureManager.loadTextureFromUI("device/cc6/air/fan_0.png"));
		speedImage.setSize(68, 46);
		speedImage.setLocation(dirImage.getTranslation().x - 1, dirImage.getTranslation().y
				+ dirImage.getHeight() + 15);
		container.add(speedImage);

		showTimer = new RecurrentTimer(500f, 0f);
		hideTimer = new RecurrentTimer(1000f, 500f);

		flashMonitor = new StateMonitor(dev, AIR_BLINK_REGISTER);
		fanTimer = new RecurrentTimer(500f, 0f);
	}

	public boolean isDirIncreasing() {
		return isDirIncreasing;
	}

	public boolean isSpeedIncreasing() {
		return isSpeedIncreasing;
	}

	public void present(GLContext gx) {
		super.present(gx);
		// Registers are read before blinking so that a power change in this frame takes effect at
		// once.
		UpdateState();
		showTimer.Count(gx);
		hideTimer.Count(gx);
		// Blinking runs only while power is 1, though both timers keep counting when it is off.
		if (powerState == 1) {
			if (flashingImage != null) {
				if (showTimer.Tick()) {
					flashingImage.setVisible(true);
				}
				if (hideTimer.Tick()) {
					flashingImage.setVisible(false);
				}
			}
		}
		UpdateFlashState();
		fanTimer.Count(gx);
		if (fanTimer.Tick()) {
			// Each stepper returns at once unless its register selects the animation.
			UpdateFanDirChange();
			UpdateFanSpeedChange();
		}
	}

	private void UpdateFanSpeedChange() {
		if (fanSpeed != 4) {
			return;
		}
		// Frames bounce over 0..3. From a fresh value of 4, the first step gives 5, which is past
		// 3, so speed becomes 2 and counts down; then 1, 0, and -1 folds to 1 and counts up. The
		// sequence is 2,1,0,1,2,3,2...
		if (isSpeedIncreasing) {
			speed++;
			if (speed > 3) {
				speed = 2;
				isSpeedIncreasing = false;
			}
		} else {
			speed--;
			if (speed < 0) {
				speed = 1;
				isSpeedIncreasing = true;
			}
		}
		speedImage.setTexture(TextureManager
				.loadTextureFromUI("device/cc6/air/fan_" + speed + ".png"));
	}

	private void UpdateFanDirChange() {
		if (fanDir != 6) {
			return;
		}
		// Same bounce over 0..5. Starting from 6, the first step reaches 7 and folds to 4; then
		// 3,2,1,0, and back up 1 through 5.
		if (isDirIncreasing) {
			dir++;
			if (dir > 5) {
				dir = 4;
				isDirIncreasing = false;
			}
		} else {
			dir--;
			if (dir < 0) {
				dir = 1;
				isDirIncreasing = true;
			}
		}
		dirImage.setTexture(TextureManager
				.loadTextureFromUI("device/cc6/air/dir_" + dir + ".png"));
	}

	private void UpdateFlashState() {
		if (!flashMonitor.updated()) {
			return;
		}
		int changeType = flashMonitor.getValue();
		// The old icon is made visible again before switching, otherwise an icon caught in its
		// hidden phase would stay hidden.
		if (flashingImage != null) {
			flashingImage.setVisible(true);
		}
		if (changeType == 1) {
			// wind change
			flashingImage = speedImage;
		} else if (changeType == 2) {
			// dir change
			flashingImage = dirImage;
		} else {
			flashingImage = null;
		}
	}

	private void UpdateState() {
		if (powerMonitor.updated()) {
			powerState = powerMonitor.getValue();
			// Any power value other than 1 hides every indicator.
			container.setVisible(powerState == 1);
		}
		if (tempMonitor.updated()) {
			tempText.setText(tempMonitor.getValue() + "°C");
		}
		if (modeMonitor.updated()) {
			modeImage.setTexture(TextureManager
					.loadTextureFromUI("device/cc6/air/mode_"
							+ modeMonitor.getValue() + ".png"));
		}
		if (dirMonitor.updated()) {
			fanDir = dirMonitor.getValue();
			// Seeding dir with the register value means an animation starts its bounce from 6,
			// which folds to 4 on the first step.
			dir = fanDir;
			// For 6, the current texture stays until the next fanTimer tick replaces it.
			if (fanDir != 6) {
				dirImage.setTexture(TextureManager
						.loadTextureFromUI("device/cc6/air/dir_" + fanDir
								+ ".png"));
			}
		}

		if (speedMonitor.updated()) {
			fanSpeed = speedMonitor.getValue();
			// As with direction, 4 leaves the texture to the animation, and any other value is
			// drawn directly as fan_N.
			speed = fanSpeed;
			if (fanSpeed != 4) {
				speedImage.setTexture(TextureManager
						.loadTextureFromUI("device/cc6/air/fan_" + fanSpeed
								+ ".png"));
			}
		}
	}
}
