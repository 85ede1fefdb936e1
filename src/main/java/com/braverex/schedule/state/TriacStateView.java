/*
 * Shows and adjusts a percentage level for one device through three registers taken from the
 * device item: a state register whose value is displayed, a set register, and a control register
 * that every button writes. Each register has its own StateMonitor, and updateDeviceState copies
 * only the values whose monitor reports a change, so the other fields keep their last value. Taps
 * on on/off, minus and plus compute a target level, add 128 when the last control value read was
 * below 128, and write the result to the control register. The constructor installs its handler in
 * the static ApplicationService.deviceStateHandler, where a message with what 71 triggers a
 * refresh.
 */
package com.braverex.schedule.state;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.app.items.StateMonitor;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.smarthome.main.R;

public class TriacStateView extends View {
	/**
	 * Added to every written level when controlLevel is below it: level 60 with controlLevel 40
	 * writes 188, and with controlLevel 130 it writes 60.
	 */
	private static final int CZ_ADJUST = 128;
	private static final int CHANNEL_STOP_RUN = 255;

	private View view;
	private ImageView triacIcon;
	private TextView deviceName;
	private ImageView decreaseTriacIcon;
	private TextView triacValueTextView;
	private ImageView increaseTriacIcon;
	private ImageView triacOnOffIcon;

	private DeviceItem deviceItem;
	private int stateRegister;
	private int setRegister;
	private int controlRegister;

	private boolean state;
	private String activeIcon;
	private String inactiveIcon;

	private final int INCREASE_STEP = 10;
	private final int DECREASE_STEP = 10;

	private int currentLevel = 0;
	private int nextLevel = 0;
	private int controlLevel = 0;
	private StateMonitor stateMonitor;
	private StateMonitor setMonitor;
	private StateMonitor controlMonitor;

	public TriacStateView(Context context, DeviceItem deviceItem) {
		super(context);
		view = View.inflate(context, R.layout.triac_state_view, null);
		this.deviceItem = deviceItem;
		controlRegister = deviceItem.getControlRegister();
		stateRegister = deviceItem.getStateRegister();
		setRegister = deviceItem.getSetRegister();
		activeIcon = "ui/device/state/light_on.png";
		inactiveIcon = "ui/device/state/light_off.png";
		
		stateMonitor = new StateMonitor(deviceItem.getDevice(), stateRegister);
		setMonitor = new StateMonitor(deviceItem.getDevice(), setRegister);
		controlMonitor = new StateMonitor(deviceItem.getDevice(), controlRegister);

		initView(view);
		setAction();

		ApplicationService.deviceStateHandler = new DeviceStateHandler();
		// Runs after initView because it writes to the text and image views found there; until the
		// first refresh, state is false and all levels are 0.
		updateDeviceState();
	}

	public View getView() {
		return view;
	}

	private void initView(View view) {
		triacIcon = (ImageView) view.findViewById(R.id.triacIcon);
		deviceName = (TextView) view.findViewById(R.id.deviceName);
		decreaseTriacIcon = (ImageView) view.findViewById(R.id.decreaseTriacIcon);
		triacValueTextView = (TextView) view.findViewById(R.id.triacValueTextView);
		increaseTriacIcon = (ImageView) view.findViewById(R.id.increaseTriacIcon);
		triacOnOffIcon = (ImageView) view.findViewById(R.id.triacOnOffIcon);

		deviceName.setText(deviceItem.getName());
	}

	private void setAction() {
		triacOnOffIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int value = 0;
				// state is true only at level 100 or after a plus tap, so at a partial level this
				// writes 100; level 30 with controlLevel 0 writes 228, and at level 100 it writes
				// 0 or 128.
				if (state == false) {
					value = 100;
				}

				if (controlLevel < CZ_ADJUST) value += CZ_ADJUST;
				ApplicationService.deviceService.setDeviceRegister(controlRegister, value, deviceItem.getDevice());
				ApplicationService.vibrateSoundService.vibrate();
			}
		});

		decreaseTriacIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentLevel == 0) return;

				// Set before the write, so the on/off button uses this value until a changed state
				// register overwrites it.
				state = false;
				// Steps down from the rounded level: 14 rounds to 10 and gives 0, and 3 rounds to
				// 0 and gives -10, which is clamped to 0.
				int value = caculateTempLevel() - DECREASE_STEP;
				if (value < 0) {
					value = 0;
				}

				if (controlLevel < CZ_ADJUST) value += CZ_ADJUST;
				ApplicationService.deviceService.setDeviceRegister(controlRegister, value, deviceItem.getDevice());
				ApplicationService.vibrateSoundService.vibrate();
			}
		});

		increaseTriacIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentLevel == 100) return;

				state = true;
				// 96 rounds to 100 and gives 110, which is clamped to 100; 47 rounds to 50 and
				// gives 60.
				int value = caculateTempLevel() + INCREASE_STEP;

				if (value > 100) {
					value = 100;
				}

				if (controlLevel < CZ_ADJUST) value += CZ_ADJUST;
				ApplicationService.deviceService.setDeviceRegister(controlRegister, value, deviceItem.getDevice());
				ApplicationService.vibrateSoundService.vibrate();
			}
		});
	}

	// rounds the current level to the nearest multiple of 10
	private int caculateTempLevel() {
		// Halves round up: 45 gives 50, 44 gives 40, and 47 gives 50 through 47 + 10 - 7.
		int tempLevel = currentLevel;
		int temp = currentLevel % 10;
		if (temp != 0) {
			if (temp >= 5) {
				tempLevel = tempLevel + 10;
			}
			tempLevel = tempLevel - temp;
		}

		return tempLevel;
	}

	private void updateDeviceState() {
		if (controlMonitor.updated()) {
			controlLevel = controlMonitor.getValue();
		}
		if (setMonitor.updated()) {
			nextLevel = setMonitor.getValue();
		}
		if (stateMonitor.updated()) {
			currentLevel = stateMonitor.getValue();
			triacValueTextView.setText(String.valueOf(currentLevel) + "%");

			if (currentLevel == 0) {
				state = false;
				Bitmap inactiveBitmap = ApplicationService.getBitmapFromAsset(inactiveIcon);
				triacIcon.setImageBitmap(inactiveBitmap);
				triacOnOffIcon.setImageDrawable(getResources().getDrawable(R.drawable.power_on));
			} else if (currentLevel == 100) {
				state = true;
				Bitmap activeBitmap = ApplicationService.getBitmapFromAsset(activeIcon);
				triacIcon.setImageBitmap(activeBitmap);
				triacOnOffIcon.setImageDrawable(getResources().getDrawable(R.drawable.power_off));
			} else {
				state = false;
				triacOnOffIcon.setImageDrawable(getResources().getDrawable(R.drawable.power_on));
				Bitmap activeBitmap = ApplicationService.getBitmapFromAsset(activeIcon);
				triacIcon.setImageBitmap(activeBitmap);
			}
		}
	}

	private class DeviceStateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 71) {
				updateDeviceState();
			}
			super.handleMessage(msg);
		}
	}
}
