/*
 * Renders each schedule of a device as a swipeable row showing the level stored under the device's
 * set register, reusing the base adapter's holder, item list, repeat text and XML builder. The
 * constructor picks the on and off labels from the device type and icon. Binding then shows a
 * nonzero level as the on label plus a percentage in green, and a zero or missing value as the off
 * label in red. Switch toggles send an edited schedule to the device service. Row and delete taps
 * close any open swipe rows and post the position to the shared schedule list handler.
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

public class ScheduleListTriacV2Adapter extends ScheduleListV2Adapter {

    public ScheduleListTriacV2Adapter(Context context, ArrayList<DeviceScheduleItem> deviceScheduleItems, ArrayList<EditList> editList, DeviceItem deviceItem) {
        super(context, deviceScheduleItems, editList, deviceItem);
        // Curtain is checked first and case-insensitively. The icon tests are case-sensitive
        // substring matches, so an icon such as "lamp_desk" selects the light labels.
        if ("curtain".equalsIgnoreCase(deviceItem.getType())) {
            onText = ApplicationService.languageManager.getValue("schedule_open_curtain");
            offText = ApplicationService.languageManager.getValue("schedule_off_curtain");
        } else if (deviceItem.getIcon().contains("light") || deviceItem.getIcon().contains("lamp")) {
            onText = ApplicationService.languageManager.getValue("schedule_brightness");
            offText = ApplicationService.languageManager.getValue("schedule_off_light");
        } else {
            // Any other device shares the curtain's on label but has its own off label.
            onText = ApplicationService.languageManager.getValue("schedule_open_curtain");
            offText = ApplicationService.languageManager.getValue("schedule_off_triac");
        }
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
        // listener and sending a spurious edit.
        holder.enableSwitch.setOnCheckedChangeListener(null);
        holder.enableSwitch.setChecked(schedule.isEnable());
        holder.enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // editList maps row position i to the position the device service expects.
                ApplicationService.deviceScheduleService.editSchedule(deviceItem.getDevice(), editList.get(i).getPosition(), prepareSchedule(i, b));
            }
        });

        // "07:15 AM" yields the time and a visible suffix, while "07:15" hides the suffix view.
        String datetime[] = Conversion.getTimeFromDatetime(schedule.getBegin()).split(" ");
        if (datetime.length == 1) {
            holder.firstTime.setText(datetime[0]);
            holder.amFirstTime.setVisibility(View.GONE);
        } else if (datetime.length > 1) {
            holder.firstTime.setText(datetime[0]);
            holder.amFirstTime.setText(datetime[1]);
            holder.amFirstTime.setVisibility(View.VISIBLE);
        }

        // A level of 75 reads as the on label followed by "75%", since %% emits a literal percent
        // sign.
        int value = getTriacValue(schedule);
        if (value != 0) {
            holder.firstState.setTextColor(context.getResources().getColor(R.color.green));
            holder.firstState.setText(String.format(Locale.getDefault(), "%s %d%%", onText, value));
        } else {
            holder.firstState.setTextColor(context.getResources().getColor(R.color.red));
            holder.firstState.setText(offText);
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
                // Open swipe rows close before the handler gets what 2 and the position. The
                // delete button below sends what 11 instead.
                mItemManger.closeAllItems();
                Message m = new Message();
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
     * Returns the first value whose register equals the device's set register. With none it
     * returns 0, so the row shows as off.
     */
    private int getTriacValue(DeviceScheduleItem deviceScheduleItem) {
        for (int i = 0; i < deviceScheduleItem.getArrayValue().getCount(); i++) {
            DeviceScheduleValue deviceScheduleValue = (DeviceScheduleValue) deviceScheduleItem.getArrayValue().getAt(i);
            if (deviceScheduleValue.getRegister() == deviceItem.getSetRegister()) {
                return deviceScheduleValue.getValue();
            }
        }
        return 0;
    }
}
