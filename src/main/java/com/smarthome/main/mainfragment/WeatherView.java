/*
 * Shows outdoor weather (location, icon, temperature, humidity) and indoor temperature and
 * humidity for the active room, inside the inflated main_weather_desktop layout returned by
 * getView(). At construction it restores the last shown values from
 * ApplicationService.preferences, so the screen is filled before live data arrives. Callers then
 * poll: updateRoom swaps the room's StateMonitors when ApplicationService.activeRoom changes,
 * updateIndoorEnvironment redraws indoor values whose monitors report updated(), and
 * updateOutdoorEnvironment copies strings from homeService.information. Changed values are written
 * back under the keys initView reads, and indoor updates do nothing until updateRoom has loaded
 * monitors.
 */
package com.smarthome.main.mainfragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.app.items.StateMonitor;
import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.weather.AreaMonitor;
import com.braverex.weather.EnvironmentMonitor;
import com.smarthome.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Class xử lý hiển thị thời tiết
 */
public class WeatherView extends View {
	/**
	 * Joins the integer and fractional parts with a comma, so 28 and 4 give "28,4°C".
	 */
	public static final String FORMAT_TEMPERATURE = "%d,%d°C";
	/**
	 * The %% is a literal percent sign, so 65 gives "65%".
	 */
	public static final String FORMAT_HUMIDITY = "%d%%";
	/**
	 * The path is relative to the assets folder, and %s is a file name with its extension, such as
	 * "na.png".
	 */
	public static final String FORMAT_PATH_WEATHER_ICON = "ui/weather/weather/%s";

	// Room Monitor.
	private AreaMonitor areaMonitor;
	/**
	 * These stay null until getMonitor finds an area for the active room, and the indoor update
	 * skips temperature while either part is null.
	 */
	private StateMonitor tempIntegerMonitor;
	private StateMonitor tempFractionalMonitor;
	private StateMonitor humidityMonitor;
	private EnvironmentMonitor monitor;
	/**
	 * Starts at 0, so updateRoom loads monitors only once activeRoom differs from 0.
	 */
	private int currentRoom;

	private View view;
	private TextView location;
	private ImageView weatherIcon;
	private TextView temperatureOutdoorText;
	private TextView temperatureIndoorText;
	private ImageView humidityOutdoorIcon;
	private ImageView humidityIndoorIcon;
	private TextView humidityOutdoorText;
	private TextView humidityIndoorText;
	/**
	 * The four last* fields start empty, so the first non-empty outdoor value always differs and
	 * is shown. Comparisons against them ignore case.
	 */
	private String lastWeatherLocation;
	private String lastWeatherIcon;
	private String lastOutdoorTemperature;
	private String lastOutdoorHumidity;
	
	private static final int COMFORT_HUMI_ABOVE = 70; // ngưỡng độ ẩm dễ chịu lớn nhất
	private static final int COMFORT_HUMI_BELOW = 40; // ngưỡng độ ẩm dễ chịu nhỏ nhất

	public WeatherView(Context context) {
		super(context);

		lastWeatherLocation = "";
		lastWeatherIcon = "";
		lastOutdoorTemperature = "";
		lastOutdoorHumidity = "";

		tempIntegerMonitor = null;
		tempFractionalMonitor = null;
		humidityMonitor = null;
		currentRoom = 0;

		initView();
	}

	private void initView() {
		// Inflate layout main.
		view = View.inflate(getContext(), R.layout.main_weather_desktop, null);

		weatherIcon = (ImageView) view.findViewById(R.id.weatherIcon);
		
		location = (TextView) view.findViewById(R.id.location);
		
		temperatureOutdoorText = (TextView) view.findViewById(R.id.temperatureOutdoorText);
		temperatureIndoorText = (TextView) view.findViewById(R.id.temperatureIndoorText);
		
		humidityOutdoorIcon = (ImageView) view.findViewById(R.id.humidityOutdoorIcon);
		humidityOutdoorText = (TextView) view.findViewById(R.id.humidityOutdoorText);
		
		humidityIndoorIcon = (ImageView) view.findViewById(R.id.humidityIndoorIcon);
		humidityIndoorText = (TextView) view.findViewById(R.id.humidityIndoorText);
		
		temperatureOutdoorText.setTypeface(FontManager.textLightFont);
		temperatureIndoorText.setTypeface(FontManager.textLightFont);
		humidityOutdoorText.setTypeface(FontManager.textLightFont);
		humidityIndoorText.setTypeface(FontManager.textLightFont);
		
		location.setTypeface(FontManager.textMediumFont);
		
		// Source of the per-room AreaMonitors that getMonitor looks up.
		monitor = new EnvironmentMonitor();
		
		// On restart the saved name is loaded straight from assets, without the animated sunny and
		// rain cases used in updateOutdoorEnvironment.
		String iconFileName = getSavedInfo("lastWeatherIcon", "na.png");
		// Lấy lastest config cho weather icon
		String path = String.format(Locale.getDefault(),
				FORMAT_PATH_WEATHER_ICON, iconFileName);
		setImageFrommAssets(weatherIcon, path);
		
		// Lấy lastest config cho Outdoor Temperature
		String tempText = getSavedInfo("lastOutdoorTemp",
				"28,4°C");
		temperatureOutdoorText.setText(tempText);
		
		// Lấy lastest config cho Outdoor Humidity
		tempText = getSavedInfo("lastOutdoorHumi",
				"70%");
		// The default "70%" parses to 70 through getHumidity, which is inside the comfort band, so
		// a first start shows the comfort icon. A saved "--" keeps the plain humidity icon.
		humidityOutdoorText.setText(tempText);
		
		// Set biểu tượng thích hợp cho humidityOutdoor
		if (!"--".equals(tempText))
			setHudidityIcon(getHumidity(tempText), humidityOutdoorIcon);
		else
			humidityOutdoorIcon.setImageResource(R.drawable.main_humidity_icon);
		
		// Lấy latest config cho Indoor temperature
		String tempIndoor = getSavedInfo("lasttemperatureIndoorText", "--");
		temperatureIndoorText.setText(tempIndoor);
		
		// Lấy latest config cho Indoor humidity
		String humidityIndoor = getSavedInfo("lastIndoorHumi", "--");
		humidityIndoorText.setText(humidityIndoor);

		// Set biểu tượng thích hợp cho humidityIndoor
		if (!"--".equals(humidityIndoor))
			setHudidityIcon(getHumidity(humidityIndoor), humidityIndoorIcon);
		else
			humidityIndoorIcon.setImageResource(R.drawable.main_humidity_icon);
	}

	public void updateIndoorEnvironment() {
		// Both parts are needed to format a reading, and a change in either one rewrites the whole
		// text.
		if (tempIntegerMonitor != null && tempFractionalMonitor != null) {
			if (tempIntegerMonitor.updated() || tempFractionalMonitor.updated()) {
				String tempText = String.format(Locale.getDefault(),
						WeatherView.FORMAT_TEMPERATURE, tempIntegerMonitor.getValue(),
						tempFractionalMonitor.getValue());
				temperatureIndoorText.setText(tempText);
				// Saved under the key initView reads, so the next start shows this value.
				ApplicationService.editor.putString("lasttemperatureIndoorText", tempText);
				ApplicationService.editor.commit();
			}
		}

		if (humidityMonitor != null) {
			if (humidityMonitor.updated()) {
				String humidityText = String.format(Locale.US,
						WeatherView.FORMAT_HUMIDITY, humidityMonitor.getValue());
				// The icon uses the monitor's int directly rather than parsing the text back.
				humidityIndoorText.setText(humidityText);

				// Set biểu tượng thích hợp cho humidityIndoor
				setHudidityIcon(humidityMonitor.getValue(), humidityIndoorIcon);
				ApplicationService.editor.putString("lastIndoorHumi", humidityText);
				ApplicationService.editor.commit();
			}
		}

	}

	public void updateRoom() {
		// Only a change of active room reloads monitors; repeated calls for the same room cost one
		// comparison.
		if (ApplicationService.activeRoom != currentRoom) {
			currentRoom = ApplicationService.activeRoom;
			getMonitor(currentRoom);
		}
	}

	public void updateOutdoorEnvironment() {
		String locationText = ApplicationService.homeService.information
				.getLocation();
		// Location only has to be non-empty and new, so unlike the other outdoor fields a "--" is
		// accepted and shown.
		if (!"".equalsIgnoreCase(locationText)
				&& !lastWeatherLocation.equalsIgnoreCase(locationText)) {
			lastWeatherLocation = locationText;
			location.setText(locationText);
		}

		String weatherIconText = ApplicationService.homeService.information
				.getWeatherIcon();
		if (!"".equalsIgnoreCase(weatherIconText)
				&& !"--".equalsIgnoreCase(weatherIconText)
				&& !lastWeatherIcon.equalsIgnoreCase(weatherIconText)) {
			lastWeatherIcon = weatherIconText;
			// Order matters here, because "rain_showers_night" also contains "rain" and must be
			// tested before the general rain case. These three resources are cast to
			// AnimationDrawable, so each must be an animation-list or the cast throws
			// ClassCastException.
			if (weatherIconText.contains("sunny")) {
				weatherIcon.setImageResource(R.drawable.sun_cloud);
				((AnimationDrawable) weatherIcon.getDrawable()).start();
			} else if (lastWeatherIcon.contains("rain_showers_night")){
				weatherIcon.setImageResource(R.drawable.moon_rain);
				((AnimationDrawable) weatherIcon.getDrawable()).start();
			}else if (lastWeatherIcon.contains("rain")){
				weatherIcon.setImageResource(R.drawable.cloud_rain);
				((AnimationDrawable) weatherIcon.getDrawable()).start();
			}
			else {
				// Any other name is used as an asset file name, so "na.png" gives
				// ui/weather/weather/na.png.
				String path = String.format(Locale.US,
						WeatherView.FORMAT_PATH_WEATHER_ICON, lastWeatherIcon);
				setImageFrommAssets(weatherIcon, path);
			}

			// The raw name is saved, including for the animated cases.
			ApplicationService.editor.putString("lastWeatherIcon",
					lastWeatherIcon);
			ApplicationService.editor.commit();
		}

		String outdoorTemperatureText = ApplicationService.homeService.information
				.getOutdoorTemp();
		if (!"".equalsIgnoreCase(outdoorTemperatureText)
				&& !"--".equalsIgnoreCase(outdoorTemperatureText)
				&& !lastOutdoorTemperature
						.equalsIgnoreCase(outdoorTemperatureText)) {
			lastOutdoorTemperature = outdoorTemperatureText;
			temperatureOutdoorText.setText(outdoorTemperatureText);

			ApplicationService.editor.putString("lastOutdoorTemp",
					lastOutdoorTemperature);
			ApplicationService.editor.commit();
		}

		String outdoorHumidityText = ApplicationService.homeService.information
				.getOutdoorHumi();
		if (!"".equalsIgnoreCase(outdoorHumidityText)
				&& !"--".equalsIgnoreCase(outdoorHumidityText)
				&& !lastOutdoorHumidity.equalsIgnoreCase(outdoorHumidityText)) {
			lastOutdoorHumidity = outdoorHumidityText;
			humidityOutdoorText.setText(outdoorHumidityText);
			// For example, "85%" has length 3, getHumidity reads "85", and 85 > 70 selects the
			// midcomfort icon.
			setHudidityIcon(getHumidity(lastOutdoorHumidity), humidityOutdoorIcon);

			ApplicationService.editor.putString("lastOutdoorHumi",
					lastOutdoorHumidity);
			ApplicationService.editor.commit();
		}
	}

	public View getView() {
		return view;
	}
	
	/**
	 * Applies the shared text size in sp to the five text views; the weather and humidity icons
	 * are not scaled.
	 */
	public void setTextSize() {
		float textSize = ApplicationService.TEXT_SIZE;
		
		location.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize); 
		
		temperatureOutdoorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize); 
		temperatureIndoorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize); 
		
		humidityOutdoorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize); 
		humidityIndoorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize); 
	}

	/**
	 * Returns the stored string, or defaultValue when the key is missing or its value matches the
	 * default ignoring case. In that second case the default is written and committed, so the key
	 * exists afterwards.
	 */
	private String getSavedInfo(String key, String defaultValue) {
		String text = ApplicationService.preferences.getString(key, defaultValue);
		if (text.equalsIgnoreCase(defaultValue)) {
			ApplicationService.editor.putString(key, defaultValue);
			ApplicationService.editor.commit();
			return defaultValue;
		}

		return text;
	}
	
	/**
	 * Drops the last character and parses the rest, so "100%" gives 100, "70%" gives 70 and "5%"
	 * gives 5. Any other length returns 0, and the prefix must be digits or Integer.parseInt
	 * throws NumberFormatException.
	 */
	private int getHumidity(String humidityOutdoor){
		if(humidityOutdoor.length() == 4)
			return Integer.parseInt(humidityOutdoor.substring(0, 3));
		else if(humidityOutdoor.length() == 3)
			return  Integer.parseInt(humidityOutdoor.substring(0, 2));
		else if(humidityOutdoor.length() == 2)
			return  Integer.parseInt(humidityOutdoor.substring(0, 1));
		return 0;
	}
	
	/**
	 * The urlImage path is relative to the assets folder, such as one built from
	 * FORMAT_PATH_WEATHER_ICON.
	 */
	private void setImageFrommAssets(ImageView imageView, String urlImage){
		try {
			InputStream inputStream = getContext().getAssets().open(urlImage);
			imageView.setImageDrawable(Drawable.createFromStream(inputStream, null));		
			inputStream.close();
		} catch (IOException e) {
			// Giữ nguyên ảnh hiện tại nếu không đọc được asset
		}
	}
	
	//thiết lập iconHumidity tương ứng
	private void setHudidityIcon(int humidityValue, ImageView humidityIcon){
		// Below 40 is discomfort, above 70 is midcomfort, and 40 through 70 inclusive is comfort,
		// so 39 and 71 fall outside the comfort band while 40 and 70 fall inside.
		if(humidityValue < COMFORT_HUMI_BELOW)
			humidityIcon.setImageResource(R.drawable.main_humidity_discomfort);
		else if(humidityValue > COMFORT_HUMI_ABOVE)
			humidityIcon.setImageResource(R.drawable.main_humidity_midcomfort);
		else 
			humidityIcon.setImageResource(R.drawable.main_humidity_comfort);
	}

	/**
	 * Looks up the room's AreaMonitor and shows its current values at once, without waiting for
	 * updated(). Nothing here is saved to preferences.
	 */
	private void getMonitor(int roomID) {
		areaMonitor = monitor.getAreaMonitorByID(roomID);
		// With no area for the room, the previous monitors and texts stay in place.
		if(areaMonitor == null)
			return ;
		tempIntegerMonitor = areaMonitor.getTempInteger();
		tempFractionalMonitor = areaMonitor.getTempFractional();
		humidityMonitor = areaMonitor.getHumidity();

		if (tempIntegerMonitor == null || tempFractionalMonitor == null) {
			temperatureIndoorText.setText("--");
		} else {
			

			// A reading of 0 and 0 is treated as no reading and shown as "--".
			if ((tempIntegerMonitor.getValue() == 0)
					&& (tempFractionalMonitor.getValue() == 0))
				temperatureIndoorText.setText("--");
			else {
				String tempText = String.format(Locale.US, FORMAT_TEMPERATURE,
						tempIntegerMonitor.getValue(),
						tempFractionalMonitor.getValue());
				temperatureIndoorText.setText(tempText);
			}
		}

		if (humidityMonitor == null)
			humidityIndoorText.setText("--");
		else {
			

			// Likewise a humidity of 0 is shown as "--", and the humidity icon is not changed
			// here.
			if (humidityMonitor.getValue() == 0)
				humidityIndoorText.setText("--");
			else {
				String humiText = String.format(Locale.US, FORMAT_HUMIDITY,
						humidityMonitor.getValue());
				humidityIndoorText.setText(humiText);
			}
		}
	}
}
