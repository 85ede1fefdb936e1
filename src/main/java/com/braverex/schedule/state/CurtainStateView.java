/*
 * Shows a curtain's position as a percentage and an icon, and lets the user step it by tens or
 * send it fully open or closed. Three StateMonitors watch the control, set and state registers
 * taken from the DeviceItem, and updateDeviceState caches their values and redraws from the state
 * register. Each click computes a target level and writes it to the control register, adding 128
 * when the last control value read was below 128. Messages whose what is 71 reach
 * updateDeviceState through the handler stored in ApplicationService.deviceStateHandler.
 */
package com.braverex.schedule.state;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.app.items.StateMonitor;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.smarthome.main.R;

public class CurtainStateView extends View {
	private View view;
	private DeviceItem deviceItem;

	private int controlRegister;
	private int stateRegister;
	private int setRegister;

	private ImageView triacIcon;
	private ImageView decreaseTriacIcon;
	private TextView triacValueTextView;
	private ImageView increaseTriacIcon;
	private ImageView triacOnOffIcon;
	private TextView deviceName;

	private String activeIcon;

	private StateMonitor stateMonitor;
	private StateMonitor setMonitor;
	private StateMonitor controlMonitor;

	/**
	 * Added to each written level while controlLevel is below 128, e.g. a target of 40 is sent as
	 * 168.
	 */
	private static final int CZ_ADJUST = 128;
	private static final int CHANNEL_STOP_RUN = 255;

	private final int INCREASE_STEP = 10;
	private final int DECREASE_STEP = 10;
	/**
	 * True after the last state reading fell in 80 to 100, or after an increase click. The power
	 * button then sends 0; otherwise it sends 100.
	 */
	private boolean state;

	private int currentLevel = 0;
	private int nextLevel = 0;
	private int controlLevel = 0;

	public CurtainStateView(Context context, DeviceItem deviceItem) {
		super(context);

		view = View.inflate(context, R.layout.triac_state_view, null);
		this.deviceItem = deviceItem;

		controlRegister = deviceItem.getControlRegister();
		stateRegister = deviceItem.getStateRegister();
		setRegister = deviceItem.getSetRegister();

		activeIcon = "ui/device/state/curtain_0.png";

		stateMonitor = new StateMonitor(deviceItem.getDevice(), stateRegister);
		setMonitor = new StateMonitor(deviceItem.getDevice(), setRegister);
		controlMonitor = new StateMonitor(deviceItem.getDevice(),
				controlRegister);

		initView(view);
		setAction();

		// set handler to update
		ApplicationService.deviceStateHandler = new DeviceStateHandler();
		// Draws the initial state, which needs the widgets found in initView.
		updateDeviceState();
	}

	public View getView() {
		return view;
	}

	private class DeviceStateHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			// Only what 71 triggers a redraw.
			case 71:
				updateDeviceState();
				break;
			default:
				break;
			}
			super.handleMessage(message);
		}
	}

	private void initView(View view) {
		triacIcon = (ImageView) view.findViewById(R.id.triacIcon);
		deviceName = (TextView) view.findViewById(R.id.deviceName);
		decreaseTriacIcon = (ImageView) view
				.findViewById(R.id.decreaseTriacIcon);
		triacValueTextView = (TextView) view
				.findViewById(R.id.triacValueTextView);
		increaseTriacIcon = (ImageView) view
				.findViewById(R.id.increaseTriacIcon);
		triacOnOffIcon = (ImageView) view.findViewById(R.id.triacOnOffIcon);

		deviceName.setText(deviceItem.getName());
		triacIcon.setImageBitmap(ApplicationService
				.getBitmapFromAsset(activeIcon));
	}

	private void setAction() {
		triacOnOffIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int tmp = 0;
				// Example: with state false and controlLevel 0, 100 plus 128 gives 228.
				if (!state) {
					tmp = 100;
				}

				if (controlLevel < CZ_ADJUST) {
					tmp = tmp + CZ_ADJUST;
				}

				ApplicationService.deviceService.setDeviceRegister(
						controlRegister, tmp, deviceItem.getDevice());
				ApplicationService.vibrateSoundService.vibrate();
			}
		});

		decreaseTriacIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent when the reading is already 0.
				if (currentLevel == 0) {
					return;
				}

				state = false;

				int tmp;

				// Example: at 47 the rounded level is 50, so 40 is written, or 168 while
				// controlLevel is below 128.
				tmp = caculateTempLevel() - DECREASE_STEP;
				if (tmp < 0) {
					tmp = 0;
				}

				if (controlLevel < CZ_ADJUST) {
					tmp = tmp + CZ_ADJUST;
				}

				ApplicationService.deviceService.setDeviceRegister(
						controlRegister, tmp, deviceItem.getDevice());
				ApplicationService.vibrateSoundService.vibrate();
			}
		});

		increaseTriacIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent at exactly 100. Otherwise, e.g. at 93, the level rounds to 90
				// and 100 is written.
				if (currentLevel == 100) {
					return;
				}

				state = true;

				int tmp;

				tmp = caculateTempLevel() + INCREASE_STEP;
				if (tmp > 100) {
					tmp = 100;
				}

				if (controlLevel < CZ_ADJUST) {
					tmp = tmp + CZ_ADJUST;
				}

				ApplicationService.deviceService.setDeviceRegister(
						controlRegister, tmp, deviceItem.getDevice());
				ApplicationService.vibrateSoundService.vibrate();
			}
		});
	}

	/**
	 * Rounds currentLevel to the nearest multiple of ten, with halves rounded up: 43 gives 40,
	 * while 45 and 47 give 50.
	 */
	private int caculateTempLevel() {
		int tmppLevel = currentLevel;

		int remainder = tmppLevel % 10;
		if (remainder != 0) {
			if (remainder >= 5) {
				tmppLevel += 10;
			}

			tmppLevel = tmppLevel - remainder;
		}

		return tmppLevel;
	}

	private void updateDeviceState() {

		if (controlMonitor.updated()) {
			controlLevel = controlMonitor.getValue();
		}

		if (setMonitor.updated()) {
			nextLevel = setMonitor.getValue();
		}

		// The text, button and icon follow only the state register; controlLevel and nextLevel are
		// just cached.
		if (stateMonitor.updated()) {
			currentLevel = stateMonitor.getValue();

			triacValueTextView.setText(String.valueOf(currentLevel) + "%");
			// state is reset here and set back to true only in the 80 to 100 bucket below.
			state = false;
			triacOnOffIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.power_on));

			String levelIcon = "ui/device/state/curtain_0.png";
			// 0 shows curtain_0, 1 to 19 curtain_20, 20 to 39 curtain_40, and so on up to 80 to
			// 100, which shows curtain_100 and the power_off button. A level above 100 keeps
			// curtain_0, and a negative level falls into the curtain_20 bucket.
			if (currentLevel == 0) {
				levelIcon = "ui/device/state/curtain_0.png";
			} else if (currentLevel < 20) {
				levelIcon = "ui/device/state/curtain_20.png";
			} else if (currentLevel < 40) {
				levelIcon = "ui/device/state/curtain_40.png";
			} else if (currentLevel < 60) {
				levelIcon = "ui/device/state/curtain_60.png";
			} else if (currentLevel < 80) {
				levelIcon = "ui/device/state/curtain_80.png";
			} else if (currentLevel <= 100) {
				state = true;
				triacOnOffIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.power_off));
				levelIcon = "ui/device/state/curtain_100.png";
			}

			triacIcon.setImageBitmap(ApplicationService
					.getBitmapFromAsset(levelIcon));
		}
	}
}
