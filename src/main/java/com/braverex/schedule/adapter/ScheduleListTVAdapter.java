/*
 * Renders schedule rows for a TV-type device on the shared row layout. The start label shows
 * either off or a channel number. The channel is read from the schedule value at register 16 for
 * "tv" devices and 19 otherwise. Repeat text, opacity, the enable switch and the begin time are
 * filled as in the other schedule adapters. The sensor icon is always hidden, and the end time and
 * states are not updated here.
 */
package com.braverex.schedule.adapter;

import android.content.Context;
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

public class ScheduleListTVAdapter extends ScheduleListAdapter {
    public ScheduleListTVAdapter(Context context,
                                 ArrayList<DeviceScheduleItem> deviceScheduleItems,
                                 ArrayList<EditList> editList, DeviceItem deviceItem) {
        super(context, deviceScheduleItems, editList, deviceItem);
        // The "on" label here is the channel prefix key, and the channel number is appended to it
        // in getView.
        onText = ApplicationService.languageManager.getValue("schedule_number_tv");
        offText = ApplicationService.languageManager.getValue("schedule_off_text");
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, matching the base adapter.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // A recycled convertView already holds its ViewHolder as a tag. Only a null view is
        // inflated.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.schedule_item, parent, false);
            holder = new ViewHolder(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final DeviceScheduleItem item = getItem(position);

        holder.layout.setAlpha(item.isEnable() ? 1.0f
                : 0.5f);
        holder.repeat.setText(getRepeat(item.getRecurrent(), DatetimeConvert.stringToDate(item.getBegin())));
        holder.sensorState.setVisibility(item.isActiveSensor() ? View.VISIBLE : View.GONE);

        // Unhooking first keeps setChecked on a reused switch from sending an edit through the old
        // row's listener.
        holder.enableSwitch.setOnCheckedChangeListener(null);
        holder.enableSwitch.setChecked(item.isEnable());
        holder.enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
                // The edit index is looked up through editList at the captured position, and the
                // XML is rebuilt from the current item.
                ApplicationService.deviceScheduleService.editSchedule(deviceItem.getDevice(),
                        editList.get(position).getPosition(), prepareSchedule(position, isCheck));
            }
        });

        // A second space-separated part, such as "PM" in "8:30 PM", is shown in the suffix view.
        // With one part that view is hidden.
        String[] beginTime = Conversion.getTimeFromDatetime(
                item.getBegin()).split(" ");
        if (beginTime.length == 1) {
            holder.firstTime.setText(beginTime[0]);
            holder.amFirstTime.setVisibility(View.GONE);
        } else if (beginTime.length > 1) {
            holder.firstTime.setText(beginTime[0]);
            holder.amFirstTime.setText(beginTime[1]);
            holder.amFirstTime.setVisibility(View.VISIBLE);
        }

        // Channel register: 16 for TV devices, 19 otherwise
        int getRegister = "tv".equals(deviceItem.getType()) ? 16
                : 19;
        int numberChannel = getNumberChannel(item, getRegister);

        // This overrides the sensor visibility set above, so TV rows never show the sensor icon.
        holder.sensorState.setVisibility(View.GONE);

        // A channel of 0 means off and shows the red off label. Any other value shows green
        // "<label> <channel>"; for example, value 5 shows the label followed by 5.
        if (numberChannel == 0) {
            holder.firstState.setVisibility(View.VISIBLE);
            holder.firstState.setTextColor(view.getResources().getColor(
                    R.color.red));
            holder.firstState.setText(offText);
        } else {
            holder.firstState.setTextColor(view.getResources().getColor(
                    R.color.green));
            // Locale.getDefault() formats the channel number with the device locale's digits.
            holder.firstState.setText(String.format(Locale.getDefault(),
                    "%s %d", onText, numberChannel));
        }
        return view;
    }

    /**
     * Starts from 1 and overwrites it with each matching register's value, without breaking out of
     * the loop. The last match wins, and an item with no match reports channel 1, which shows as
     * on.
     */
    private int getNumberChannel(DeviceScheduleItem deviceScheduleItem, int register) {
        int channel = 1;
        for (int i = 0; i < deviceScheduleItem.getArrayValue().getCount(); i++) {
            DeviceScheduleValue deviceseScheduleValue = (DeviceScheduleValue) deviceScheduleItem
                    .getArrayValue().getAt(i);
            if (deviceseScheduleValue.getRegister() == register) {
                channel = deviceseScheduleValue.getValue();
            }
        }
        return channel;
    }
}
