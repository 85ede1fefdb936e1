/*
 * Shows a relay's on/off state with a device-specific icon and a power button that toggles it. One
 * StateMonitor on the state register drives the icons, while clicks write to the control register.
 * The constructor installs a handler in ApplicationService.deviceStateHandler, which redraws when
 * the monitor reports a change.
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

public class RelayStateView extends View {
	private View view;
	private DeviceItem deviceItem;

	private int controlRegister;
	private int stateRegister;
	private int setRegister;

	private ImageView reLayIcon;
	private ImageView reLayOnOffIcon;
	private TextView deviceName;

	private String activeIcon;
	private String inactiveIcon;
	private StateMonitor relayMonitor;

	public RelayStateView(Context context, DeviceItem deviceItem) {
		super(context);

		view = View.inflate(context, R.layout.relay_state_view, null);
		this.deviceItem = deviceItem;

		controlRegister = deviceItem.getControlRegister();
		stateRegister = deviceItem.getStateRegister();
		setRegister = deviceItem.getSetRegister();

		// The monitor has to exist before initView, because initView draws the first state from
		// it.
		relayMonitor = new StateMonitor(deviceItem.getDevice(), stateRegister);

		initView(view);
		setAction();

		// set handler to update
		ApplicationService.deviceStateHandler = new DeviceStateHandler();
	}

	public View getView() {
		return view;
	}

	private class DeviceStateHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 71:

				// For a message whose what is 71, the view is redrawn only when updated() returns
				// true.
				if (relayMonitor.updated()) {
					updateDeviceState();
				}

				break;
			default:
				break;
			}
			super.handleMessage(message);
		}
	}

	private void initView(View view) {
		reLayIcon = (ImageView) view.findViewById(R.id.reLayIcon);
		deviceName = (TextView) view.findViewById(R.id.deviceName);
		reLayOnOffIcon = (ImageView) view.findViewById(R.id.reLayOnOffIcon);

		// Icon paths come from the device's icon name, e.g. lamp gives ui/device/state/lamp_on.png
		// and lamp_off.png. They must be set before the updateDeviceState call below.
		activeIcon = "ui/device/state/" + deviceItem.getIcon() + "_on.png";
		inactiveIcon = "ui/device/state/" + deviceItem.getIcon() + "_off.png";

		deviceName.setText(deviceItem.getName());

		updateDeviceState();
	}

	private void setAction() {
		reLayOnOffIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int tmp;

				ApplicationService.vibrateSoundService.vibrate();

				relayMonitor.updated();
				// Any value other than 1 makes the click write 1, and 1 makes it write 0. The
				// icons change only through the handler.
				if (relayMonitor.getValue() != 1) {
					tmp = 1;
				} else {
					tmp = 0;
				}

				ApplicationService.deviceService.setDeviceRegister(
						controlRegister, tmp, deviceItem.getDevice());
			}
		});
	}

	private void updateDeviceState() {
		relayMonitor.updated();

		// 0 counts as off; any other value shows the active icon with the power_off button.
		if ((relayMonitor.getValue()) == 0) {
			reLayIcon.setImageBitmap(ApplicationService
					.getBitmapFromAsset(inactiveIcon));
			reLayOnOffIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.power_on));
		} else {
			reLayIcon.setImageBitmap(ApplicationService
					.getBitmapFromAsset(activeIcon));
			reLayOnOffIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.power_off));
		}

	}
}
