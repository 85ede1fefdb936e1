/*
 * Lays 19 touch areas, drawn with one shared empty texture, over a panel and turns presses into
 * writes to the device's touch register. Buttons are added to one container in a fixed order, and
 * the pressed button's position in that container indexes touchCode to find the code to write. A
 * press start writes the button's code and an end or cancel writes 0. Each start also posts a
 * TOUCH_START message from this container.
 */
package com.braverex.app.items.CC6;

import com.braverex.glui.GLButton;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLTexture;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;

import java.util.ArrayList;

public class CC6Button extends GLContainer {
	/**
	 * Codes are in the same order in which the constructor adds buttons to buttonContainer.
	 * Inserting or reordering a button without changing this list sends the wrong code.
	 */
	private ArrayList<Integer> touchCode = new ArrayList<Integer>();

	private GLContainer buttonContainer;

	private String deviceName;

	public CC6Button(String dev, float x, float y) {
		int code[] = { CC6_BUTTON_1_TOUCH, CC6_BUTTON_2_TOUCH,
				CC6_BUTTON_3_TOUCH, CC6_BUTTON_4_TOUCH, CC6_BUTTON_5_TOUCH,
				CC6_BUTTON_6_TOUCH, CC6_BUTTON_7_TOUCH, CC6_BUTTON_8_TOUCH,
				CC6_BUTTON_9_TOUCH, CC6_BUTTON_10_TOUCH, CC6_BUTTON_11_TOUCH,
				CC6_BUTTON_12_TOUCH, CC6_DECREASE_BUTTON_TOUCH,
				CC6_INCREASE_BUTTON_TOUCH, CC6_AIR_BUTTON_1_TOUCH,
				CC6_AIR_BUTTON_2_TOUCH, CC6_AIR_BUTTON_3_TOUCH,
				CC6_AIR_BUTTON_4_TOUCH, CC6_AIR_BUTTON_5_TOUCH };
		// Copies all 19 codes, one per button created below.
		for (int i = 0; i < 19; i++) {
			touchCode.add(code[i]);
		}
		deviceName = dev;

		buttonContainer = new GLContainer();
		add(buttonContainer);

		GLTexture empty = TextureManager.loadTextureFromUI("main/empty.png");
		// The first eight buttons form two columns of four. The first column runs down from y 112
		// in steps of 111 (112, 223, 334, 445); after the fourth button, x and y reset for the
		// second column.
		float xPos = 94 + 14;
		float yPos = 112;
		for (int i = 0; i < 8; i++) {
			GLImage btn;
			btn = new GLButton(empty, empty);
			btn.setSize(80, 80);
			btn.setLocation(xPos + x, yPos + y);
			buttonContainer.add(btn);

			yPos += 111;
			if (i == 3) {
				xPos = 764;
				yPos = 112;
			}
		}

		// Indices 8 to 11 form a row sending the button 9 to 12 codes; for example, index 8 at x
		// 285 sends 0x0B.
		xPos = 265 + 20;
		yPos = 475;
		for (int i = 0; i < 4; i++) {
			GLImage btn;
			btn = new GLButton(empty, empty);
			btn.setSize(80, 70);
			btn.setLocation(xPos + x, yPos + y);
			buttonContainer.add(btn);
			xPos += 100;
		}

		GLImage btn;
		// Index 12 sends the decrease code, and the next button, index 13 at x 615, sends the
		// increase code.
		btn = new GLButton(empty, empty);
		btn.setSize(70, 70);
		btn.setLocation(265 + x, 415 + y);
		buttonContainer.add(btn);

		btn = new GLButton(empty, empty);
		btn.setSize(70, 70);
		btn.setLocation(615 + x, 415 + y);
		buttonContainer.add(btn);

		// Indices 14 to 18 send the five air codes 15 to 19 and are spaced 88 apart.
		xPos = 265;
		for (int i = 0; i < 5; i++) {
			btn = new GLButton(empty, empty);
			btn.setSize(70, 70);
			btn.setLocation(xPos + x, 350 + y);
			buttonContainer.add(btn);
			xPos += 88;
		}
	}

	@Override
	public boolean processMessage(GLMessage msg) {
		// Start of a touch: vibrate, then find the sender by identity in buttonContainer and write
		// its code. A sender not in the container writes nothing but still posts TOUCH_START.
		if (msg.message.equals("BUTTON_START")) {
			ApplicationService.vibrateSoundService.vibrate();
			for (int i = 0; i < buttonContainer.getCount(); i++) {
				if (buttonContainer.getAt(i) == (GLImage) msg.sender) {
					int value = touchCode.get(i);
					ApplicationService.deviceService.setDeviceRegister(TOUCH_REGISTER,
								value, deviceName);
					break;
				}
			}
			enqueueMessage(new GLMessage(this, "TOUCH_START"));
			return true;
		} else if (msg.message.equals("BUTTON_END")
				|| msg.message.equals("BUTTON_CANCEL")) {
			ApplicationService.deviceService.setDeviceRegister(TOUCH_REGISTER, 0,
					deviceName);
			return true;
		} else if (msg.message.equals("BUTTON_PRESS")) {
			ApplicationService.deviceService.setDeviceRegister(TOUCH_REGISTER, 0,
					deviceName);
			enqueueMessage(new GLMessage(this, "TOUCH_START"));
		} else {
			super.processMessage(msg);
		}
		// Every branch reports the message as handled, including messages passed to the
		// superclass.
		return true;
	}

	private void OnCC6ButtonClick(GLObject sender) {
		ApplicationService.vibrateSoundService.vibrate();
		for (int i = 0; i < buttonContainer.getCount(); i++) {
			if (buttonContainer.getAt(i) == sender) {
				int value = touchCode.get(i);
				ApplicationService.deviceService.setDeviceRegister(TOUCH_REGISTER, value,
						deviceName);
				enqueueMessage(new GLMessage(this, "TOUCH_END"));
				break;
			}
		}
	}

	// define device register
	public static final int TOUCH_REGISTER = 0x30;

	// define button code
	private static final int CC6_BUTTON_11_TOUCH = 0x0D;
	private static final int CC6_BUTTON_12_TOUCH = 0x0E;
	private static final int CC6_INCREASE_BUTTON_TOUCH = 0x08;
	private static final int CC6_DECREASE_BUTTON_TOUCH = 0x07;
	private static final int CC6_BUTTON_4_TOUCH = 0x09;
	private static final int CC6_BUTTON_5_TOUCH = 0x03;
	private static final int CC6_BUTTON_8_TOUCH = 0x0A;
	private static final int CC6_BUTTON_9_TOUCH = 0x0B;
	private static final int CC6_BUTTON_10_TOUCH = 0x0C;
	private static final int CC6_BUTTON_1_TOUCH = 0x01;
	private static final int CC6_BUTTON_2_TOUCH = 0x02;
	private static final int CC6_BUTTON_3_TOUCH = 0x05;
	private static final int CC6_BUTTON_6_TOUCH = 0x04;
	private static final int CC6_BUTTON_7_TOUCH = 0x06;

	private static final int CC6_AIR_BUTTON_1_TOUCH = 15;
	private static final int CC6_AIR_BUTTON_2_TOUCH = 16;
	private static final int CC6_AIR_BUTTON_3_TOUCH = 17;
	private static final int CC6_AIR_BUTTON_4_TOUCH = 18;
	private static final int CC6_AIR_BUTTON_5_TOUCH = 19;
}
