/*
 * Draws a room's indoor temperature and humidity as text near the top-right of the GL scene. The
 * constructor builds StateMonitor objects from the room's Temperature and Humidity data. Every
 * present call refreshes the texts, preferring those monitors and falling back to
 * ApplicationService.homeService.information when a monitor is missing. Layout runs once, on the
 * first present, when the screen size is known. Outdoor values are read from shared preferences by
 * showRoomEnviromment, which stores the default the first time it is used.
 */
package com.braverex.device;

import com.braverex.app.items.StateMonitor;
import com.braverex.glui.FontManager;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLFont;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLText;
import com.braverex.glui.GLTexture;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.Humidity;
import com.braverex.sync.interfaces.data.RoomItem;
import com.braverex.sync.interfaces.data.Temperature;
import com.braverex.util.Xml;

import java.util.Locale;

public class RoomEnvironment extends GLContainer {
	public static final int ROOM_ENVR_MARGIN = 195;
	private static final int COMFORT_HUMI_ABOVE = 70;
	private static final int COMFORT_HUMI_BELOW = 40;
	private GLImage bar;

	private GLImage line1;
	private GLText outdoorTemp;
	private GLImage cloudIcon;
	private GLText outdoorHumi;
	private GLImage outdoorHumiIcon;

	private GLImage line2;
	private GLText indoorTemp;
	private GLImage houseIcon;
	private GLText indoorHumi;
	private GLImage indoorHumiIcon;

	/**
	 * Null when the room has no temperature data, in which case updateIndoorEnvironment reads the
	 * temperature text from homeService instead; the integer and fractional monitors are used
	 * together, so both must be set.
	 */
	private StateMonitor tempIntegerMonitor = null;
	private StateMonitor tempFractionalMonitor = null;
	private StateMonitor humidityMonitor = null;

	private String lastOutdoorTemp = "";
	private String lastOutdoorHumi = "";

	private boolean arranged = false;

	public RoomEnvironment(RoomItem item) {
		createMonitor(item);

		// top bar
		bar = new GLImage(TextureManager.loadTextureFromUI("device/context_bar.png"));

		// outdoor left item
		line1 = new GLImage(TextureManager.loadTextureFromUI("scene/horizontal_line.png"));

		cloudIcon = new GLImage(TextureManager.loadTextureFromUI("device/environment/cloud.png"));

		outdoorHumiIcon = new GLImage(TextureManager.loadTextureFromUI("device/environment/humi_icon.png"));

		// indoor right item
		line2 = new GLImage(TextureManager.loadTextureFromUI("scene/horizontal_line.png"));

		houseIcon = new GLImage(TextureManager.loadTextureFromUI("device/environment/house.png"));

		indoorHumiIcon = new GLImage(TextureManager.loadTextureFromUI("device/environment/humi_icon.png"));

		GLFont textFont = new GLFont(FontManager.textLightFont, 18.0f);
		outdoorTemp = new GLText(textFont, "--");

		outdoorHumi = new GLText(textFont, "--");

		// The indoor texts start hidden with placeholder content and become visible only once a
		// monitor update or a non-null fallback string arrives.
		indoorTemp = new GLText(textFont, "26,8°C");
		indoorTemp.setVisible(false);
		add(indoorTemp);

		indoorHumi = new GLText(textFont, "88%");
		indoorHumi.setVisible(false);
		add(indoorHumi);

	}

	@Override
	public void present(GLContext glContext) {
		super.present(glContext);
		// The GLContext size is only available here, so arrange runs on the first present only,
		// and later size changes do not lay the texts out again.
		if (!arranged) {
			arranged = true;
			arrange(glContext);
		}

		// Indoor values are polled on every present; with monitors, the texts are rebuilt only
		// when updated() returns true.
		updateIndoorEnvironment();
	}

	/**
	 * show Environment
	 */
	public void showRoomEnviromment() {
		String temp_default = "26,8°C";
		String humi_default = "86%";

		// Each value comes from preferences with its matching default, so when nothing is saved
		// the texts show 26,8°C and 86%.
		String outdoorTempSS = getSavedInfo("lastOutdoorTemp", temp_default);
		outdoorTemp.setText(outdoorTempSS);
		String outdoorHumiSS = getSavedInfo("lastOutdoorHumi", humi_default);
		outdoorHumi.setText(outdoorHumiSS);
	}

	/**
	 * Get a saved value, storing the default when nothing else is saved.
	 * 
	 * @param key
	 *            preference key
	 * @param value
	 *            default value
	 * @return saved value
	 */
	private String getSavedInfo(String key, String value) {
		// When nothing is saved, getString returns the default, which then matches and is written
		// back with commit(), a synchronous write; a stored value equal to the default when case
		// is ignored also returns the default.
		String tmp = ApplicationService.preferences.getString(key, value);
		if (tmp.equalsIgnoreCase(value)) {
			ApplicationService.editor.putString(key, value);
			ApplicationService.editor.commit();
			return value;
		} else {
			return tmp;
		}
	}

	/**
	 * update OutdoorEnvironment
	 */
	private void updateOutdoorEnvironment() {

		String knownOutTemp = ApplicationService.homeService.information.getOutdoorTemp();
		if ("".equalsIgnoreCase(knownOutTemp) || "--".equalsIgnoreCase(knownOutTemp)) {

		} else {
			if (!lastOutdoorTemp.equalsIgnoreCase(knownOutTemp)) {

				lastOutdoorTemp = knownOutTemp;
				outdoorTemp.setText(knownOutTemp);
			}

		}

		String knownOutHumi = ApplicationService.homeService.information.getOutdoorHumi();
		if ("".equalsIgnoreCase(knownOutHumi) || "--".equalsIgnoreCase(knownOutHumi)) {

		} else {

			if (!lastOutdoorHumi.equalsIgnoreCase(knownOutHumi)) {
				lastOutdoorHumi = knownOutHumi;
				outdoorHumi.setText(knownOutHumi);
				outdoorHumiIcon.setTexture(getTextureFromHumidity(getHumidity(knownOutHumi)));
			}

		}
	}

	/**
	 * update Indoor Environment
	 */
	private void updateIndoorEnvironment() {

		// temperature
		if (tempIntegerMonitor == null || tempFractionalMonitor == null) {
			// Without both temperature monitors, the text comes straight from homeService, and a
			// null string leaves the previous text and visibility untouched.
			String indoorTempSS = ApplicationService.homeService.information.getIndoorTemp();
			if (indoorTempSS == null) {
				// do nothing
			} else {
				indoorTemp.setText(indoorTempSS);
				indoorTemp.setVisible(true);
			}
		} else {
			if (tempIntegerMonitor.updated() || tempFractionalMonitor.updated()) {
				// Joins the two monitor values with a comma under Locale.US: integer 26 and
				// fractional 8 give 26,8°C, and no zero padding is applied, so a fractional 5
				// gives 26,5°C.
				String temp = String.format(Locale.US, "%d,%d°C",
						tempIntegerMonitor.getValue(), tempFractionalMonitor
								.getValue());
				indoorTemp.setText(temp);
				indoorTemp.setVisible(true);
			}
		}

		// humidity
		if (humidityMonitor == null) {
			String indoorHumiSS = ApplicationService.homeService.information.getIndoorHumi();
			if (indoorHumiSS == null) {
				// do nothing
			} else {
				indoorHumi.setText(indoorHumiSS);
				indoorHumi.setVisible(true);
			}
		} else {
			if (humidityMonitor.updated()) {
				// %% yields a literal percent sign, so a monitor value of 55 shows as 55%; unlike
				// the temperature, this uses the device's default locale.
				String humi = String.format(Locale.getDefault(), "%d%%",
						humidityMonitor.getValue());
				indoorHumi.setText(humi);
				indoorHumi.setVisible(true);
			}
		}
	}

	/**
	 * Get texture of humidity
	 * 
	 * @param humi
	 *            humidity in percent
	 * @return texture showing the comfort level
	 */
	private GLTexture getTextureFromHumidity(int humi) {
		if (humi < COMFORT_HUMI_BELOW) {
			return TextureManager.loadTextureFromUI("device/environment/discomfort.png");
		} else if (humi > COMFORT_HUMI_ABOVE) {
			return TextureManager.loadTextureFromUI("device/environment/midcomfort.png");
		} else {

		}

		return TextureManager.loadTextureFromUI("device/environment/comfort.png");
	}

	/**
	 * Get Humidity from String value
	 * 
	 * @param humidity
	 *            input String value
	 * @return humidity without the trailing character, or 0
	 */
	private int getHumidity(String humidity) {

		int result = 0;

		if (humidity.length() == 4) {

			result = Integer.parseInt(humidity.substring(0, 3));
		} else if (humidity.length() == 3) {
			result = Integer.parseInt(humidity.substring(0, 2));
		} else if (humidity.length() == 2) {
			result = Integer.parseInt(humidity.substring(0, 1));
		} else {

		}

		return result;

	}

	/**
	 * Arrange
	 * 
	 * @param glContext
	 *            data of size screen
	 */
	private void arrange(GLContext glContext) {
		// Places the temperature 150 pixels left of the right edge at its own height plus 10 from
		// the top, with the humidity text one pixel below it.
		indoorTemp.setLocation(glContext.width-150, indoorTemp.getHeight()+10);
		indoorHumi.setLocation(indoorTemp.getTranslation().x, indoorTemp.getTranslation().y + indoorTemp.getHeight()+1);

	}

	/**
	 * create Monitor
	 * 
	 * @param device
	 *            XML
	 */
	private void createMonitor(Xml device) {
		Xml xml = device.getChild("temperature");
		if (xml != null) {
			String adr = xml.getAttrib("device");
			String id = xml.getAttrib("register");
			if (adr != null && id != null) {
				tempIntegerMonitor = new StateMonitor(adr, Integer.parseInt(id));
			}
			String idFractional = xml.getAttrib("adjust");
			if (adr != null && idFractional != null) {
				tempFractionalMonitor = new StateMonitor(adr, Integer.parseInt(idFractional));
			}

			xml = xml.getNext("humidity");
		}
		if (xml != null) {
			String adr = xml.getAttrib("device");
			String id = xml.getAttrib("register");
			if (adr != null && id != null) {
				humidityMonitor = new StateMonitor(adr, Integer.parseInt(id));
			}
		}
	}

	/**
	 * create Monitor
	 * 
	 * @param item
	 *            is RoomItem item
	 */
	private void createMonitor(RoomItem item) {
		Temperature tem = item.getTemperature();

		if (tem != null) {
			// Both temperature monitors read the same device: the register value is printed before
			// the comma and the adjust value after it.
			tempIntegerMonitor = new StateMonitor(tem.getDevice(), tem.getRegister());
			tempFractionalMonitor = new StateMonitor(tem.getDevice(), tem.getAdjust());
		}

		Humidity humid = item.getHumidity();
		if (humid != null) {
			// Humidity is set up independently, so a room may have a humidity monitor without
			// temperature monitors, or the reverse.
			humidityMonitor = new StateMonitor(humid.getDevice(), humid.getRegister());
		}

	}

}
