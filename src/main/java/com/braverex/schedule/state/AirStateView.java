/*
 * Builds an air conditioner control panel from an inflated layout and keeps it in step with the
 * device's registers. The constructor works out five register numbers from the device ID and
 * group, wraps each in a StateMonitor, fills the widgets from the monitors, attaches click
 * listeners and installs a handler in ApplicationService.deviceStateHandler. A click changes the
 * cached temp, mode, fanSpeed or swing, redraws its widget and writes the new value to the device.
 * A message whose what is 71 makes updateState redraw each widget whose monitor reports a change.
 */
package com.braverex.schedule.state;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.app.items.StateMonitor;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.smarthome.main.R;

import java.util.ArrayList;
import java.util.Locale;

public class AirStateView extends View {
	private View view;
	private DeviceItem deviceItem;
	/**
	 * Group number from the device XML, capped at 4 and set to 1 when the attribute does not
	 * parse; assignRegister uses it to pick a block of registers.
	 */
	private int groupIndex;
	private String deviceID;
	private int powerRegister;
	private int temperatureRegister;
	private int modeRegister;
	private int speedRegister;
	private int swingRegister;
	private ImageView airIcon;
	private ImageView decreaseAirIcon;
	private TextView airValueTextView;
	private ImageView increaseAirIcon;
	private ImageView airOnOffIcon;
	private TextView deviceName;
	private String activeIcon;
	private String inactiveIcon;
	private StateMonitor fanMonitor;
	private StateMonitor modeMonitor;
	private StateMonitor onOffMonitor;
	private StateMonitor swingMonitor;
	/**
	 * Static, so all AirStateView instances share one temperature monitor, and each new instance
	 * replaces it for the others.
	 */
	public static StateMonitor tempMonitor;
	private ArrayList<String> modeArray;
	private TextView modeTextView;
	private TextView swingTextView;
	private TextView speedTextView;
	private ImageView modeIcon;
	private ImageView speedIcon;
	private ImageView swingIcon;

	public AirStateView(Context context, DeviceItem deviceItem) {
		super(context);

		view = View.inflate(context, R.layout.air_state_view, null);
		this.deviceItem = deviceItem;
		deviceID = deviceItem.getDevice();
		try {
			// A group above 4 is cut down to 4; only a NumberFormatException falls back to group
			// 1.
			groupIndex = Integer.parseInt(deviceItem.getXml().getAttrib("group"));
			groupIndex = (groupIndex > 4 ? 4 : groupIndex);
		} catch (NumberFormatException e) {
			groupIndex = 1;
		}

		// assignRegister needs deviceID, set just above, and the registers must exist before the
		// monitors below are built from them.
		assignRegister();

		// Labels are indexed by mode value: 0 dry, 1 cool, 2 heat, 3 auto, 4 fan, the same range
		// the mode listener cycles through.
		modeArray = new ArrayList<String>();
		modeArray.add(ApplicationService.languageManager.getValue("dry"));
		modeArray.add(ApplicationService.languageManager.getValue("cool"));
		modeArray.add(ApplicationService.languageManager.getValue("heat"));
		modeArray.add(ApplicationService.languageManager.getValue("auto"));
		modeArray.add(ApplicationService.languageManager.getValue("fan"));

		modeMonitor = new StateMonitor(deviceID, modeRegister);
		fanMonitor = new StateMonitor(deviceID, speedRegister);
		swingMonitor = new StateMonitor(deviceID, swingRegister);

		tempMonitor = new StateMonitor(deviceID, temperatureRegister);
		onOffMonitor = new StateMonitor(deviceID, powerRegister);

		// initView reads the monitors, so it must follow their creation, and setAction attaches
		// listeners to the widgets that initView looks up.
		initView(view);
		setAction();

		// The handler goes into a static field, so only the most recently built view receives
		// refresh messages.
		ApplicationService.deviceStateHandler = new DeviceStateHandler();
		updateState();
	}

	public View getView() {
		return view;
	}

	private class DeviceStateHandler extends Handler {

		@Override
		public void handleMessage(Message message) {
			// Only what 71 triggers a refresh; other messages go straight to the base Handler.
			switch (message.what) {
			case 71:
				updateState();
				break;
			default:
				break;
			}
			super.handleMessage(message);
		}
	}

	private void initView(View view) {
		airIcon = (ImageView) view.findViewById(R.id.airIcon);
		deviceName = (TextView) view.findViewById(R.id.deviceName);
		modeIcon = (ImageView) view.findViewById(R.id.modeIcon);
		swingIcon = (ImageView) view.findViewById(R.id.swingIcon);
		speedIcon = (ImageView) view.findViewById(R.id.speedIcon);
		modeTextView = (TextView) view.findViewById(R.id.modeTextView);
		swingTextView = (TextView) view.findViewById(R.id.swingTextView);
		speedTextView = (TextView) view.findViewById(R.id.speedTextView);
		decreaseAirIcon = (ImageView) view.findViewById(R.id.decreaseAirIcon);
		airValueTextView = (TextView) view.findViewById(R.id.airValueTextView);
		increaseAirIcon = (ImageView) view.findViewById(R.id.increaseAirIcon);
		airOnOffIcon = (ImageView) view.findViewById(R.id.airOnOffIcon);

		deviceName.setText(deviceItem.getName());
		activeIcon = "ui/device/state/air_conditioner_on.png";
		inactiveIcon = "ui/device/state/air_conditioner_off.png";

		// The off icon stays until updateState reads the power register and switches it.
		airIcon.setImageBitmap(ApplicationService
				.getBitmapFromAsset("ui/device/state/air_conditioner_off.png"));

		// set up air conditioner control
		tempMonitor.updated();
		// temp, mode, fanSpeed and swing are declared further down, but their initializers run
		// before the constructor body, so the values stored here are not reset afterwards.
		temp = tempMonitor.getValue();

		airValueTextView.setText(String.valueOf(temp) + ApplicationService.languageManager.getValue("degree") + "C");

		modeMonitor.updated();
		mode = modeMonitor.getValue();
		// The range check keeps modeArray.get from throwing on a device value outside 0 to 4; in
		// that case the label and icon keep their layout defaults.
		if (mode >= 0 && mode < modeArray.size()) {
			modeTextView.setText(modeArray.get(mode));
			String modeIconPath = String.format(Locale.US,
					"ui/device/air conditioner/new/mode_%d.png", mode);
			modeIcon.setImageBitmap(ApplicationService
					.getBitmapFromAsset(modeIconPath));
		}

		fanMonitor.updated();
		fanSpeed = fanMonitor.getValue();
		// Speed and swing icon paths are built from the raw register value with no range check,
		// e.g. 2 gives speed_2.png.
		String speedIconPath = String.format(Locale.US,
				"ui/device/air conditioner/new/speed_%d.png", fanSpeed);
		speedIcon.setImageBitmap(ApplicationService
				.getBitmapFromAsset(speedIconPath));
		speedTextView.setText(ApplicationService.languageManager.getValue("speed"));

		swingMonitor.updated();
		swing = swingMonitor.getValue();
		String swingIconPath = String.format(Locale.US,
				"ui/device/air conditioner/new/dir_%d.png", swing);
		swingIcon.setImageBitmap(ApplicationService
				.getBitmapFromAsset(swingIconPath));
		swingTextView.setText(ApplicationService.languageManager.getValue("swing"));
	}

	/**
	 * Cached control values, replaced from the monitors in initView and updateState and stepped
	 * locally by the click listeners.
	 */
	private int temp = 22;
	private int mode = 0;
	private int fanSpeed = 0;
	private int swing = 0;

	private void setAction() {
		modeIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String localizeIcon;
				// Mode cycles 0 to 4 and wraps, e.g. 4 becomes 0, so the index passed to
				// modeArray.get stays in range.
				mode++;
				if (mode > 4) {
					mode = 0;
				}

				localizeIcon = String.format(Locale.US,
						"ui/device/air conditioner/new/mode_%d.png", mode);

				modeTextView.setText(modeArray.get(mode));
				modeIcon.setImageBitmap(ApplicationService
						.getBitmapFromAsset(localizeIcon));
				// The widgets are redrawn first and the value is then written to the device,
				// without waiting for the device to report it back.
				ApplicationService.deviceService.setDeviceRegister(modeRegister,
						mode, deviceID);
				ApplicationService.vibrateSoundService.vibrate();
			}
		});

		speedIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String localizeIcon;
				// Fan speed also cycles 0 to 4. Only the icon changes, because the label is the
				// fixed speed text.
				fanSpeed++;
				if (fanSpeed > 4) {
					fanSpeed = 0;
				}

				localizeIcon = String.format(Locale.US,
						"ui/device/air conditioner/new/speed_%d.png", fanSpeed);

				speedIcon.setImageBitmap(ApplicationService
						.getBitmapFromAsset(localizeIcon));
				ApplicationService.deviceService.setDeviceRegister(speedRegister,
						fanSpeed, deviceID);
				ApplicationService.vibrateSoundService.vibrate();
			}
		});

		swingIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String localizeIcon;
				// Swing cycles through seven positions, 0 to 6, before it wraps to 0.
				swing++;
				if (swing > 6) {
					swing = 0;
				}

				localizeIcon = String.format(Locale.US,
						"ui/device/air conditioner/new/dir_%d.png", swing);

				swingIcon.setImageBitmap(ApplicationService
						.getBitmapFromAsset(localizeIcon));
				ApplicationService.deviceService.setDeviceRegister(swingRegister,
						swing, deviceID);
				ApplicationService.vibrateSoundService.vibrate();
			}
		});

		decreaseAirIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the lower bound of 18 applies here, so a value of 35 read from the device
				// steps down to 34.
				temp--;
				if (temp < 18) {
					temp = 18;
				}

				airValueTextView.setText(String.valueOf(temp) + ApplicationService.languageManager.getValue("degree") + "C");
				ApplicationService.deviceService.setDeviceRegister(
						temperatureRegister, temp, deviceID);
				ApplicationService.vibrateSoundService.vibrate();
			}
		});

		increaseAirIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both ends are clamped, so a device value under 18, such as 16, jumps straight to
				// 18.
				temp++;
				if (temp > 30) {
					temp = 30;
				} else if (temp < 18) {
					temp = 18;
				}

				airValueTextView.setText(String.valueOf(temp) + ApplicationService.languageManager.getValue("degree") + "C");
				ApplicationService.deviceService.setDeviceRegister(
						temperatureRegister, temp, deviceID);

				ApplicationService.vibrateSoundService.vibrate();
			}
		});

		airOnOffIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes 1 when the freshly read power value is 0 and 0 for any other value. The
				// icons change only when updateState later sees the register change.
				int tmp = 0;

				onOffMonitor.updated();
				if (onOffMonitor.getValue() == 0) {
					tmp = 1;
				}

				ApplicationService.deviceService.setDeviceRegister(powerRegister,
						tmp, deviceID);
				ApplicationService.vibrateSoundService.vibrate();
			}
		});
	}

	/**
	 * On the non-CC6 path each group takes a block of six registers. Group 3 gives distance 12:
	 * power 28, temperature 29, mode 30, swing 31 and speed 33. Group 1 starts at 16.
	 */
	private void assignRegister() {
		int distance = 6 * (groupIndex - 1);

		// A device ID containing cc6, in any letter case, uses a fixed register set that ignores
		// the group.
		if (deviceID.toLowerCase().contains("cc6")) {
			powerRegister = 90;
			temperatureRegister = 86;
			Log.e("AirConditionerControl", "CC6: temperatureRegister: " + temperatureRegister + " powerRegister: " + powerRegister);
			modeRegister = 89;
			speedRegister = 87;
			swingRegister = 88;
		} else {
			powerRegister = 16 + distance;
			temperatureRegister = 17 + distance;
			Log.e("AirConditionerControl", "IRZ: temperatureRegister: " + temperatureRegister + " powerRegister: " + powerRegister);
			modeRegister = 18 + distance;
			speedRegister = 21 + distance;
			swingRegister = 19 + distance;
		}
	}

	/**
	 * Each widget is redrawn only when its monitor's updated() returns true. When that happens,
	 * temp, mode, fanSpeed and swing are replaced here, which overwrites any local stepping from
	 * the click listeners.
	 */
	private void updateState() {
		boolean didOn = false;

		if (onOffMonitor.updated()) {
			didOn = (onOffMonitor.getValue() != 0);
			// While the unit is on, the button shows the power_off drawable and the unit shows the
			// active bitmap; while off, it is the reverse.
			if (didOn) {
				airOnOffIcon
				.setImageDrawable(getResources().getDrawable(R.drawable.power_off));
				airIcon.setImageBitmap(ApplicationService
						.getBitmapFromAsset(activeIcon));
			} else {
				airOnOffIcon
				.setImageDrawable(getResources().getDrawable(R.drawable.power_on));
				airIcon.setImageBitmap(ApplicationService
						.getBitmapFromAsset(inactiveIcon));
			}
		}

		if (tempMonitor.updated()) {
			temp = tempMonitor.getValue();
			airValueTextView.setText(String.valueOf(temp) + ApplicationService.languageManager.getValue("degree") + "C");
		}

		String localizeIcon;
		if (modeMonitor.updated()) {
			mode = modeMonitor.getValue();
			if (mode >= 0 && mode < modeArray.size()) {
				modeTextView.setText(modeArray.get(mode));
				String modeIconPath = String.format(Locale.US,
						"ui/device/air conditioner/new/mode_%d.png", mode);
				modeIcon.setImageBitmap(ApplicationService
						.getBitmapFromAsset(modeIconPath));
			}
		}
		if (fanMonitor.updated()) {
			fanSpeed = fanMonitor.getValue();
			localizeIcon = String.format(Locale.US,
					"ui/device/air conditioner/new/speed_%d.png", fanSpeed);
			speedIcon.setImageBitmap(ApplicationService
					.getBitmapFromAsset(localizeIcon));
		}

		if (swingMonitor.updated()) {
			swing = swingMonitor.getValue();
			localizeIcon = String.format(Locale.US,
					"ui/device/air conditioner/new/dir_%d.png", swing);
			swingIcon.setImageBitmap(ApplicationService
					.getBitmapFromAsset(localizeIcon));
		}
	}
}
