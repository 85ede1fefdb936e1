/*
 * Builds the inflated scene-setting panel for one device and keeps it in step with the
 * ContextDevice and ContextItem it was given. The constructor fills the labels from the language
 * manager and seeds the switch, slider and percentage text from the device. It then wires
 * listeners that write each later change straight back into the device, and, for the switch, into
 * the item's list of active devices.
 */
package com.braverex.context;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.context.ContextDevice;
import com.braverex.sync.interfaces.context.ContextItem;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

import java.util.Locale;

/**
 * Scene settings of a dimmer (mode 0, brightness) or curtain (mode 1, opening): whether it is in
 * the scene and its level from 0 to 100 in steps of ten. Callers attach getView().
 */
public class ControlTriacView extends View {
    /**
     * Level given to a device that is not yet in the scene, so its slider opens at 50.
     */
    private static final int DEFAULT_VALUE = 50;
    private View view;
    private SwitchButton enableDeviceSwitch;
    private SeekBar openSeekBar;
    private TextView openValue;
    private ContextItem contextItem;
    private ContextDevice contextDevice;

    public ControlTriacView(Context context, ContextItem contextItem, ContextDevice contextDevice, int mode) {
        super(context);
        view = View.inflate(context, R.layout.context_triac_device, null);
        this.contextItem = contextItem;
        this.contextDevice = contextDevice;
        ((TextView) view.findViewById(R.id.enableDeviceText)).setText(ApplicationService.languageManager.getValue("context_add_device"));
        ((TextView) view.findViewById(R.id.openTitle)).setText(ApplicationService.languageManager.getValue(mode == 0 ? "brightness" : "onpen_level"));
        enableDeviceSwitch = view.findViewById(R.id.enableDeviceSwitch);
        openSeekBar = view.findViewById(R.id.openSeekBar);
        openValue = view.findViewById(R.id.openValue);
        // An inactive device starts at the default level; listeners are attached afterwards.
        if (!contextDevice.isActive()) {
            contextDevice.setOnOffValue(DEFAULT_VALUE);
        }
        enableDeviceSwitch.setChecked(contextDevice.isActive());
        // The slider and the text both read the value after the possible reset, so an inactive
        // device shows 50%.
        openSeekBar.setProgress(contextDevice.getOnOffValue());
        openValue.setText(String.format(Locale.US, "%d%%", contextDevice.getOnOffValue()));
        setAction();
    }

    public View getView() {
        return view;
    }

    private void setAction() {
        // Toggling the switch keeps two records in agreement: the device's own active flag, and
        // whether the item lists the device among its active devices.
        enableDeviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                contextDevice.setActive(isChecked);
                if (isChecked) {
                    contextItem.addActiveDevice(contextDevice);
                } else {
                    contextItem.removeActiveDevice(contextDevice);
                }
            }
        });
        openSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Rounds down to a multiple of ten for the text and the stored value, so 57
                // becomes 50 and 9 becomes 0; the thumb stays where it was dragged. Progress
                // changes made in code after this listener is set also arrive here.
                progress = (progress / 10) * 10;
                openValue.setText(String.format(Locale.US, "%d%%", progress));
                contextDevice.setOnOffValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
