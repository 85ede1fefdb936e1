/*
 * Draws a one-button pane for a device and turns each click into a short pulse on one device
 * register. A click vibrates, writes 1 to the button register and starts a countdown. present,
 * called every frame, writes 0 back once that countdown reaches zero. The same frame loop paces a
 * RecurrentTimer that polls a StateMonitor and recolours the LED. init builds the widgets first,
 * then arrange positions them for the ground shape.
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

public class CT1ZPane extends DevicePane {
	/**
	 * Register set to 1 on click and back to 0 when the countdown ends; both writes target
	 * deviceName.
	 */
	private static final int CT1Z_BUTTON_REGISTER = 30;
	/**
	 * State register the StateMonitor reads to decide the LED colour.
	 */
	private static final int CT1Z_LED = 26;

	private static final int BUTTON_SIZE = 120;

	// CountdownTimer dung khi can nhan lien tuc 1 button.
	// Neu khong nhan nua thi khong đem timer, value nua
	private CountdownTimer timer = null;
	/**
	 * Paces LED polling: present counts it every frame and calls updateValue only on a tick.
	 */
	private RecurrentTimer updateTimer = null;
	// Cac button
	private GLImage button1;
	// Moi button co the co LED kem theo

	private GLImage led1;
	// Bien dung cap nhat trang thai cua LED
	private StateMonitor monitor1;
	private GLText name1;
	private GLImage icon1;
	/**
	 * The Xml constructor leaves this empty, so the icon then keeps buttonTexture and the name
	 * stays blank.
	 */
	private ArrayList<ButtonItem> buttonInfo = new ArrayList<ButtonItem>();
	private String nameRoom;

	public CT1ZPane(Xml xml) {
		super(xml);
		init();
		arrange();

	}

	public CT1ZPane(VirtualDevice virtualDevice, String currentRoomName) {
		super(virtualDevice);
		this.buttonInfo = virtualDevice.getButtonItems();
		nameRoom = currentRoomName;
		init();
		arrange();

	}

	@Override
	public void present(GLContext gc) {
		super.present(gc);
		// The timer is counted only while a press is pending. Nulling it before the write sends
		// the release once, not again on every later frame.
		if (timer != null && timer.count(gc) == 0) {
			timer = null;
			ApplicationService.deviceService.setDeviceRegister(
					CT1Z_BUTTON_REGISTER, 0, deviceName);
		}
		updateTimer.Count(gc);
		if (updateTimer.Tick())
			updateValue();
	}

	private void init() {
		// Only the square layout forces a 520 by 500 ground; grounds whose name contains "ngang"
		// or "doc" keep their own size.
		if (!groundName.contains("ngang") && !groundName.contains("doc")) {
			ground.setSize(520, 500);
		}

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
				ApplicationService.deviceService.setDeviceRegister(
						CT1Z_BUTTON_REGISTER, 1, deviceName);
				timer = new CountdownTimer(100);
			}
		});

		monitor1 = new StateMonitor(deviceName, CT1Z_LED);
		updateTimer = new RecurrentTimer(150, 0);
		// Must run before arrange, which positions icon1 and name1 and would fail on nulls
		// otherwise.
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

	private void arrangeSquare() {
		// On the 520 by 500 square ground this centres the button at fX + 260, fY + 245.
		button1.setCenter(fX + ground.getWidth() / 2, fY + ground.getHeight()
				/ 2 - 5);
		// With a 120 button and a 60 LED, x + 30 centres the LED horizontally: (120 - 60) / 2 =
		// 30.
		led1.setLocation(button1.getTranslation().x + 30, button1
				.getTranslation().y + 60);

		setCenterIconAndTextSquare(button1, icon1, name1);

	}

	private void arrangeVertical() {

	}

	private void arrangeHorizontal() {

		button1.setCenter(fX + ground.getWidth() / 2, fY + ground.getHeight()
				/ 2);
		led1.setLocation(button1.getTranslation().x + 30, button1
				.getTranslation().y);
		setCenterIconAndTextHorizontal(button1, icon1, name1);
	}

	private void setCenterIconAndTextSquare(GLImage button, GLImage icon,
			GLText name) {
		icon.setCenter(button.getTranslation().x + BUTTON_SIZE / 2,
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
		name.setCenter(button.getTranslation().x + BUTTON_SIZE / 2, button
				.getTranslation().y
				+ button.getHeight() + 5);

	}

	private void updateValue() {
		updateMonitor(monitor1, led1);
	}

	private void updateMonitor(StateMonitor monitor, GLImage led) {
		// The colour changes only when the monitor reports an update; otherwise the LED keeps its
		// last colour. A value above 0 shows yellow, 0 or below shows white.
		if (monitor.updated()) {
			led.setColor(monitor.getValue() > 0 ? yellow : white);
		}
	}

	private void createIconAndName() {
		// Tao icon button
		icon1 = new GLImage(buttonTexture);
		icon1.setSize(40, 40);
		icon1.setOrigin(distanceX, distanceY, 0);

		add(icon1);

		GLFont nameFont = new GLFont(FontManager.textLightFont, 20);
		name1 = new GLText(nameFont, "");
		add(name1);
		for (int i = 0; i < buttonInfo.size(); i++) {
			ButtonItem buttonItem = buttonInfo.get(i);
			String icon = String.format("device/ctz/icon/%s.png",
					buttonItem.getIcon());
			// Only entries with id 1 are used, and if several carry id 1 the last one wins.
			if (buttonItem.getId() == 1) {
				icon1.setTexture(TextureManager.loadTextureFromUI(icon));
				name1.setText(buttonItem.getName());
			}
		}
	}

}
