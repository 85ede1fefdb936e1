/*
 * Draws a three-button pane for a device, where each button pulses its own register and has an LED
 * driven by its own state register. A click vibrates, writes 1 to that button's register, starts
 * the single shared countdown and records the register in currentRegister. present writes 0 to
 * currentRegister once the countdown reaches zero. A RecurrentTimer counted from present polls the
 * three StateMonitors to recolour the LEDs. init creates every widget before arrange places them.
 */
package com.braverex.app.items.ctz;

import com.braverex.app.items.DevicePane;
import com.braverex.app.items.StateMonitor;
import com.braverex.extension.CountdownTimer;
import com.braverex.glui.FontManager;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLFont;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLText;
import com.braverex.glui.RecurrentTimer;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.ButtonItem;
import com.braverex.sync.interfaces.data.VirtualDevice;
import com.braverex.util.Xml;

import java.util.ArrayList;

public class CT3ZPane extends DevicePane {
	/**
	 * Registers 30 to 32 belong to buttons 1 to 3: a click writes 1 and the release writes 0.
	 */
	private static final int CT3Z_BUTTON_1_REGISTER = 30;
	private static final int CT3Z_BUTTON_2_REGISTER = 31;
	private static final int CT3Z_BUTTON_3_REGISTER = 32;

	/**
	 * State registers read by monitor1 to monitor3, one per LED.
	 */
	private static final int CT3Z_LED_1 = 26;
	private static final int CT3Z_LED_2 = 27;
	private static final int CT3Z_LED_3 = 28;

	private static final int BUTTON_SIZE = 110;

	// CountdownTimer dung khi can nhan lien tuc 1 button.
	// Neu khong nhan nua thi khong đem timer, value nua
	private CountdownTimer timer = null;
	/**
	 * Counted every frame in present; only its ticks trigger updateValue.
	 */
	private RecurrentTimer updateTimer = null;
	/**
	 * This is the register reset to 0 when the countdown ends. Only one release is pending at a
	 * time, so pressing another button first releases the pending register, then moves the
	 * release to that button's register.
	 */
	private int currentRegister = CT3Z_BUTTON_1_REGISTER;

	// Cac button
	private GLImage button1;
	private GLImage button2;
	private GLImage button3;

	// Moi button co the co LED kem theo
	private GLImage led1;
	private GLImage led2;
	private GLImage led3;

	// Bien dung cap nhat trang thai cua LED
	private StateMonitor monitor1;
	private StateMonitor monitor2;
	private StateMonitor monitor3;
	private GLText name1;
	private GLText name2;
	private GLText name3;
	private GLImage icon1;
	private GLImage icon2;
	private GLImage icon3;
	/**
	 * Empty when built from Xml, leaving the icons on buttonTexture and the names blank.
	 */
	private ArrayList<ButtonItem> buttonInfo = new ArrayList<ButtonItem>();
	private String nameRoom;

	public CT3ZPane(Xml xml) {
		super(xml);
		init();
		arrange();
	}

	public CT3ZPane(VirtualDevice virtualDevice, String currentRoomName) {
		super(virtualDevice);
		this.buttonInfo = virtualDevice.getButtonItems();
		nameRoom = currentRoomName;
		init();
		arrange();
	}

	@Override
	public void present(GLContext gc) {
		super.present(gc);
		// Nulling the timer before the write keeps the release from repeating on later frames.
		if (timer != null && timer.count(gc) == 0) {
			timer = null;
			ApplicationService.deviceService.setDeviceRegister(
					currentRegister, 0, deviceName);
		}
		updateTimer.Count(gc);
		if (updateTimer.Tick())
			updateValue();
	}

	private void init() {
		// Khoi tao bien
		if (!groundName.contains("ngang") && !groundName.contains("doc")) {
			ground.setSize(520, 500);
		}

		// Tao button va binding su kien
		button1 = new GLImage(buttonTexture);
		button1.setSize(BUTTON_SIZE, BUTTON_SIZE);
		button1.setOrigin(distanceX, distanceY, 0);
		add(button1);

		led1 = new GLImage(ledTexture);
		led1.setSize(BUTTON_SIZE / 2, BUTTON_SIZE / 2);
		led1.setOrigin(distanceX, distanceY, 0);
		ledContainer.add(led1);

		button1.registerClickEvent(new GLObject.GLAction() {
			@Override
			public void onAction(GLObject caller) {
				ApplicationService.vibrateSoundService.vibrate();
				// A repeat press on the same button skips the release, rewrites 1 and restarts the
				// countdown. Taps that keep coming keep the register at 1 until they stop for a
				// full countdown.
				if (timer != null && currentRegister != CT3Z_BUTTON_1_REGISTER)
					ApplicationService.deviceService.setDeviceRegister(currentRegister, 0, deviceName);
				ApplicationService.deviceService.setDeviceRegister(
						CT3Z_BUTTON_1_REGISTER, 1, deviceName);
				timer = new CountdownTimer(100);
				// Updated only after the check above, which still needs the previously pending
				// register.
				currentRegister = CT3Z_BUTTON_1_REGISTER;
			}
		});

		button2 = new GLImage(buttonTexture);
		button2.setSize(BUTTON_SIZE, BUTTON_SIZE);
		button2.setOrigin(distanceX, distanceY, 0);
		add(button2);

		led2 = new GLImage(ledTexture);
		led2.setSize(BUTTON_SIZE / 2, BUTTON_SIZE / 2);
		led2.setOrigin(distanceX, distanceY, 0);
		ledContainer.add(led2);

		button2.registerClickEvent(new GLObject.GLAction() {
			@Override
			public void onAction(GLObject caller) {
				ApplicationService.vibrateSoundService.vibrate();
				if (timer != null && currentRegister != CT3Z_BUTTON_2_REGISTER)
					ApplicationService.deviceService.setDeviceRegister(currentRegister, 0, deviceName);
				ApplicationService.deviceService.setDeviceRegister(
						CT3Z_BUTTON_2_REGISTER, 1, deviceName);
				timer = new CountdownTimer(100);
				currentRegister = CT3Z_BUTTON_2_REGISTER;
			}
		});

		button3 = new GLImage(buttonTexture);
		button3.setSize(BUTTON_SIZE, BUTTON_SIZE);
		button3.setOrigin(distanceX, distanceY, 0);
		add(button3);

		led3 = new GLImage(ledTexture);
		led3.setSize(BUTTON_SIZE / 2, BUTTON_SIZE / 2);
		led3.setOrigin(distanceX, distanceY, 0);
		ledContainer.add(led3);

		button3.registerClickEvent(new GLObject.GLAction() {
			@Override
			public void onAction(GLObject caller) {
				ApplicationService.vibrateSoundService.vibrate();
				if (timer != null && currentRegister != CT3Z_BUTTON_3_REGISTER)
					ApplicationService.deviceService.setDeviceRegister(currentRegister, 0, deviceName);
				ApplicationService.deviceService.setDeviceRegister(
						CT3Z_BUTTON_3_REGISTER, 1, deviceName);
				timer = new CountdownTimer(100);
				currentRegister = CT3Z_BUTTON_3_REGISTER;
			}
		});

		// Tao bien dung cap nhat trang thai cua cac LED
		monitor1 = new StateMonitor(deviceName, CT3Z_LED_1);
		monitor2 = new StateMonitor(deviceName, CT3Z_LED_2);
		monitor3 = new StateMonitor(deviceName, CT3Z_LED_3);
		updateTimer = new RecurrentTimer(150, 0);
		// Must run before arrange, which reads icon1 to icon3 and name1 to name3.
		createIconAndName();
	}

	private void arrange() {
		if (groundName.contains("ngang")) {
			arrangeHorizontal();
		} else if (groundName.contains("doc")) {
			arrangeVertical();
		} else {
			arrangeSquare();
		}
	}

	private void arrangeVertical() {

	}

	private void arrangeSquare() {
		// Buttons sit at fX + 87, 203 and 320, so they are 116 and then 117 units apart.
		button1.setLocation(fX + 87, fY + 189);
		// Half of (110 - 55) is 27.5, so x + 27 nearly centres the 55-wide LED. Its top sits half
		// a button height down.
		led1.setLocation(button1.getTranslation().x + 27, button1
				.getTranslation().y + BUTTON_SIZE / 2);

		// Buttons 2 and 3 reuse button1's y, and their LEDs reuse led1's y, so each row stays
		// level.
		button2.setLocation(fX + 203, button1.getTranslation().y);
		led2.setLocation(button2.getTranslation().x + 27, led1
				.getTranslation().y);

		button3.setLocation(fX + 320, button1.getTranslation().y);
		led3.setLocation(button3.getTranslation().x + 27, led1
				.getTranslation().y);

		setCenterIconAndTextSquare(button1, icon1, name1);
		setCenterIconAndTextSquare(button2, icon2, name2);
		setCenterIconAndTextSquare(button3, icon3, name3);

	}

	private void arrangeHorizontal() {
		// Spacing here is 178 and then 179 (167, 345, 524), and each LED top lines up with its
		// button top.
		button1.setLocation(fX + 167, fY + 195);
		led1.setLocation(button1.getTranslation().x + 27, button1
				.getTranslation().y);

		button2.setLocation(fX + 345, button1.getTranslation().y);
		led2.setLocation(button2.getTranslation().x + 27, led1
				.getTranslation().y);

		button3.setLocation(fX + 524, button1.getTranslation().y);
		led3.setLocation(button3.getTranslation().x + 27, led1
				.getTranslation().y);

		setCenterIconAndTextHorizontal(button1, icon1, name1);
		setCenterIconAndTextHorizontal(button2, icon2, name2);
		setCenterIconAndTextHorizontal(button3, icon3, name3);

	}

	// Ham duoc goi moi khi updateTimer tick, dung de cap nhat trang thai LED
	private void updateValue() {
		updateMonitor(monitor1, led1);
		updateMonitor(monitor2, led2);
		updateMonitor(monitor3, led3);
	}

	// Ham dung cap nhat trang thai cho LED
	private void updateMonitor(StateMonitor monitor, GLImage led) {
		// Any value above 0 lights yellow, otherwise white. Without an update the LED keeps its
		// last colour.
		if (monitor.updated()) {
			led.setColor(monitor.getValue() > 0 ? yellow : white);
		}
	}

	private void setCenterIconAndTextSquare(GLImage button, GLImage icon,
			GLText name) {
		// For a 110 button, the icon centre lands at x + 57, y + 50 and the label centre sits 116
		// below the button top.
		icon.setCenter(button.getTranslation().x + BUTTON_SIZE / 2 + 2,
				button.getTranslation().y + BUTTON_SIZE / 2 - 5);

		name.setOrigin(distanceX, distanceY, 0);
		name.setCenter(button.getTranslation().x + BUTTON_SIZE / 2, button
				.getTranslation().y + BUTTON_SIZE + 6);

	}

	private void setCenterIconAndTextHorizontal(GLImage button, GLImage icon,
			GLText name) {
		icon.setCenter(button.getTranslation().x + BUTTON_SIZE / 2 + 1, button
				.getTranslation().y + BUTTON_SIZE / 2);

		name.setOrigin(distanceX, distanceY, 0);
		// Uses button.getHeight() rather than BUTTON_SIZE to place the label 5 below the button's
		// bottom edge.
		name.setCenter(button.getTranslation().x + BUTTON_SIZE / 2, button
				.getTranslation().y
				+ button.getHeight() + 5);

	}

	private void createIconAndName() {
		// Tao icon button
		icon1 = new GLImage(buttonTexture);
		icon1.setSize(36, 36);
		icon1.setOrigin(distanceX, distanceY, 0);
		add(icon1);

		icon2 = new GLImage(buttonTexture);
		icon2.setSize(36, 36);
		icon2.setOrigin(distanceX, distanceY, 0);
		add(icon2);

		icon3 = new GLImage(buttonTexture);
		icon3.setSize(36, 36);
		icon3.setOrigin(distanceX, distanceY, 0);
		add(icon3);

		// All three labels share this one font object.
		GLFont nameFont = new GLFont(FontManager.textLightFont, 20);
		name1 = new GLText(nameFont, "");
		add(name1);
		name2 = new GLText(nameFont, "");
		add(name2);
		name3 = new GLText(nameFont, "");
		add(name3);
		for (int i = 0; i < buttonInfo.size(); i++) {
			ButtonItem buttonItem = buttonInfo.get(i);
			String icon = String.format("device/ctz/icon/%s.png",
					buttonItem.getIcon());
			// Ids outside 1 to 3 are ignored, and a repeated id overwrites the earlier entry's
			// icon and name.
			if (buttonItem.getId() == 1) {
				icon1.setTexture(TextureManager.loadTextureFromUI(icon));
				name1.setText(buttonItem.getName());
			} else if (buttonItem.getId() == 2) {
				icon2.setTexture(TextureManager.loadTextureFromUI(icon));
				name2.setText(buttonItem.getName());
			} else if (buttonItem.getId() == 3) {
				icon3.setTexture(TextureManager.loadTextureFromUI(icon));
				name3.setText(buttonItem.getName());
			}
		}

	}

}
