/*
 * Renders schedule rows for an air-conditioner device on the shared row layout. Each row shows its
 * repeat text, sensor icon, enabled state, and start and end times. The on/off labels come from
 * the schedule value that matches the device's power register. Flipping a row's switch sends the
 * rebuilt XML item to the schedule service at that row's editList position.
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

public class ScheduleListAirAdapter extends ScheduleListAdapter {
    public ScheduleListAirAdapter(Context context,
                                  ArrayList<DeviceScheduleItem> deviceScheduleItems,
                                  ArrayList<EditList> editList, DeviceItem deviceItem) {
        super(context, deviceScheduleItems, editList, deviceItem);
        // Localized labels are fetched once per adapter rather than once per row.
        onText = ApplicationService.languageManager.getValue("schedule_on_text");
        offText = ApplicationService.languageManager.getValue("schedule_off_text");
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // New rows are inflated and get a holder that tags itself. Recycled rows reuse that tagged
        // holder.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.schedule_item, parent, false);
            holder = new ViewHolder(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final DeviceScheduleItem item = getItem(position);

        holder.repeat.setText(getRepeat(item.getRecurrent(), DatetimeConvert.stringToDate(item.getBegin())));
        holder.sensorState.setVisibility(item.isActiveSensor() ? View.VISIBLE : View.GONE);
        // Disabled schedules are drawn at half opacity.
        holder.layout.setAlpha(item.isEnable() ? 1.0f
                : 0.5f);

        // The old listener must be cleared first. Otherwise setChecked on a recycled switch would
        // fire the previous row's listener and send an unintended edit.
        holder.enableSwitch.setOnCheckedChangeListener(null);
        holder.enableSwitch.setChecked(item.isEnable());
        holder.enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
                // The final position is captured, so the edit targets this row's editList index.
                // prepareSchedule reads the item again at the moment of the flip.
                ApplicationService.deviceScheduleService.editSchedule(deviceItem.getDevice(),
                        editList.get(position).getPosition(), prepareSchedule(position, isCheck));
            }
        });

        // Splitting on spaces separates an AM/PM suffix. "08:30" gives one part and the suffix
        // view is hidden. "8:30 PM" gives "8:30" and "PM", and the suffix view is shown.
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

        holder.secondTime.setText(Conversion.getTimeFromDatetime(
                item.getEnd()));

        // The lookup is by power register. If no value matches it returns null, and the getPower
        // call below then fails.
        DeviceScheduleValue deviceScheduleValue = getAirDeviceScheduleValue(item);

        // A non-zero power shows the end time, the hyphen and the second state. Zero hides all
        // three, leaving only the start part.
        if (deviceScheduleValue.getPower() != 0) {
            holder.secondState.setVisibility(View.VISIBLE);
            holder.secondTime.setVisibility(View.VISIBLE);
            holder.hyphen.setVisibility(View.VISIBLE);
        } else {
            holder.secondState.setVisibility(View.GONE);
            holder.secondTime.setVisibility(View.GONE);
            holder.hyphen.setVisibility(View.GONE);
        }

        // A non-zero value shows the start as green "on" and the end as red "off". Zero swaps both
        // the colours and the texts.
        if (deviceScheduleValue.getValue() != 0) {
            holder.firstState.setTextColor(view.getResources().getColor(
                    R.color.green));
            holder.firstState.setText(onText);
            holder.secondState.setTextColor(view.getResources().getColor(
                    R.color.red));
            holder.secondState.setText(offText);
        } else {
            holder.firstState.setTextColor(view.getResources().getColor(
                    R.color.red));
            holder.firstState.setText(offText);
            holder.secondState.setTextColor(view.getResources().getColor(
                    R.color.green));
            holder.secondState.setText(onText);
        }
        return view;
    }
}
