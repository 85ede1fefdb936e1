/*
 * Edits one schedule entry for a dimmer-style device as a percentage on a seek bar, plus a sensor
 * switch. onCreateView binds the views, picks the title by device type or icon, fills in the
 * stored value, and attaches listeners only after that. Moving the bar snaps triacValue down to a
 * multiple of 10 and updates the percent label; either control sets isChanged. prepareSchedule
 * writes the switch state and triacValue into one XML item string through getRegisterValue.
 */
package com.braverex.schedule.add_schedule;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.braverex.sync.interfaces.device.DeviceScheduleValue;
import com.braverex.util.DatetimeConvert;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

import java.util.Locale;

public class ScheduleTriacFragment extends ScheduleDetailFragment {

    private View openLayout;
    private TextView openTitle;
    private SeekBar openSeekBar;
    private TextView openValue;
    private View sensorLayout;
    private TextView sensorTitle;
    private SwitchButton sensorSwitch;
    /**
     * Percentage sent to the device; after a drag it is always a multiple of 10, but a loaded
     * value is kept exactly until the bar is moved.
     */
    private int triacValue = 0;

    public static ScheduleTriacFragment newInstance(DeviceItem deviceItem, int scheduleIndex) {
        Bundle bundle = new Bundle();
        bundle.putInt("roomID", deviceItem.getRoomID());
        bundle.putString("key", deviceItem.getKey());
        bundle.putInt("scheduleIndex", scheduleIndex);
        ScheduleTriacFragment elementFragment = new ScheduleTriacFragment();
        elementFragment.setArguments(bundle);
        elementFragment.deviceItem = deviceItem;
        elementFragment.scheduleIndex = scheduleIndex;
        return elementFragment;
    }

    public static ScheduleTriacFragment newInstance(DeviceItem deviceItem) {
        Bundle bundle = new Bundle();
        bundle.putInt("roomID", deviceItem.getRoomID());
        bundle.putString("key", deviceItem.getKey());
        bundle.putBoolean("isCreate", true);
        ScheduleTriacFragment elementFragment = new ScheduleTriacFragment();
        elementFragment.setArguments(bundle);
        elementFragment.deviceItem = deviceItem;
        elementFragment.isCreate = true;
        return elementFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedule_detail_triac, container, false);
        // The order matches the TV screen: views are bound before updateValue fills them, and
        // listeners come last, so the initial setProgress and setChecked do not set isChanged.
        init(view);
        sensorTitle.setText(ApplicationService.languageManager.getValue("schedule_sensor"));
        // The curtain check is case-insensitive and wins over the icon; otherwise an icon
        // containing "light" or "lamp" gets the brightness title, and anything else gets the
        // generic one.
        if ("curtain".equalsIgnoreCase(deviceItem.getType())) {
            openTitle.setText(ApplicationService.languageManager.getValue("schedule_open_curtain"));
        } else if (deviceItem.getIcon().contains("light") || deviceItem.getIcon().contains("lamp")) {
            openTitle.setText(ApplicationService.languageManager.getValue("schedule_brightness"));
        } else {
            openTitle.setText(ApplicationService.languageManager.getValue("schedule_open_triac"));
        }
        updateValue();
        action();
        updateTriacUI(percent(triacValue), false);
        return view;
    }

    @Override
    protected void createNewSchedule() {
        super.createNewSchedule();
        // New entries start at value 50 for the device's set register.
        schedulePowerValue = new DeviceScheduleValue(deviceItem.getSetRegister(), 50, 0);
        triacValue = schedulePowerValue.getValue();
    }

    @Override
    protected void loadSchedule() {
        super.loadSchedule();
        triacValue = schedulePowerValue.getValue();
    }

    @Override
    protected void updateValue() {
        super.updateValue();
        sensorSwitch.setChecked(isSensor);
        openValue.setText(percent(triacValue));
        // Setting the progress before action attaches its listener keeps the loaded value from
        // being snapped or flagged as changed.
        openSeekBar.setProgress(triacValue);
    }

    @Override
    protected void init(View view) {
        super.init(view);
        openLayout = view.findViewById(R.id.openLayout);
        openTitle = openLayout.findViewById(androidx.media.R.id.title);
        openValue = openLayout.findViewById(R.id.value);
        openSeekBar = openLayout.findViewById(R.id.seekBar);
        sensorLayout = view.findViewById(R.id.sensorLayout);
        sensorTitle = sensorLayout.findViewById(androidx.media.R.id.title);
        sensorSwitch = sensorLayout.findViewById(R.id.switchCompat);
        openTitle.setTypeface(typefaceRegular);
        openValue.setTypeface(typefaceRegular);
        sensorTitle.setTypeface(typefaceRegular);
    }

    @Override
    protected void action() {
        super.action();

        openSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                isChanged = true;
                // Snap to steps of 10
                triacValue = progress / 10 * 10;
                openValue.setText(percent(triacValue));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sensorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only flags the change; the switch state itself is read in prepareSchedule.
                isChanged = true;
            }
        });
    }

    @Override
    protected String prepareSchedule() {
        String endDatetime = DatetimeConvert.getDatetime(endTime);
        Log.e("ScheduleTriacFragment", "A: " + startTime + " B: " + endDatetime);
        // The sensor attribute comes from the switch's current state through getStateSwitch rather
        // than from the isSensor field that updateValue loaded it from.
        return String.format(Locale.US, "<item begin=\"%s\" end=\"%s\" " +
                        "enable=\"%d\" recurrent=\"%s\" areaid=\"%s\" sensor=\"%d\">%s</item>",
                startTimeSet, endTimeSet, isEnable ? 1 : 0, recurrent, deviceItem.getRoomID(),
                getStateSwitch(sensorSwitch), getTriacValue());
    }

    private String percent(int val) {
        // 50 gives "50%"; %% writes a literal percent sign.
        return String.format(Locale.ENGLISH, "%s%%", val);
    }

    /**
     * Packs triacValue for the device's set register, with 0 as the third argument, as the TV
     * screen does for its channel.
     */
    private String getTriacValue() {
        return getRegisterValue(deviceItem.getSetRegister(), triacValue, 0);
    }
}
