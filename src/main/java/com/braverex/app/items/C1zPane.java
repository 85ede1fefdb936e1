/*
 * Adds two push buttons and two LEDs to a DevicePane. A click writes 1 to that button's register
 * and starts a CountdownTimer; present writes 0 to the same register when the countdown reaches 0,
 * which makes the press momentary. A click on the other button during a countdown releases the
 * first register early. LED colours follow two StateMonitors on separate registers: yellow for
 * values above 0, white otherwise. The layout is chosen from groundName, and icons and captions
 * come from the virtual device's ButtonItem list.
 */
package com.braverex.app.items;

import com.braverex.extension.CountdownTimer;
import com.braverex.glui.FontManager;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLFont;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLText;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.ButtonItem;
import com.braverex.sync.interfaces.data.VirtualDevice;
import com.braverex.util.Xml;

import java.util.ArrayList;

public class C1zPane extends DevicePane {

	private static final int BUTTON_SIZE = 110;
	private static final int CTZ_BUTTON_1_REGISTER = 30;
	private static final int CTZ_BUTTON_2_REGISTER = 31;

	/**
	 * Registers read by the LED monitors, kept apart from the button registers that are written.
	 */
	private static final int CTZ_LED_1 = 26;
	private static final int CTZ_LED_2 = 27;

	/**
	 * Non-null while a press is held; currentRegister names the register that will be reset to 0
	 * when the countdown ends.
	 */
	private CountdownTimer timer = null;
	private int currentRegister = CTZ_BUTTON_1_REGISTER;

	private GLImage button1;
	private GLImage button2;
	private GLImage led1;
	private GLImage led2;

	private GLImage icon1;
	private GLImage icon2;
	private GLText name1;
	private GLText name2;
	private ArrayList<ButtonItem> buttonInfo;
	private String nameRoom;

	private StateMonitor monitor1;
	private StateMonitor monitor2;

	/**
	 * When built from XML, buttonInfo stays null, so the icons keep the button texture and the
	 * captions stay empty.
	 */
	public C1zPane(Xml xml) {
		super(xml);
		init();
		arrange();
	}

	public C1zPane(VirtualDevice virtualDevice, String nameRoom) {
		super(virtualDevice);
		buttonInfo = virtualDevice.getButtonItems();
		this.nameRoom = nameRoom;
		init();
		arrange();
	}

	@Override
	public void present(GLContext context) {
		super.present(context);
		// Release the pressed button register once the countdown has elapsed
		if (timer != null) {
			// Clearing timer means the release is written only once per press.
			if (timer.count(context) == 0) {
				timer = null;
				ApplicationService.deviceService.setDeviceRegister(currentRegister, 0, deviceName);
			}
		}
		updateValue();
	}

	private void updateValue() {
		updateMonitor(monitor1, led1);
		updateMonitor(monitor2, led2);
	}

	/**
	 * Recolours only when the monitor reports a change; e.g. a value of 2 gives yellow and 0 gives
	 * white.
	 */
	private void updateMonitor(StateMonitor monitor, GLImage led) {
		if (monitor.updated())
			led.setColor(monitor.getValue() > 0 ? yellow : white);
	}

	private void init() {
		// With neither layout keyword, the square layout widens ground to 350+110+60 = 520 and
		// makes it 500 high.
		if (!groundName.contains("ngang") && !groundName.contains("doc")) {
			ground.setSize(350 + BUTTON_SIZE + 60, 500);
		}

		button1 = new GLImage(buttonTexture);
		button1.setSize(BUTTON_SIZE, BUTTON_SIZE);
		button1.setOrigin(distanceX, distanceY, 0);
		add(button1);

		led1 = new GLImage(ledTexture);
		led1.setColor(white);
		led1.setSize(55, 55);
		led1.setOrigin(distanceX, distanceY, 0);
		ledContainer.add(led1);

		button1.registerClickEvent(new GLAction() {
			@Override
			public void onAction(GLObject object) {
				ApplicationService.vibrateSoundService.vibrate();
				ApplicationService.deviceService.setDeviceRegister(CTZ_BUTTON_1_REGISTER, 1, deviceName);
				// A second click on the same button rewrites 1 and restarts the countdown without
				// any release. A click here while the other button's countdown runs sets that
				// register to 0 first.
				if (timer != null && currentRegister != CTZ_BUTTON_1_REGISTER)
					ApplicationService.deviceService.setDeviceRegister(currentRegister, 0, deviceName);
				timer = new CountdownTimer(100);
				currentRegister = CTZ_BUTTON_1_REGISTER;
			}
		});

		button2 = new GLImage(buttonTexture);
		button2.setSize(BUTTON_SIZE, BUTTON_SIZE);
		button2.setOrigin(distanceX, distanceY, 0);
		add(button2);

		led2 = new GLImage(ledTexture);
		led2.setSize(55, 55);
		led2.setOrigin(distanceX, distanceY, 0);
		ledContainer.add(led2);

		button2.registerClickEvent(new GLAction() {
			@Override
			public void onAction(GLObject object) {
				ApplicationService.vibrateSoundService.vibrate();
				ApplicationService.deviceService.setDeviceRegister(CTZ_BUTTON_2_REGISTER, 1, deviceName);
				if (timer != null && currentRegister != CTZ_BUTTON_2_REGISTER)
					ApplicationService.deviceService.setDeviceRegister(currentRegister, 0, deviceName);
				timer = new CountdownTimer(100);
				currentRegister = CTZ_BUTTON_2_REGISTER;
			}
		});

		monitor1 = new StateMonitor(deviceName, CTZ_LED_1);
		monitor2 = new StateMonitor(deviceName, CTZ_LED_2);
		createIconAndName();
	}

	private void arrange() {
		// Substrings are checked in this order, so a name containing both keywords gets the
		// horizontal layout.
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
		// Buttons sit 198 apart on one row (fX+105 and fX+303); each LED is offset 27 right and 82
		// down from its button.
		button1.setLocation(fX + 105, fY + 200);
		led1.setLocation(button1.getTranslation().x + 27, button1.getTranslation().y + 82);

		button2.setLocation(fX + 303, button1.getTranslation().y);
		led2.setLocation(button2.getTranslation().x + 27, led1.getTranslation().y);

		setCenterIconAndTextSquare(button1, icon1, name1);
		setCenterIconAndTextSquare(button2, icon2, name2);
	}

	private void arrangeHorizontal() {
		// Buttons sit at fX+217 and fX+472, 255 apart; each LED shares its button's top edge,
		// offset 27 to the right.
		button1.setLocation(fX + 217, fY + 195);
		led1.setLocation(button1.getTranslation().x + 27, button1.getTranslation().y);

		button2.setLocation(fX + 472, button1.getTranslation().y);
		led2.setLocation(button2.getTranslation().x + 27, led1.getTranslation().y);

		setCenterIconAndTextHorizontal(button1, icon1, name1);
		setCenterIconAndTextHorizontal(button2, icon2, name2);
	}

	private void setCenterIconAndTextSquare(GLImage button, GLImage icon, GLText name) {
		// 110 / 2 is the integer 55, half of BUTTON_SIZE, so centerX is the button's middle. The
		// icon sits 1 right of and 5 above the button centre, and the caption 6 below the button's
		// bottom.
		float centerX = button.getTranslation().x + 110 / 2;
		icon.setCenter(centerX + 1, button.getTranslation().y + 110 / 2 - 5);
		name.setOrigin(distanceX, distanceY, 0);
		name.setCenter(centerX, button.getTranslation().y + 110 + 6);
	}

	private void setCenterIconAndTextHorizontal(GLImage button, GLImage icon, GLText name) {
		// The icon sits 2 right of the button centre; the caption goes 5 below the bottom, using
		// the button's actual height.
		float centerX = button.getTranslation().x + 110 / 2;
		icon.setCenter(centerX + 2, button.getTranslation().y + 110 / 2);
		name.setOrigin(distanceX, distanceY, 0);
		name.setCenter(centerX, button.getTranslation().y + button.getHeight() + 5);
	}

	/**
	 * Icons start with the button texture and captions start empty; without button info they stay
	 * that way.
	 */
	private void createIconAndName() {
		int iconSize = 36;
		icon1 = new GLImage(buttonTexture);
		icon1.setSize(iconSize, iconSize);
		icon1.setOrigin(distanceX, distanceY, 0);
		add(icon1);

		icon2 = new GLImage(buttonTexture);
		icon2.setSize(iconSize, iconSize);
		icon2.setOrigin(distanceX, distanceY, 0);
		add(icon2);

		GLFont nameFont = new GLFont(FontManager.textLightFont, 20);
		name1 = new GLText(nameFont, "");
		name2 = new GLText(nameFont, "");
		add(name1);
		add(name2);

		if (buttonInfo == null) {
			return;
		}
		// Only items with id 1 or 2 are applied, and a repeated id lets the later item win. The
		// icon is loaded from device/ctz/icon/<icon>.png.
		for (int index = 0; index < buttonInfo.size(); index++) {
			ButtonItem button = buttonInfo.get(index);
			String iconPath = String.format("device/ctz/icon/%s.png", button.getIcon());
			if (button.getId() == 1) {
				icon1.setTexture(TextureManager.loadTextureFromUI(iconPath));
				name1.setText(button.getName());
			} else if (button.getId() == 2) {
				icon2.setTexture(TextureManager.loadTextureFromUI(iconPath));
				name2.setText(button.getName());
			}
		}
	}
}
