/*
 * Builds the relay row from an inflated layout that callers attach. The two switches start from
 * the ContextDevice's state, then write every change back to it. The enable switch also adds the
 * device to, or removes it from, the ContextItem's active devices.
 */
package com.braverex.context;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.context.ContextDevice;
import com.braverex.sync.interfaces.context.ContextItem;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

/**
 * Scene settings of an on/off device: whether it is in the scene, and on (1) or off (0). Callers
 * attach getView().
 */
public class ControlRelayView extends View {
    private View view;
    private SwitchButton enableDeviceSwitch;
    private SwitchButton onOffDeviceSwitch;
    private ContextItem contextItem;
    private ContextDevice contextDevice;

    public ControlRelayView(Context context, ContextItem contextItem, ContextDevice contextDevice) {
        super(context);
        // Inflated with no parent, so it belongs nowhere until the caller adds it.
        view = View.inflate(context, R.layout.context_relay_device, null);
        this.contextItem = contextItem;
        this.contextDevice = contextDevice;
        ((TextView) view.findViewById(R.id.enableDeviceText)).setText(ApplicationService.languageManager.getValue("context_add_device"));
        ((TextView) view.findViewById(R.id.onOffDeviceText)).setText(ApplicationService.languageManager.getValue("on_off_device"));
        enableDeviceSwitch = view.findViewById(R.id.enableDeviceSwitch);
        onOffDeviceSwitch = view.findViewById(R.id.onOffDeviceSwitch);
        // As in ControlAirView, an inactive device starts as "on", and the switches are set
        // before their listeners are attached.
        if (!contextDevice.isActive()) {
            contextDevice.setOnOffValue(1);
        }
        enableDeviceSwitch.setChecked(contextDevice.isActive());
        // Any on/off value other than 1 shows as off.
        onOffDeviceSwitch.setChecked(contextDevice.getOnOffValue() == 1);
        // Because the listeners come after the setChecked calls, the initial state fires no
        // listener and does not add the device to contextItem again.
        setAction();
    }

    public View getView() {
        return view;
    }

    private void setAction() {
        enableDeviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is set before the list changes, so the device reads as active when it
                // is added.
                contextDevice.setActive(isChecked);
                if (isChecked) {
                    contextItem.addActiveDevice(contextDevice);
                } else {
                    contextItem.removeActiveDevice(contextDevice);
                }
            }
        });
        onOffDeviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked maps to 1 and unchecked to 0, the same values the constructor reads.
                contextDevice.setOnOffValue(isChecked ? 1 : 0);
            }
        });
    }
}
