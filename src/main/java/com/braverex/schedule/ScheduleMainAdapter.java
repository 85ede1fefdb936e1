/*
 * Lists devices for the schedule screen, showing each device's name, an icon loaded from the
 * assets and a badge with its schedule count. getView recycles rows through a ViewHolder kept as
 * the view's tag. getScheduleCount finds the device's DeviceSchedule in the schedule service and
 * counts the schedules with at least one value on a register chosen by device type.
 */
package com.braverex.schedule;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braverex.app.items.StateMonitor;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceAir;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.braverex.sync.interfaces.device.DeviceSchedule;
import com.braverex.sync.interfaces.device.DeviceScheduleItem;
import com.braverex.sync.interfaces.device.DeviceScheduleValue;
import com.smarthome.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class ScheduleMainAdapter extends ArrayAdapter<DeviceItem> {
    private ArrayList<DeviceItem> deviceItems;
    private StateMonitor stateMonitor = null;

    public ScheduleMainAdapter(@NonNull Context context, ArrayList<DeviceItem> deviceItems) {
        super(context, 0, deviceItems);
        this.deviceItems = deviceItems;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        int scheduleCount;
        // With no recycled row a new one is inflated; the ViewHolder constructor stores itself as
        // the tag, which is what the else branch reads back.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.schedule_device_item, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DeviceItem deviceItem = deviceItems.get(position);

        holder.nameDevice.setText(deviceItem.getName());

        scheduleCount = getScheduleCount(deviceItem);
        // A count of zero hides the badge; a count of 3 shows "3" formatted in the default locale.
        if (scheduleCount != 0) {
            holder.scheduleCount.setText(String.format(Locale.getDefault(), "%d", scheduleCount));
            holder.scheduleCount.setVisibility(View.VISIBLE);
        } else holder.scheduleCount.setVisibility(View.GONE);

        // The asset path is built from the icon name; an icon "lamp" gives ui/schedule/lamp.png.
        String path = String.format("ui/schedule/%s.png", deviceItem.getIcon());

        // try-with-resources closes the stream. A missing asset clears the image so a recycled row
        // does not keep the previous device's icon.
        try (InputStream stream = getContext().getAssets().open(path)) {
            holder.iconDevice.setImageBitmap(BitmapFactory.decodeStream(stream));
        } catch (IOException e) {
            e.printStackTrace();
            holder.iconDevice.setImageDrawable(null);
        }

        return convertView;
    }


    private void updateState(ViewHolder holder) {
        if (!stateMonitor.updated()) {
            return;
        }
        if (stateMonitor.getValue() == 1) {
            holder.iconDevice.setVisibility(View.VISIBLE);
        } else {
            holder.iconDevice.setVisibility(View.GONE);
        }
    }

    private int getScheduleCount(DeviceItem deviceItem) {
        DeviceSchedule deviceSchedule = (DeviceSchedule) ApplicationService.deviceScheduleService.scheduleMap.getValue(deviceItem.getDevice());
        // Devices with no entry in the schedule map show no badge.
        if (deviceSchedule == null)
            return 0;

        int count = 0;
        int register;

        // Type names are compared ignoring case. tv and kts use fixed registers 16 and 19, air
        // conditioners their power register, and all other types their set register.
        if (deviceItem.getType().equalsIgnoreCase("air conditioner")) {
            register = ((DeviceAir) deviceItem).getPowerRegister();
        } else if (deviceItem.getType().equalsIgnoreCase("tv")) {
            register = 16;
        } else if (deviceItem.getType().equalsIgnoreCase("kts")) {
            register = 19;
        } else {
            register = deviceItem.getSetRegister();
        }

        // Each schedule adds at most one, since checkScheduleRegister returns at the first
        // matching value; for example, three schedules of which two touch the register give 2.
        for (int i = 0; i < deviceSchedule.schedules.getCount(); i++) {
            if (checkScheduleRegister((DeviceScheduleItem) deviceSchedule.schedules.getAt(i), register))
                count++;
        }
        return count;
    }

    private boolean checkScheduleRegister(DeviceScheduleItem deviceScheduleItem, int register) {
        for (int i = 0; i < deviceScheduleItem.getArrayValue().getCount(); i++) {
            if (((DeviceScheduleValue) deviceScheduleItem.getArrayValue().getAt(i)).getRegister() == register)
                return true;
        }
        return false;
    }

    private class ViewHolder {
        private TextView nameDevice;
        private ImageView iconDevice;
        private TextView scheduleCount;

        public ViewHolder(View convertView) {
            nameDevice = convertView.findViewById(R.id.nameDevice);
            iconDevice = convertView.findViewById(R.id.iconDevice);
            scheduleCount = convertView.findViewById(R.id.scheduleCount);
            // Every new holder loads the font from assets and applies it to the name and the
            // badge.
            Typeface typeface = Typeface.createFromAsset(convertView.getContext().getAssets(), "fonts/HelveticaWorld-Regular.ttf");
            nameDevice.setTypeface(typeface);
            scheduleCount.setTypeface(typeface);
            convertView.setTag(this);
        }
    }
}
