/*
 * Shows indoor and outdoor humidity and temperature, read from four device registers, as plain
 * numbers in four text fields. The fields start as "--" and are checked only when updateTimer
 * ticks in present(), not on every frame. A reading equal to ERROR_CODE is skipped, leaving the
 * previous number or "--" on screen.
 */
package com.braverex.app.items.CC6;

import com.braverex.app.items.StateMonitor;
import com.braverex.glui.FontManager;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLFont;
import com.braverex.glui.GLText;
import com.braverex.glui.RecurrentTimer;

public class CC6Environment extends GLContainer {
	private static final int ERROR_CODE = 101;

	private static final int INDOOR_HUMI_REGISTER = 0x44;
	private static final int INDOOR_TEMP_REGISTER = 0x45;
	private static final int OUTDOOR_HUMI_REGISTER = 0x46;
	private static final int OUTDOOR_TEMP_REGISTER = 0x47;

	private GLText indoorHumiText;
	private StateMonitor indoorHumiMonitor;

	private GLText indoorTempText;
	private StateMonitor indoorTempMonitor;

	private GLText outdoorHumiText;
	private StateMonitor outdoorHumiMonitor;

	private GLText outdoorTempText;
	private StateMonitor outdoorTempMonitor;
	private RecurrentTimer updateTimer;

	public CC6Environment(String dev, float x, float y) {
		indoorHumiMonitor = new StateMonitor(dev, INDOOR_HUMI_REGISTER);
		indoorTempMonitor = new StateMonitor(dev, INDOOR_TEMP_REGISTER);
		outdoorHumiMonitor = new StateMonitor(dev, OUTDOOR_HUMI_REGISTER);
		outdoorTempMonitor = new StateMonitor(dev, OUTDOOR_TEMP_REGISTER);
		// Monitors are polled only when this timer ticks.
		updateTimer = new RecurrentTimer(1500, 0);
		GLFont digital = new GLFont(FontManager.digitalFont, 40);
		indoorHumiText = new GLText(digital, "88%");
		indoorHumiText.setLocation(856 - 366 + x, 272 + y);
		indoorHumiText.setColor(0, 0, 0);
		add(indoorHumiText);
		// The sample strings are overwritten with "--" at the end of the constructor, before the
		// first frame.
		indoorTempText = new GLText(digital, "88°C");
		// The layout is a 2x2 grid anchored on indoorHumiText: temperature rows sit 58 below the
		// humidity row, and outdoor columns sit 85 to the right.
		indoorTempText.setLocation(indoorHumiText.getTranslation().x, indoorHumiText
				.getTranslation().y + 58);
		indoorTempText.setColor(0, 0, 0);
		add(indoorTempText);
		outdoorHumiText = new GLText(digital, "88%");
		outdoorHumiText.setLocation(indoorHumiText.getTranslation().x + 85,
				indoorHumiText.getTranslation().y);
		outdoorHumiText.setColor(0, 0, 0);
		add(outdoorHumiText);
		outdoorTempText = new GLText(digital, "86°C");
		outdoorTempText.setLocation(outdoorHumiText.getTranslation().x,
				indoorTempText.getTranslation().y);
		outdoorTempText.setColor(0, 0, 0);
		add(outdoorTempText);

		indoorHumiText.setText("--");
		indoorTempText.setText("--");
		outdoorHumiText.setText("--");
		outdoorTempText.setText("--");
	}

	public void present(GLContext gx) {
		super.present(gx);
		updateTimer.Count(gx);
		if (updateTimer.Tick()) {
			updateIndoor();
			updateOutdoor();
		}
	}

	private void updateIndoor() {
		// Both conditions must hold. A reading equal to ERROR_CODE keeps the old text, and the
		// number is shown without a unit sign even though the sample text had one.
		if (indoorHumiMonitor.updated()
				&& indoorHumiMonitor.getValue() != ERROR_CODE) {
			indoorHumiText.setText(String.format("%d", indoorHumiMonitor
					.getValue()));
		}
		if (indoorTempMonitor.updated()
				&& indoorTempMonitor.getValue() != ERROR_CODE) {
			indoorTempText.setText(String.format("%d", indoorTempMonitor
					.getValue()));
		}
	}

	private void updateOutdoor() {
		// Same rule as updateIndoor, applied to the outdoor pair.
		if (outdoorHumiMonitor.updated()
				&& outdoorHumiMonitor.getValue() != ERROR_CODE) {
			outdoorHumiText.setText(String.format("%d", outdoorHumiMonitor
					.getValue()));
		}
		if (outdoorTempMonitor.updated()
				&& outdoorTempMonitor.getValue() != ERROR_CODE) {
			outdoorTempText.setText(String.format("%d", outdoorTempMonitor
					.getValue()));
		}
	}
}
