/*
 * Renders each schedule of a TV device as a swipeable row, reusing the base adapter's holder, item
 * list, repeat text and XML builder. Binding reads one schedule value, whose register depends on
 * the device type, and shows it as the red off label or as the green on label plus the number.
 * Switch toggles send an edited schedule to the device service. Row and delete taps close any open
 * swipe rows and post the row position to the shared schedule list handler.
 */
package com.braverex.schedule.swipe_adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.braverex.schedule.adapter.EditList;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.braverex.sync.interfaces.device.DeviceScheduleItem;
import com.braverex.sync.interfaces.device.DeviceScheduleValue;
import com.braverex.sync.network.Conversion;
import com.braverex.util.DatetimeConvert;
import com.smarthome.main.R;

import java.util.ArrayList;
import java.util.Locale;

public class ScheduleListTVV2Adapter extends ScheduleListV2Adapter {

    public ScheduleListTVV2Adapter(Context context, ArrayList<DeviceScheduleItem> deviceScheduleItems, ArrayList<EditList> editList, DeviceItem deviceItem) {
        super(context, deviceScheduleItems, editList, deviceItem);
        // Both labels must be set here because the base constructor leaves them null, and
        // onBindViewHolder reads them for every row.
        onText = ApplicationService.languageManager.getValue("schedule_number_tv");
        offText = ApplicationService.languageManager.getValue("schedule_off_text");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.schedule_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        return R.id.swipeLayout;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final ViewHolder holder = (ViewHolder) viewHolder;
        final DeviceScheduleItem schedule = getItem(i);
        holder.layout.setAlpha(schedule.isEnable() ? 1.0f : 0.5f);
        holder.repeat.setText(getRepeat(schedule.getRecurrent(), DatetimeConvert.stringToDate(schedule.getBegin())));
        holder.sensorState.setVisibility(schedule.isActiveSensor() ? View.VISIBLE : View.GONE);
        // Clearing the listener before setChecked stops a recycled row from firing the previous
        // listener and sending a spurious edit to the device.
        holder.enableSwitch.setOnCheckedChangeListener(null);
        holder.enableSwitch.setChecked(schedule.isEnable());
        holder.enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // editList maps row position i to the position the device service expects, and the
                // XML carries the new enable flag.
                ApplicationService.deviceScheduleService.editSchedule(deviceItem.getDevice(), editList.get(i).getPosition(), prepareSchedule(i, b));
            }
        });

        // "10:30 PM" splits into two tokens and shows the suffix view, while "22:30" gives one
        // token and hides it.
        String datetime[] = Conversion.getTimeFromDatetime(schedule.getBegin()).split(" ");
        if (datetime.length == 1) {
            holder.firstTime.setText(datetime[0]);
            holder.amFirstTime.setVisibility(View.GONE);
        } else if (datetime.length > 1) {
            holder.firstTime.setText(datetime[0]);
            holder.amFirstTime.setText(datetime[1]);
            holder.amFirstTime.setVisibility(View.VISIBLE);
        }

        // Type "tv" reads register 16, and any other type reads register 19.
        int value = getNumberChannel(schedule, "tv".equals(deviceItem.getType()) ? 16 : 19);
        // Hides the sensor icon on every row, replacing the visibility set from isActiveSensor
        // above.
        holder.sensorState.setVisibility(View.GONE);
        // Zero means off, so a value of 3 reads as the on label followed by 3.
        if (value == 0) {
            holder.firstState.setVisibility(View.VISIBLE);
            holder.firstState.setTextColor(context.getResources().getColor(R.color.red));
            holder.firstState.setText(offText);
        } else {
            holder.firstState.setTextColor(context.getResources().getColor(R.color.green));
            holder.firstState.setText(String.format(Locale.getDefault(), "%s %d", onText, value));
        }

        // The divider is hidden only under the last row.
        if (i == deviceScheduleItems.size() - 1) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemManger.closeAllItems();
                Message m = new Message();
                // Row taps post what 2 with the position as obj, and delete posts what 11.
                m.what = 2;
                m.obj = i;
                ApplicationService.scheduleListFragmentHandler.sendMessage(m);
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemManger.closeAllItems();
                Message m = new Message();
                m.what = 11;
                m.obj = i;
                ApplicationService.scheduleListFragmentHandler.sendMessage(m);
            }
        });

        // Lets the swipe library track this row's open or closed state by position.
        mItemManger.bindView(viewHolder.itemView, i);
    }

    /**
     * Keeps the last value whose register matches, so a later duplicate wins. With no match it
     * returns 1, which renders as on rather than off.
     */
    private int getNumberChannel(DeviceScheduleItem deviceScheduleItem, int register) {
        int value = 1;
        for (int i = 0; i < deviceScheduleItem.getArrayValue().getCount(); i++) {
            DeviceScheduleValue deviceScheduleValue = (DeviceScheduleValue) deviceScheduleItem.getArrayValue().getAt(i);
            if (deviceScheduleValue.getRegister() == register) {
                value = deviceScheduleValue.getValue();
            }
        }
        return value;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
