/*
 * Fills one list row per context device, showing the device name and an icon picked from the
 * device's icon key and on/off value. The icon is read as a PNG from the app assets, and the
 * schedule-count label is hidden. Rows reuse inflated views through a ViewHolder stored as the
 * view's tag. Private helpers count a device's schedules that write a chosen register, looked up
 * in the shared schedule service map by device, and toggle the icon from a StateMonitor.
 */
package com.braverex.context.deviceselected;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.app.items.StateMonitor;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.braverex.sync.interfaces.device.DeviceSchedule;
import com.braverex.sync.interfaces.device.DeviceScheduleItem;
import com.braverex.sync.interfaces.device.DeviceScheduleValue;
import com.smarthome.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ContextDeviceSelectedAdapter extends ArrayAdapter<com.braverex.sync.interfaces.context.ContextDevice> {
    private String iconName;
    private ArrayList<com.braverex.sync.interfaces.context.ContextDevice> contextDevices;
    private StateMonitor stateMonitor = null;

    public ContextDeviceSelectedAdapter(Context context, ArrayList<com.braverex.sync.interfaces.context.ContextDevice> contextDevices) {
        super(context, 0, contextDevices);
        this.contextDevices = contextDevices;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row gets a new ViewHolder, which registers itself as the tag. A recycled row
        // gets its holder back from the tag, so both branches end with a holder bound to
        // convertView.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.schedule_device_item, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        com.braverex.sync.interfaces.context.ContextDevice contextDevice =
                contextDevices.get(position);
        holder.nameDevice.setText(contextDevice.getName());
        holder.scheduleCount.setVisibility(View.GONE);

        // For values 0 to 100, curtain icons step in tens by rounding the value down. For example,
        // 73 picks curtain_70.png, 9 picks curtain_0.png, and only exactly 100 picks
        // curtain_100.png.
        if (contextDevice.getIcon().equals("curtain")) {
            if (contextDevice.getOnOffValue() == 100) {
                iconName = "ui/schedule/curtain/curtain_100.png";
            } else if (contextDevice.getOnOffValue() >= 90) {
                iconName = "ui/schedule/curtain/curtain_90.png";
            } else if (contextDevice.getOnOffValue() >= 80) {
                iconName = "ui/schedule/curtain/curtain_80.png";
            } else if (contextDevice.getOnOffValue() >= 70) {
                iconName = "ui/schedule/curtain/curtain_70.png";
            } else if (contextDevice.getOnOffValue() >= 60) {
                iconName = "ui/schedule/curtain/curtain_60.png";
            } else if (contextDevice.getOnOffValue() >= 50) {
                iconName = "ui/schedule/curtain/curtain_50.png";
            } else if (contextDevice.getOnOffValue() >= 40) {
                iconName = "ui/schedule/curtain/curtain_40.png";
            } else if (contextDevice.getOnOffValue() >= 30) {
                iconName = "ui/schedule/curtain/curtain_30.png";
            } else if (contextDevice.getOnOffValue() >= 20) {
                iconName = "ui/schedule/curtain/curtain_20.png";
            } else if (contextDevice.getOnOffValue() >= 10) {
                iconName = "ui/schedule/curtain/curtain_10.png";
            } else if (contextDevice.getOnOffValue() >= 0) {
                iconName = "ui/schedule/curtain/curtain_0.png";
            }
        } else {
            // Other devices use "<icon>_off.png" when the value is 0 and "<icon>.png" for any
            // other value. For example, icon "light" with value 1 gives ui/schedule/light.png.
            if (contextDevice.getOnOffValue() == 0) {
                iconName = String.format("ui/schedule/%s_off.png", contextDevice.getIcon());
            } else {
                iconName = String.format("ui/schedule/%s.png", contextDevice.getIcon());
            }
        }

        // try-with-resources closes the asset stream after decoding. If the asset cannot be
        // opened, the exception is printed and the row keeps whatever bitmap its reused ImageView
        // already had.
        try (InputStream iconStream = getContext().getAssets().open(iconName)) {
            holder.iconDevice.setImageBitmap(BitmapFactory
                    .decodeStream(iconStream));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Acts only when the monitor reports an update: value 1 shows the icon, and any other value
     * hides it.
     */
    private void updateState(ViewHolder viewHolder) {

        if (!stateMonitor.updated()) {
            return;
        }
        if (stateMonitor.getValue() == 1) {
            viewHolder.iconDevice.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iconDevice.setVisibility(View.GONE);
        }
        Log.e("ScheduleMainAdapter", "DebugUser: " + stateMonitor.getValue());
    }

    /**
     * Returns 0 when the schedule service map has no entry for this device. Otherwise it counts
     * the schedule items that contain at least one value for the register chosen below.
     */
    private int getScheduleCount(DeviceItem deviceItem) {
        DeviceSchedule deviceSchedule = (DeviceSchedule) ApplicationService.deviceScheduleService.scheduleMap.getValue(deviceItem.getDevice());
        if (deviceSchedule == null) {
            return 0;
        }
        int reg;
        // Type names are matched ignoring case. "tv" and "kts" use the fixed registers 16 and 19,
        // while air conditioners and every other type use the device's own set register.
        if (deviceItem.getType().equalsIgnoreCase("air conditioner")) {
            reg = deviceItem.getSetRegister();
        } else if (deviceItem.getType().equalsIgnoreCase("tv")) {
            reg = 16;
        } else if (deviceItem.getType().equalsIgnoreCase("kts")) {
            reg = 19;
        } else {
            reg = deviceItem.getSetRegister();
        }
        int count = 0;
        for (int i = 0; i < deviceSchedule.schedules.getCount(); i++) {
            DeviceScheduleItem deviceScheduleItem = (DeviceScheduleItem) deviceSchedule.schedules.getAt(i);
            if (checkScheduleRegister(deviceScheduleItem, reg))
                count++;
        }
        return count;
    }

    /**
     * Returns true at the first value whose register equals reg, and false for an item with no
     * values.
     */
    private boolean checkScheduleRegister(DeviceScheduleItem deviceScheduleItem, int reg) {
        for (int i = 0; i < deviceScheduleItem.getArrayValue().getCount(); i++) {
            DeviceScheduleValue scheduleSet = (DeviceScheduleValue) deviceScheduleItem.getArrayValue().getAt(i);
            if (scheduleSet.getRegister() == reg) return true;
        }
        return false;
    }

    /**
     * Looks up the row's three views once per inflation and applies the asset font to the name and
     * count labels. Setting itself as the tag lets getView skip these lookups for recycled rows.
     */
    private class ViewHolder {
        private ImageView iconDevice;
        private TextView nameDevice, scheduleCount;

        public ViewHolder(View convertView) {
            nameDevice = (TextView) convertView.findViewById(R.id.nameDevice);
            iconDevice = (ImageView) convertView.findViewById(R.id.iconDevice);
            scheduleCount = (TextView) convertView.findViewById(R.id.scheduleCount);
            Typeface scheduleCountTypeface = Typeface.createFromAsset(
                    convertView.getContext().getAssets(),
                    "fonts/HelveticaWorld-Regular.ttf");
            nameDevice.setTypeface(scheduleCountTypeface);
            scheduleCount.setTypeface(scheduleCountTypeface);
            convertView.setTag(this);
        }
    }
}
