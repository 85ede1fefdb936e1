/*
 * Edits one schedule entry of a relay device by extending the base schedule detail screen with
 * on/off, sensor and optional end-time rows. onCreateView calls init to bind the rows, updateValue
 * to load the switches from schedulePowerValue and isSensor, and action to attach listeners, in
 * that order. The listeners set isChanged, swap the on/off wording of the time labels and refresh
 * the end-time row through updateRelayUI. prepareSchedule turns the form into one XML item string,
 * and checkStartTime and checkEndTime keep the start and end times ordered.
 */
package com.braverex.schedule.add_schedule;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.braverex.sync.interfaces.device.DeviceScheduleValue;
import com.braverex.util.DatetimeConvert;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ScheduleRelayFragment extends ScheduleDetailFragment {
    /**
     * Each row is a layout, its title text and a switch; the rows share child ids, so init looks
     * up each child inside its own row.
     */
    private View onOffLayout;
    private TextView onOffTitle;
    private SwitchButton onOffSwitch;
    private View sensorLayout;
    private TextView sensorTitle;
    private SwitchButton sensorSwitch;
    private View addTimeOnOffLayout;
    private TextView addTimeOnOff;
    private SwitchButton addTimeSwitch;
    /**
     * The end-time row shows a clickable time text instead of a switch and is visible only while
     * addTimeSwitch is on.
     */
    private View endTimeLayout;
    private TextView endTimeTitle;
    private TextView endTimeText;


    //use in create schedule
    public static ScheduleRelayFragment newInstance(DeviceItem scheduleInfoParent) {
        // Only roomID and key go into the arguments; deviceItem is set straight on the instance.
        Bundle args = new Bundle();
        args.putInt("roomID", scheduleInfoParent.getRoomID());
        args.putString("key", scheduleInfoParent.getKey());
        args.putBoolean("isCreate", true);
        ScheduleRelayFragment fragment = new ScheduleRelayFragment();
        fragment.setArguments(args);
        fragment.deviceItem = scheduleInfoParent;
        fragment.isCreate = true;
        return fragment;
    }

    //use in edit schedule
    public static ScheduleRelayFragment newInstance(DeviceItem scheduleInfoParent, int scheduleIndex) {
        // The edit variant stores the scheduleIndex of the entry being edited, and does not put an
        // isCreate flag in the arguments.
        Bundle args = new Bundle();
        args.putInt("roomID", scheduleInfoParent.getRoomID());
        args.putString("key", scheduleInfoParent.getKey());
        args.putInt("scheduleIndex", scheduleIndex);
        ScheduleRelayFragment fragment = new ScheduleRelayFragment();
        fragment.setArguments(args);
        fragment.deviceItem = scheduleInfoParent;
        fragment.scheduleIndex = scheduleIndex;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init has to run first because updateValue and action use the views it binds; updateValue
        // runs before action so its setChecked calls do not reach the listeners and set isChanged.
        View view = inflater.inflate(R.layout.schedule_detail_relay, container, false);
        init(view);
        sensorTitle.setText(ApplicationService.languageManager.getValue("schedule_sensor"));
        onOffTitle.setText(ApplicationService.languageManager.getValue("schedule_on_off"));
        updateValue();
        action();

        //End time update
        updateRelayUI(addTimeSwitch.isChecked(), onOffSwitch.isChecked(), endTimeText.getText().toString(), endTimeText);
        return view;
    }

    @Override
    protected void createNewSchedule() {
        super.createNewSchedule();
        // Replaces the base default power value with one built on the device's set register, which
        // updateValue then reads through getValue for the on/off switch and getPower for the
        // add-time switch.
        schedulePowerValue = new DeviceScheduleValue(deviceItem.getSetRegister(), 1, 0);
    }

    protected void updateValue() {
        super.updateValue();
        sensorSwitch.setChecked(isSensor);
        onOffSwitch.setChecked(schedulePowerValue.getValue() != 0);
        addTimeSwitch.setChecked(schedulePowerValue.getPower() != 0);
        // A zero power means no end time, so the end-time row stays hidden.
        endTimeLayout.setVisibility(schedulePowerValue.getPower() == 0 ? View.GONE : View.VISIBLE);


        // When the relay is switched on at the start time, the extra time turns it off, and the
        // other way round; the onOffSwitch listener repeats this branch, so both must be changed
        // together.
        if (onOffSwitch.isChecked()) {
            addTimeOnOff.setText(ApplicationService.languageManager.getValue("schedule_add_time_off"));
            startTimeTitle.setText(ApplicationService.languageManager.getValue("schedule_time_on"));
            endTimeTitle.setText(ApplicationService.languageManager.getValue("schedule_time_off"));
        } else {
            addTimeOnOff.setText(ApplicationService.languageManager.getValue("schedule_add_time_on"));
            startTimeTitle.setText(ApplicationService.languageManager.getValue("schedule_time_off"));
            endTimeTitle.setText(ApplicationService.languageManager.getValue("schedule_time_on"));
        }
    }

    protected void init(View view) {
        super.init(view);
        onOffLayout = view.findViewById(R.id.onOffLayout);
        onOffTitle = onOffLayout.findViewById(androidx.media.R.id.title);
        onOffSwitch = onOffLayout.findViewById(R.id.switchCompat);

        sensorLayout = view.findViewById(R.id.sensorLayout);
        sensorTitle = sensorLayout.findViewById(androidx.media.R.id.title);
        sensorSwitch = sensorLayout.findViewById(R.id.switchCompat);

        addTimeOnOffLayout = view.findViewById(R.id.addTimeOnOffLayout);
        addTimeOnOff = addTimeOnOffLayout.findViewById(androidx.media.R.id.title);
        addTimeSwitch = addTimeOnOffLayout.findViewById(R.id.switchCompat);

        endTimeLayout = view.findViewById(R.id.endTimeLayout);
        endTimeTitle = endTimeLayout.findViewById(androidx.media.R.id.title);
        endTimeText = endTimeLayout.findViewById(R.id.value);
        // Hidden until updateValue or the addTimeSwitch listener shows it.
        endTimeLayout.setVisibility(View.GONE);

        onOffTitle.setTypeface(typefaceRegular);
        sensorTitle.setTypeface(typefaceRegular);
        addTimeOnOff.setTypeface(typefaceRegular);
        endTimeTitle.setTypeface(typefaceRegular);
        endTimeText.setTypeface(typefaceRegular);
    }

    protected void action() {
        super.action();
        onOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isChanged is set on every switch change.
                isChanged = true;
                if (isChecked) {
                    addTimeOnOff.setText(ApplicationService.languageManager.getValue("schedule_add_time_off"));
                    startTimeTitle.setText(ApplicationService.languageManager.getValue("schedule_time_on"));
                    endTimeTitle.setText(ApplicationService.languageManager.getValue("schedule_time_off"));
                } else {
                    addTimeOnOff.setText(ApplicationService.languageManager.getValue("schedule_add_time_on"));
                    startTimeTitle.setText(ApplicationService.languageManager.getValue("schedule_time_off"));
                    endTimeTitle.setText(ApplicationService.languageManager.getValue("schedule_time_on"));
                }
                updateRelayUI(addTimeSwitch.isChecked(), onOffSwitch.isChecked(), endTimeText.getText().toString(), endTimeText);
            }
        });
        sensorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isChanged = true;
            }
        });
        addTimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isChanged = true;
                // Showing the row is enough here; updateRelayUI below then redraws the end-time
                // text for the new state.
                endTimeLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                updateRelayUI(addTimeSwitch.isChecked(), onOffSwitch.isChecked(), endTimeText.getText().toString(), endTimeText);
            }
        });
        endTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("CCC", "Relay");
                // Clears the shared isStartTime flag before posting message 1006 with the endTime
                // Calendar as its obj to the app-wide handler, which receives the end time rather
                // than the start time.
                ApplicationService.isStartTime = false;
                Message msg = new Message();
                msg.what = 1006;
                msg.obj = endTime;
                ApplicationService.appHandler.sendMessage(msg);
            }
        });
    }

    @Override
    protected String prepareSchedule() {
        DatetimeConvert.getDatetime(startTime);
        DatetimeConvert.getDatetime(endTime);
        // Locale.US keeps the numbers in ASCII digits. enable and sensor are written as 1 or 0,
        // the room id goes into areaid, and the element body is the relay register value from
        // getRelayValue.
        String xml = String.format(Locale.US, "<item begin=\"%s\" end=\"%s\" enable=\"%d\" recurrent=\"%s\" areaid=\"%s\" sensor=\"%d\">%s</item>",
                startTimeSet, endTimeSet, isEnable ? 1 : 0, recurrent, deviceItem.getRoomID(), getStateSwitch(sensorSwitch), getRelayValue());
        return xml;
    }

    @Override
    protected void setEndTimeText(String text) {
        super.setEndTimeText(text);
        // The end time is formatted with the language's datetime_format and then converted for the
        // device's 12 or 24 hour setting.
        String time = DatetimeConvert.getDatetime(endTime, ApplicationService.languageManager.getValue("datetime_format"), "");
        time = ApplicationService.convertTimeDeviceScheduleWithIs24h(time);
        // An empty text keeps the formatted string unchanged; otherwise only the first marker
        // found, checked in the order SA, AM, CH, PM, is replaced by the given text.
        if (!text.equals("")) {
            if (time.contains("SA")) {
                time = time.replace("SA", text);
            } else if (time.contains("AM")) {
                time = time.replace("AM", text);
            } else if (time.contains("CH")) {
                time = time.replace("CH", text);
            } else if (time.contains("PM")) {
                time = time.replace("PM", text);
            }
        }
        endTimeText.setText(time);
        if (ApplicationService.is24h()) {
            ampmValue = "";
        } else {
            // In 12-hour mode the text before the first comma must contain a space; for example
            // "08:30 PM, Mon" splits to "08:30 PM" and then gives "PM".
            ampmValue = time.split(",")[0].split(" ")[1];
        }
        updateRelayUI(addTimeSwitch.isChecked(), onOffSwitch.isChecked(), endTimeText.getText().toString(), endTimeText);
    }

    @Override
    protected boolean checkStartTime(Calendar startTime, String end, String start) {
        // Both strings are parsed as yyyy-MM-dd HH:mm:ss; if parsing fails, the calendar affected
        // keeps the current time it got from getInstance, and the comparison goes ahead with it.
        Calendar calender1 = Calendar.getInstance();
        Calendar calender2 = Calendar.getInstance();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            calender1.setTime(sdf1.parse(end));
            calender2.setTime(sdf2.parse(start));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // When the time parsed from end is later than the one parsed from start, an enabled end
        // time makes the check fail. Without an end time, the endTime field is moved to the new
        // start plus 1 hour 15 seconds, so a 10:00:00 start gives 11:00:15, and its text is
        // redrawn.
        if (calender1.getTimeInMillis() > calender2.getTimeInMillis()) {
            if (addTimeSwitch.isChecked()) {
                return false;
            } else {
                endTime.setTime(startTime.getTime());
                endTime.add(Calendar.HOUR, 1);
                endTime.add(Calendar.SECOND, 15);
                setEndTimeText(ampmEnd);
            }
        }
        return true;
    }

    @Override
    protected boolean checkEndTime(Calendar endTime, String end, String start) {
        Calendar calender1 = Calendar.getInstance();
        Calendar calender2 = Calendar.getInstance();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            calender1.setTime(sdf1.parse(end));
            calender2.setTime(sdf2.parse(start));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Passes only when the time parsed from start is strictly later than the one parsed from
        // end; equal times fail.
        return calender2.getTimeInMillis() > calender1.getTimeInMillis();
    }

    private String getRelayValue() {
        // Builds the relay value from the set register together with the states of the on/off and
        // add-time switches, using the base class getRegisterValue.
        return getRegisterValue(deviceItem.getSetRegister(), getStateSwitch(onOffSwitch), getStateSwitch(addTimeSwitch));
    }
}
