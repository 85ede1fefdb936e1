/*
 * Renders each schedule row in a list for a triac device (a curtain, a light or another output
 * with a level), reusing the row layout and state of the parent adapter. The constructor picks the
 * on and off captions once from the device type or icon. getView fills a new or recycled row from
 * the schedule at that position. getTriacValue pulls the level stored for the device's set
 * register, and that level chooses between the green "on N%" text and the red off text. Toggling a
 * row's switch sends an edit straight to the schedule service.
 */
package com.braverex.schedule.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.braverex.sync.interfaces.device.DeviceScheduleItem;
import com.braverex.sync.interfaces.device.DeviceScheduleValue;
import com.braverex.sync.network.Conversion;
import com.braverex.util.DatetimeConvert;
import com.smarthome.main.R;

import java.util.ArrayList;
import java.util.Locale;

public class ScheduleListTriacAdapter extends ScheduleListAdapter {
    public ScheduleListTriacAdapter(Context context, ArrayList<DeviceScheduleItem> scheduleList,
                                    ArrayList<EditList> scheduleEditList, DeviceItem deviceItem) {
        super(context, scheduleList, scheduleEditList, deviceItem);

        // The type check ignores case, but the icon checks below are case-sensitive substring
        // tests, so an icon "ceiling_light" matches while "Light" does not; a curtain wins even if
        // its icon also contains "light".
        if("curtain".equalsIgnoreCase(deviceItem.getType())) {
            this.onText = ApplicationService.languageManager.getValue("schedule_open_curtain");
            this.offText = ApplicationService.languageManager.getValue("schedule_off_curtain");
        } else if(deviceItem.getIcon().contains("light") || deviceItem.getIcon().contains("lamp")){
            this.onText = ApplicationService.languageManager.getValue("schedule_brightness");
            this.offText = ApplicationService.languageManager.getValue("schedule_off_light");
        } else {
            this.onText = ApplicationService.languageManager.getValue("schedule_open_curtain");
            this.offText = ApplicationService.languageManager.getValue("schedule_off_triac");
        }

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        Resources resources;
        // Recycled rows are read back through getTag, so every row that reaches this adapter must
        // carry its ViewHolder as tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.schedule_item, parent, false);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final DeviceScheduleItem schedule = getItem(position);

        // Disabled schedules stay in the list and are drawn half transparent.
        viewHolder.layout.setAlpha(schedule.isEnable() ? 1.0f : 0.5f);

        // show repeat
        viewHolder.repeat.setText(getRepeat(schedule.getRecurrent(),
                DatetimeConvert.stringToDate(schedule.getBegin())));

        // show sensor
        viewHolder.sensorState.setVisibility(schedule.isActiveSensor()
                ? View.VISIBLE : View.GONE);

        // show enable
        viewHolder.enableSwitch.setOnCheckedChangeListener(null);
        // The listener was cleared just before, so setting the checked state on a recycled row
        // does not fire the previous row's listener and send an unwanted edit.
        viewHolder.enableSwitch.setChecked(schedule.isEnable());
        viewHolder.enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // editList translates the shown row position into the index given to editSchedule,
                // and the new checked state b is handed to prepareSchedule along with the row
                // position.
                ApplicationService.deviceScheduleService.editSchedule(deviceItem.getDevice(),
                        editList.get(position).getPosition(), prepareSchedule(position, b));
            }
        });

        // show time
        String[] timeArr = Conversion.getTimeFromDatetime(schedule.getBegin()).split(" ");
        // A 12-hour time such as "07:30 AM" splits into two parts and shows the AM/PM view, while
        // "19:30" gives one part and hides it.
        if (timeArr.length == 1) {
            viewHolder.firstTime.setText(timeArr[0]);
            viewHolder.amFirstTime.setVisibility(View.GONE);
        } else if (timeArr.length > 1){
            viewHolder.firstTime.setText(timeArr[0]);
            viewHolder.amFirstTime.setText(timeArr[1]);
            viewHolder.amFirstTime.setVisibility(View.VISIBLE);
        }

        // show state
        resources = convertView.getResources();
        // Any non-zero level counts as on, so 60 shows "<onText> 60%"; a schedule with no entry
        // for the set register also yields 0 and shows the off text.
        final int value = getTriacValue(schedule);
        if (value != 0) {
            viewHolder.firstState.setTextColor(resources.getColor(R.color.green));
            viewHolder.firstState.setText(String.format(Locale.getDefault(),"%s %d%%", onText, value));
        } else {
            viewHolder.firstState.setTextColor(resources.getColor(R.color.red));
            viewHolder.firstState.setText(offText);
        }

        return convertView;
    }
    /**
     * Scans the schedule's register entries in order and returns the first one matching the
     * device's set register, or 0 when none matches, which looks the same as an explicit 0.
     */
    private int getTriacValue(DeviceScheduleItem schedule) {
        DeviceScheduleValue value;
        for (int i = 0; i < schedule.getArrayValue().getCount(); i++) {
            value = (DeviceScheduleValue)schedule.getArrayValue().getAt(i);
            if (value.getRegister() == deviceItem.getSetRegister()) {
                return value.getValue();
            }
        }

        return 0;
    }
}
