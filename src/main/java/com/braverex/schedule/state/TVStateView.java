/*
 * Shows one device's on/off state as an icon pair and writes an on/off register when the power
 * icon is tapped. The constructor derives a register offset from the device group, builds a
 * monitor on that register, finds the views and sets the click. It then installs its handler in
 * the static ApplicationService.deviceStateHandler, so only the view assigned there last gets
 * refreshes. A message with what 71 re-reads the monitor and redraws the icons, and the click uses
 * the state flag that each redraw leaves.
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

public class TVStateView extends View {

	private View view;
	private ImageView reLayIcon;
	private TextView deviceName;
	private ImageView reLayOnOffIcon;

	private DeviceItem deviceItem;
	private int controlRegister;
	private int setRegister;
	private boolean state;
	private String activeIcon;
	private String inactiveIcon;
	private int	registerAdjust;
	private int	groupIndex;
	private StateMonitor onOffMonitor;

	public TVStateView(Context context, DeviceItem deviceItem) {
		super(context);

		view = View.inflate(context, R.layout.relay_state_view, null);
		this.deviceItem = deviceItem;
		groupIndex = deviceItem.getGroup();
		// Only the top is clamped: group 7 becomes 4, giving an offset of 18 and a watched
		// register of 34, while group 2 gives offset 6 and register 22.
		if (groupIndex > 4) groupIndex = 4;
		// each group occupies 6 registers
		registerAdjust = (groupIndex - 1) * 6;

		// Must exist before initView, because initView calls updateDeviceState, which reads this
		// monitor.
		onOffMonitor = new StateMonitor(deviceItem.getDevice(), registerAdjust + 16);

		initView(view);
		setAction();

		ApplicationService.deviceStateHandler = new DeviceStateHandler();
	}

	public View getView() {
		return view;
	}

	private void initView(View view) {
		reLayIcon = (ImageView) view.findViewById(R.id.reLayIcon);
		deviceName = (TextView) view.findViewById(R.id.deviceName);
		reLayOnOffIcon = (ImageView) view.findViewById(R.id.reLayOnOffIcon);

		activeIcon = "ui/device/state/tv_on.png";
		inactiveIcon = "ui/device/state/tv_off.png";
		
		deviceName.setText(deviceItem.getName());
		updateDeviceState();
	}

	private void setAction() {
		reLayOnOffIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApplicationService.vibrateSoundService.vibrate();
				// state comes from the last redraw: a monitored value above 0 leaves it false, so
				// this writes 1, and a value of 0 leaves it true, so this writes 0.
				int value = (state ? 0 : 1);
				ApplicationService.deviceService.setDeviceRegister(registerAdjust + 16, value, deviceItem.getDevice());
			}
		});
	}

	private void updateDeviceState() {
		onOffMonitor.updated();

		if (onOffMonitor.getValue() > 0) {
			Bitmap activeBitmap = ApplicationService.getBitmapFromAsset(activeIcon);
			reLayIcon.setImageBitmap(activeBitmap);
			reLayOnOffIcon.setImageDrawable(getResources().getDrawable(R.drawable.power_off));
			state = false;
		} else {
			Bitmap inactiveBitmap = ApplicationService.getBitmapFromAsset(inactiveIcon);
			reLayIcon.setImageBitmap(inactiveBitmap);
			reLayOnOffIcon.setImageDrawable(getResources().getDrawable(R.drawable.power_on));
			state = true;
		}
	}

	/**
	 * Handler() with no Looper argument binds to the Looper of the constructing thread, so these
	 * views must be built on a thread that has one.
	 */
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
