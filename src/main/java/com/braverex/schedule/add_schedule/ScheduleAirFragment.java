/*
 * Edits or creates one schedule for an air-conditioner device: a power on/off switch, a target
 * temperature, a sensor switch and an optional second (end) time. The two factories keep the
 * device in fields and store either a schedule index or the create flag. createNewSchedule and
 * loadSchedule fill schedulePowerValue and scheduletTemperatureValue. onCreateView then pushes
 * those values into the widgets through init, updateValue and action, in that order. Temperature
 * edits go through SetTemperatureDialog and come back as request 1003, and end-time edits are
 * posted to the app handler as message 1005. prepareSchedule serialises the result into one item
 * XML string.
 */
package com.braverex.schedule.add_schedule;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.braverex.schedule.SetTemperatureDialog;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceAir;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.braverex.sync.interfaces.device.DeviceScheduleValue;
import com.braverex.util.DatetimeConvert;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ScheduleAirFragment extends ScheduleDetailFragment {
    private DeviceAir deviceAir;
    /**
     * Static, so the last value is shared by every instance; setEndTimeText sets it to the end
     * time's AM/PM word, or to empty in 24-hour mode.
     */
    public static String ampmValue = "";

    private View onOffLayout;
    private TextView onOffTitle;
    private SwitchButton onOffSwitch;

    private View temperatureBeginLayout;
    private TextView temperatureBeginTitle;
    private TextView temperatureBeginText;

    private View temperatureEndLayout;
    private TextView temperatureEndTitle;
    private TextView temperatureEndText;

    private View sensorLayout;
    private TextView sensorTitle;
    private SwitchButton sensorSwitch;

    private View addTimeOnOffLayout;
    private TextView addTimeOnOff;
    private SwitchButton addTimeSwitch;

    private View endTimeLayout;
    private TextView endTimeTitle;
    private TextView endTimeText;

    /**
     * Null until a schedule is created or loaded with a temperature entry; while null, no
     * temperature entry is saved and the temperature text is not set.
     */
    private DeviceScheduleValue scheduletTemperatureValue;

    /**
     * This default is replaced by 25 in createNewSchedule or by the loaded temperature register
     * value.
     */
    private int temperatureValue = 18;
    /**
     * Set by any toggle of the add-time switch and cleared after the scroll, so other layout
     * animations do not scroll the page.
     */
    private boolean isAddTime;

    /**
     * Edit mode: roomID and key go into the arguments next to the direct fields, so the device can
     * be found again after the system re-creates the fragment; the cast fails for a device that is
     * not a DeviceAir.
     */
    public static ScheduleAirFragment newInstance(DeviceItem deviceItem, int scheduleIndex) {
        Bundle args = new Bundle();
        args.putInt("roomID", deviceItem.getRoomID());
        args.putString("key", deviceItem.getKey());
        args.putInt("scheduleIndex", scheduleIndex);

        ScheduleAirFragment fragment = new ScheduleAirFragment();
        fragment.setArguments(args);

        fragment.deviceItem = deviceItem;
        fragment.deviceAir = (DeviceAir) deviceItem;

        fragment.scheduleIndex = scheduleIndex;
        return fragment;
    }

    /**
     * Create mode, with no schedule index.
     */
    public static ScheduleAirFragment newInstance(DeviceItem deviceItem) {
        Bundle args = new Bundle();
        args.putInt("roomID", deviceItem.getRoomID());
        args.putString("key", deviceItem.getKey());
        args.putBoolean("isCreate", true);

        ScheduleAirFragment fragment = new ScheduleAirFragment();
        fragment.setArguments(args);

        fragment.deviceItem = deviceItem;
        fragment.deviceAir = (DeviceAir) deviceItem;

        fragment.isCreate = true;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedule_detail_air, container, false);

        // init must run first because updateValue and action use the bound views, and updateValue
        // runs before action so its setChecked calls do not reach the listeners and mark the
        // schedule as changed.
        init(view);
        onOffTitle.setText(ApplicationService.languageManager.getValue("schedule_on_off"));

        temperatureBeginTitle.setText(ApplicationService
                .languageManager.getValue("schedule_temperature"));

        temperatureEndTitle.setText(ApplicationService
                .languageManager.getValue("schedule_temperature"));

        sensorTitle.setText(ApplicationService.languageManager.getValue
                ("schedule_sensor"));

        updateValue();
        action();
        // Called again after every change below with the current switches, temperature and
        // end-time text.
        updateAirUI(addTimeSwitch.isChecked(), onOffSwitch.isChecked(),
                temperatureValue, endTimeText.getText().toString(), endTimeText);
        return view;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both temperature rows use request 1003; a cancelled dialog leaves the value alone, and a
        // result without the extra sets the temperature to 0.
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            isChanged = true;
            temperatureValue = data.getIntExtra("temperature", 0);
            setTemperatureText();
            updateAirUI(addTimeSwitch.isChecked(), onOffSwitch.isChecked(),
                    temperatureValue, endTimeText.getText().toString(), endTimeText);
        }
    }

    @Override
    protected void createNewSchedule() {
        // deviceItem may have been found again in onCreate after the system re-created the fragment
        deviceAir = (DeviceAir) deviceItem;
        super.createNewSchedule();

        // A new schedule starts with the power value 1, which updateValue reads as on, and a
        // temperature of 25.
        schedulePowerValue = new DeviceScheduleValue(deviceAir.getPowerRegister(), 1, 0);
        scheduletTemperatureValue = new DeviceScheduleValue(deviceAir.getTemperatureRegister(),
                25, 0);
        temperatureValue = scheduletTemperatureValue.getValue();
    }

    @Override
    protected void loadSchedule() {
        // deviceItem may have been found again in onCreate after the system re-created the fragment
        deviceAir = (DeviceAir) deviceItem;
        super.loadSchedule();

        DeviceScheduleValue item;
        // If several entries share a register, the last one wins; a schedule without a temperature
        // entry leaves scheduletTemperatureValue as it was.
        for (int i = 0; i < deviceScheduleItem.getArrayValue().getCount(); i++) {
            item = (DeviceScheduleValue) deviceScheduleItem.getArrayValue().getAt(i);
            int register = item.getRegister();

            if (register == deviceAir.getTemperatureRegister()) {
                scheduletTemperatureValue = item;
                temperatureValue = scheduletTemperatureValue.getValue();
            }

            if (register == deviceAir.getPowerRegister())
                schedulePowerValue = item;
        }
    }

    @Override
    protected void updateValue() {
        super.updateValue();

        // The power entry's value gives the on/off state and its power field gives the second-time
        // state, so value 0 with power 1 means off at the start time, on again at the end time,
        // with the end temperature row shown.
        onOffSwitch.setChecked(schedulePowerValue.getValue() != 0);

        addTimeSwitch.setChecked(schedulePowerValue.getPower() != 0);
        endTimeLayout.setVisibility(schedulePowerValue.getPower() != 0 ? View.VISIBLE : View.GONE);

        sensorSwitch.setChecked(isSensor);

        // The begin temperature row shows when the start time turns the device on, and the end
        // temperature row only when the start time turns it off and a second time turns it on;
        // both rows show the same temperatureValue.
        temperatureBeginLayout.setVisibility(onOffSwitch.isChecked() ? View.VISIBLE : View.GONE);
        temperatureEndLayout.setVisibility(!onOffSwitch.isChecked() && addTimeSwitch.isChecked() ?
                View.VISIBLE : View.GONE);

        if (scheduletTemperatureValue != null) {
            setTemperatureText();
        }

        // The labels swap: when on, the start time is the on time and the second time turns it
        // off; otherwise the reverse.
        if (onOffSwitch.isChecked()) {
            addTimeOnOff.setText(ApplicationService.languageManager.getValue("schedule_add_time_off"));
            startTimeTitle.setText(ApplicationService.languageManager.getValue("schedule_time_on"));
            endTimeTitle.setText(ApplicationService.languageManager.getValue("schedule_time_off"));
        } else {
            addTimeOnOff.setText(ApplicationService.languageManager.getValue("schedule_add_time_on"));
            startTimeTitle.setText(ApplicationService.languageManager.getValue("schedule_time_off"));
            endTimeTitle.setText(ApplicationService.languageManager.getValue("schedule_time_on"));
        }

        updateAirUI(addTimeSwitch.isChecked(), onOffSwitch.isChecked(),
                temperatureValue, endTimeText.getText().toString(), endTimeText);
    }

    /**
     * Each included row is reached through the same child ids (title, value, switchCompat), so the
     * row layout must be found first and searched inside; the end time row stays hidden until
     * updateValue decides.
     */
    @Override
    protected void init(View view) {
        super.init(view);

        onOffLayout = view.findViewById(R.id.onOffLayout);
        onOffTitle = onOffLayout.findViewById(R.id.title);
        onOffSwitch = onOffLayout.findViewById(R.id.switchCompat);

        temperatureBeginLayout = view.findViewById(R.id.temperatureBeginLayout);
        temperatureBeginTitle = temperatureBeginLayout.findViewById(R.id.title);
        temperatureBeginText = temperatureBeginLayout.findViewById(R.id.value);

        sensorLayout = view.findViewById(R.id.sensorLayout);
        sensorTitle = sensorLayout.findViewById(R.id.title);
        sensorSwitch = sensorLayout.findViewById(R.id.switchCompat);

        addTimeOnOffLayout = view.findViewById(R.id.addTimeOnOffLayout);
        addTimeOnOff = addTimeOnOffLayout.findViewById(R.id.title);
        addTimeSwitch = addTimeOnOffLayout.findViewById(R.id.switchCompat);

        endTimeLayout = view.findViewById(R.id.endTimeLayout);
        endTimeTitle = endTimeLayout.findViewById(R.id.title);
        endTimeText = endTimeLayout.findViewById(R.id.value);
        endTimeLayout.setVisibility(View.GONE);

        temperatureEndLayout = view.findViewById(R.id.temperatureEndLayout);
        temperatureEndTitle = temperatureEndLayout.findViewById(R.id.title);
        temperatureEndText = temperatureEndLayout.findViewById(R.id.value);

        onOffTitle.setTypeface(typefaceRegular);
        temperatureBeginTitle.setTypeface(typefaceRegular);
        temperatureBeginText.setTypeface(typefaceRegular);

        sensorTitle.setTypeface(typefaceRegular);

        addTimeOnOff.setTypeface(typefaceRegular);
        endTimeTitle.setTypeface(typefaceRegular);
        endTimeText.setTypeface(typefaceRegular);

        temperatureEndTitle.setTypeface(typefaceRegular);
        temperatureEndText.setTypeface(typefaceRegular);
    }

    @Override
    protected void action() {
        super.action();

        // Repeats the visibility and label rules of updateValue for user toggles; the two places
        // must be changed together.
        onOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isChanged = true;

                if (b) {
                    temperatureBeginLayout.setVisibility(View.VISIBLE);
                    temperatureEndLayout.setVisibility(View.GONE);

                    addTimeOnOff.setText(ApplicationService.languageManager.getValue
                            ("schedule_add_time_off"));
                    startTimeTitle.setText(ApplicationService.languageManager.getValue
                            ("schedule_time_on"));
                    endTimeTitle.setText(ApplicationService.languageManager.getValue
                            ("schedule_time_off"));
                } else {
                    temperatureBeginLayout.setVisibility(View.GONE);
                    temperatureEndLayout.setVisibility(addTimeSwitch.isChecked() ?
                            View.VISIBLE : View.GONE);

                    addTimeOnOff.setText(ApplicationService.languageManager.getValue
                            ("schedule_add_time_on"));
                    startTimeTitle.setText(ApplicationService.languageManager.getValue
                            ("schedule_time_off"));
                    endTimeTitle.setText(ApplicationService.languageManager.getValue
                            ("schedule_time_on"));
                }

                updateAirUI(addTimeSwitch.isChecked(), onOffSwitch.isChecked(),
                        temperatureValue, endTimeText.getText().toString(), endTimeText);
            }
        });

        sensorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isChanged = true;
            }
        });

        // The end temperature row opens only when the device is switched off at the start time,
        // and turning the second time off hides both end rows.
        addTimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isChanged = true;
                isAddTime = true;
                if (b) {
                    endTimeLayout.setVisibility(View.VISIBLE);
                    if (!onOffSwitch.isChecked())
                        temperatureEndLayout.setVisibility(View.VISIBLE);
                } else {
                    endTimeLayout.setVisibility(View.GONE);
                    temperatureEndLayout.setVisibility(View.GONE);
                }
                updateAirUI(addTimeSwitch.isChecked(), onOffSwitch.isChecked(),
                        temperatureValue, endTimeText.getText().toString(), endTimeText);
            }
        });

        // Requires contentLayout to have a LayoutTransition, because the result is used directly.
        contentLayout.getLayoutTransition().addTransitionListener(new LayoutTransition.
                TransitionListener() {

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container,
                                      View view, int transitionType) {
                // Once the end rows finish animating in, the scroll view moves to the bottom so
                // they are visible; posting waits until layout is done.
                if (addTimeSwitch.isChecked() && isAddTime) {
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                            isAddTime = false;
                        }
                    });
                }
            }

            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container,
                                        View view, int transitionType) {

            }
        });

        endTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.e("CCC", "Airrrrr");

                // The pick is marked as an end-time pick in shared state before message 1005
                // carries the endTime calendar to the app handler.
                ApplicationService.isStartTime = false;
                Message m = new Message();
                m.what = 1005;
                m.obj = ScheduleAirFragment.this.endTime;
                ApplicationService.appHandler.sendMessage(m);
            }
        });

        // Both temperature rows open the same dialog seeded with the current value and share
        // request 1003, so one temperatureValue serves both.
        temperatureBeginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SetTemperatureDialog.class);
                intent.putExtra("temperature", temperatureValue);
                startActivityForResult(intent, 1003);
            }
        });

        temperatureEndText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SetTemperatureDialog.class);
                intent.putExtra("temperature", temperatureValue);
                startActivityForResult(intent, 1003);
            }
        });
    }

    /**
     * Builds one item element with begin, end, enable, recurrent, area id and sensor attributes,
     * whose body is the temperature entry (if any) followed by the power entry; an enabled
     * schedule with the sensor off gives enable="1" sensor="0", and Locale.US keeps the digits in
     * ASCII.
     */
    @Override
    protected String prepareSchedule() {
        DatetimeConvert.getDatetime(endTime);
        String xml = String.format(Locale.US, "%s%s", getTemperatureValue(), getOnOffValue());

        return String.format(Locale.US,
                "<item begin=\"%s\" end=\"%s\" enable=\"%d\"" +
                        " recurrent=\"%s\" areaid=\"%s\" sensor=\"%d\">%s</item>",
                startTimeSet, endTimeSet,
                (isEnable ? 1 : 0), recurrent,
                deviceAir.getRoomID(), getStateSwitch(sensorSwitch), xml);
    }

    /**
     * Formats endTime with the localized date format and the 12/24-hour setting, then replaces the
     * first AM/PM token it finds ("SA", "AM", "CH" or "PM", checked in that order) with ampm; an
     * empty ampm keeps the text as formatted.
     */
    @Override
    protected void setEndTimeText(String ampm) {
        super.setEndTimeText(ampm);

        String timeMain = DatetimeConvert.getDatetime(endTime,
                ApplicationService.languageManager.getValue("datetime_format"), "");
        timeMain = ApplicationService.convertTimeDeviceScheduleWithIs24h(timeMain);

        if (!ampm.equals("")) {
            if (timeMain.contains("SA")) {
                timeMain = timeMain.replace("SA", ampm);
            } else if (timeMain.contains("AM")) {
                timeMain = timeMain.replace("AM", ampm);
            } else if (timeMain.contains("CH")) {
                timeMain = timeMain.replace("CH", ampm);
            } else if (timeMain.contains("PM")) {
                timeMain = timeMain.replace("PM", ampm); // 12H
            }
        }
        endTimeText.setText(timeMain);

        // In 12-hour mode the second space-separated word before the first comma is taken, so
        // "07:30 PM, Mon" gives "PM".
        if (ApplicationService.is24h()) {
            ampmValue = "";
        } else {
            // Chinh sua theo format : 01:00, : 14 : 00
            ampmValue = timeMain.split(",")[0].split(" ")[1];
        }

        updateAirUI(addTimeSwitch.isChecked(), onOffSwitch.isChecked(),
                temperatureValue, endTimeText.getText().toString(), endTimeText);
    }

    /**
     * Both texts are parsed as "yyyy-MM-dd HH:mm:ss", and a text that fails to parse leaves its
     * calendar at the current time. A start later than the end fails only when a second time is
     * enabled; otherwise the end moves to the picked time plus 1 hour 15 seconds (08:00 gives
     * 09:00:15) and its text is refreshed.
     */
    @Override
    protected boolean checkStartTime(Calendar calendar, String startTimeText,
                                     String endTimeText) {
        Calendar startTimeCalendar = Calendar.getInstance();
        Calendar endTimeCalendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat
                ("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            startTimeCalendar.setTime(
                    dateFormat.parse(startTimeText));
            endTimeCalendar.setTime(
                    dateFormat.parse(endTimeText));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // neu time start lon hon time end (time start sau, time end truoc) => fail
        if (startTimeCalendar.getTimeInMillis() > endTimeCalendar.getTimeInMillis()) {
            if (addTimeSwitch.isChecked()) {
                return false; //fail
            } else {
                //neu day la neu day la time tat thi setEndTime neu khong co time cong them
                endTime.setTime(calendar.getTime());
                endTime.add(Calendar.HOUR, 1);
                endTime.add(Calendar.SECOND, 15);
                setEndTimeText(ampmEnd);
            }
        }
        return true;
    }

    /**
     * Returns true only when the end is strictly after the start, so equal times fail.
     */
    @Override
    protected boolean checkEndTime(Calendar calendar, String startTimeText,
                                   String endTimeText) {
        Calendar startTimeCalendar = Calendar.getInstance();
        Calendar endTimeCalendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat
                ("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            startTimeCalendar.setTime(
                    dateFormat.parse(startTimeText));
            endTimeCalendar.setTime(
                    dateFormat.parse(endTimeText));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // neu time start lon hon time end (time start sau, time end truoc) => fail
        if (endTimeCalendar.getTimeInMillis() > startTimeCalendar.getTimeInMillis()) {
            return true;
        }
        return false;
    }

    /**
     * Returns an empty string when no temperature entry exists, so prepareSchedule leaves it out
     * of the item body.
     */
    private String getTemperatureValue() {
        if (scheduletTemperatureValue == null)
            return "";
        return getRegisterValue(deviceAir.getTemperatureRegister(),
                temperatureValue,0);
    }



    /**
     * The on/off switch state is sent as the value and the add-time switch state as the third
     * argument, in the same pairing that updateValue reads back as value and power.
     */
    private String getOnOffValue() {
        return getRegisterValue(deviceAir.getPowerRegister(),
                getStateSwitch(onOffSwitch), getStateSwitch(addTimeSwitch));
    }

    /**
     * (char)176 is the degree sign, so 24 shows as "24°C" in both rows.
     */
    private void setTemperatureText() {
        temperatureBeginText.setText(String.format(Locale.ENGLISH, "%s%cC",
                temperatureValue, (char)176));
        temperatureEndText.setText(String.format(Locale.ENGLISH, "%s%cC",
                temperatureValue, (char)176));
    }

}
