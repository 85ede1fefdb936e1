/*
 * Edits one air device's settings inside a ContextItem through an inflated layout that callers get
 * from getView. The constructor finds the views, fills them from the device in updateUI, and only
 * then attaches listeners, so the initial setChecked calls fire no callbacks. The enable switch
 * adds the device to or removes it from the context's active devices. The on/off switch writes 1
 * or 0, and the temperature lives in register index 1 of the device.
 */
package com.braverex.context;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.context.ContextDevice;
import com.braverex.sync.interfaces.context.ContextItem;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

import java.util.Locale;

public class ControlAirView extends View {
    /**
     * For example, 25 formats as "25°C".
     */
    public static final String FORMAT_TEMPERATURE = "%d°C";
    /**
     * The inflated layout is what callers display; the ControlAirView itself only holds it.
     */
    private View view;

    private TextView enableDeviceText;
    private TextView onOffDeviceText;
    private TextView temperatureText;
    private TextView temperatureValueText;

    private SwitchButton enableDeviceSwitch;
    private SwitchButton onOffDeviceSwitch;

    private ContextItem contextItem;
    private ContextDevice contextDevice;
    /**
     * Temperature as shown on screen, kept in step with register 1.
     */
    private int temperatureValue;


    public ControlAirView(Context context, ContextItem contextItem, ContextDevice contextDevice) {
        super(context);
        view = View.inflate(context, R.layout.context_air_device, null);
        this.contextItem = contextItem;
        this.contextDevice = contextDevice;
        init();
        updateUI();

        setAction();
    }

    public View getView() {
        return view;
    }

    /**
     * Shows a new temperature and writes it straight into register 1 of the device, with no
     * separate save step in this class.
     */
    public void setTemperatureValue(int value) {
        this.temperatureValue = value;
        String temperatureValueString = String.format(Locale.getDefault(), FORMAT_TEMPERATURE, value);
        temperatureValueText.setText(temperatureValueString);
        contextDevice.getRegisters().get(1).setValue(temperatureValue);
    }

    private void init() {
        enableDeviceText = view.findViewById(R.id.enableDeviceText);
        onOffDeviceText = view.findViewById(R.id.onOffDeviceText);
        temperatureText = view.findViewById(R.id.temperatureText);
        temperatureValueText = view.findViewById(R.id.temperatureValue);

        enableDeviceSwitch = view.findViewById(R.id.enableDeviceSwitch);
        onOffDeviceSwitch = view.findViewById(R.id.onOffDeviceSwitch);

        enableDeviceText.setText(ApplicationService.languageManager.getValue("context_add_device"));
        onOffDeviceText.setText(ApplicationService.languageManager.getValue("schedule_on_off"));
        temperatureText.setText(ApplicationService.languageManager.getValue("schedule_temperature"));
    }

    private void setAction() {
        temperatureValueText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends message 66 with the current temperature to appHandler; this class learns a
                // new value only through setTemperatureValue.
                Message message = new Message();
                message.what = 66;
                message.obj = temperatureValue;
                ApplicationService.appHandler.sendMessage(message);
            }
        });
        enableDeviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sets the flag and keeps the context's active-device list in step with it.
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
                // The on/off value written here is always 1 or 0.
                if (isChecked) {
                    contextDevice.setOnOffValue(1);
                } else {
                    contextDevice.setOnOffValue(0);
                }
            }
        });
    }

    private void updateUI() {
        if (contextDevice.isActive()) {
            temperatureValue = contextDevice.getRegisters().get(1).getValue();
            enableDeviceSwitch.setChecked(contextDevice.isActive());
            onOffDeviceSwitch.setChecked(contextDevice.getOnOffValue() == 1);
            String temperatureValueString = String.format(Locale.getDefault(), FORMAT_TEMPERATURE, temperatureValue);
            temperatureValueText.setText(temperatureValueString);
        } else {
            // An inactive device is reset to on and 25 °C, and both values are written into the
            // device. Opening the view therefore changes the stored values even if the user never
            // enables the device.
            temperatureValue = 25;
            contextDevice.setOnOffValue(1);
            enableDeviceSwitch.setChecked(contextDevice.isActive());
            onOffDeviceSwitch.setChecked(true);
            contextDevice.getRegisters().get(1).setValue(temperatureValue);
            String temperatureValueString = String.format(Locale.getDefault(), FORMAT_TEMPERATURE, temperatureValue);
            temperatureValueText.setText(temperatureValueString);
        }
    }
}
