/*
 * Builds one list row per DeviceAlarm, showing the device's current name and an icon chosen from
 * the alarm's value, while the row's schedule counter is kept hidden. The row's views are looked
 * up once by ViewHolder and stored on the row's tag, so recycled rows skip inflation and font
 * loading. The device shown is fetched from ApplicationService.homeDataService by room ID and key,
 * not taken from the alarm's own copy. Private helpers count the schedules that write to a
 * device's register and toggle the icon from a StateMonitor.
 */
package com.braverex.schedules.device;

import android.content.Context;
import android.graphics.Bitmap;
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

public class DeviceSelectedAdapter extends ArrayAdapter<DeviceAlarm>{
    /**
     * The same list instance is handed to the superclass, so getView reads from the list that the
     * adapter counts.
     */
    private ArrayList<DeviceAlarm> deviceAlarms;
    private StateMonitor stateMonitor = null;

    /**
     * Holds the asset path chosen by the latest getView call; it is shared across rows and
     * overwritten per call.
     */
    private String iconName;

    public DeviceSelectedAdapter(Context context, ArrayList<DeviceAlarm> deviceAlarms) {
        super(context, 0, deviceAlarms);
        this.deviceAlarms = deviceAlarms;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A fresh row is inflated and its ViewHolder attaches itself via setTag; a recycled row
        // returns that holder from getTag.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.schedule_device_item,null);
            viewHolder = new ViewHolder(convertView);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final DeviceAlarm deviceAlarm = deviceAlarms.get(position);
        // The room ID is turned into a String by concatenation because the lookup takes a string
        // room key.
        final DeviceItem deviceItem = ApplicationService.homeDataService.getDevice(""
                +deviceAlarm.getDeviceItem().getRoomID(), deviceAlarm.getDeviceItem().getKey());

        viewHolder.nameDevice.setText(deviceItem.getName());
        viewHolder.scheduleCount.setVisibility(View.GONE);

        // Curtains pick an icon by opening level in steps of ten
        if (deviceAlarm.getDeviceItem().getIcon().equals("curtain")){
            // Example: a value of 75 fails the checks for 100, 90 and 80, then matches the 70
            // check, giving curtain_70.png; only exactly 100 gets curtain_100.png.
            if (deviceAlarm.getValue() == 100)
                iconName = "ui/schedule/curtain/curtain_100.png";
            else if (deviceAlarm.getValue() >= 90)
                iconName = "ui/schedule/curtain/curtain_90.png";
            else if (deviceAlarm.getValue() >= 80)
                iconName = "ui/schedule/curtain/curtain_80.png";
            else if (deviceAlarm.getValue() >= 70)
                iconName = "ui/schedule/curtain/curtain_70.png";
            else if (deviceAlarm.getValue() >= 60)
                iconName = "ui/schedule/curtain/curtain_60.png";
            else if (deviceAlarm.getValue() >= 50)
                iconName = "ui/schedule/curtain/curtain_50.png";
            else if (deviceAlarm.getValue() >= 40)
                iconName = "ui/schedule/curtain/curtain_40.png";
            else if (deviceAlarm.getValue() >= 30)
                iconName = "ui/schedule/curtain/curtain_30.png";
            else if (deviceAlarm.getValue() >= 20)
                iconName = "ui/schedule/curtain/curtain_20.png";
            else if (deviceAlarm.getValue() >= 10)
                iconName = "ui/schedule/curtain/curtain_10.png";
            else if (deviceAlarm.getValue() >= 0)
                iconName = "ui/schedule/curtain/curtain_0.png";
        }else {
            // For an icon named X, a value of 0 gives ui/schedule/X_off.png and any other value
            // gives ui/schedule/X.png.
            if (deviceAlarm.getValue() == 0){
                iconName = String.format("ui/schedule/%s_off.png",deviceAlarm.getDeviceItem().getIcon());
            }else {
                iconName = String.format("ui/schedule/%s.png",deviceAlarm.getDeviceItem().getIcon());
            }

        }

        // A missing asset is logged and the row shows no icon.
        try (InputStream iconStream = getContext().getAssets().open(iconName)) {
            Bitmap bitmap = BitmapFactory.decodeStream(iconStream);
            viewHolder.iconDevice.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            // Clearing the bitmap stops a recycled row from keeping the icon of the row it last
            // showed.
            viewHolder.iconDevice.setImageBitmap(null);
        }

        return convertView;
    }

    /**
     * Caches the three row views and applies the asset font to both text views; one holder is made
     * per inflated row, so the font is loaded once per row.
     */
    private class ViewHolder{
        private TextView nameDevice;
        private ImageView iconDevice;
        private TextView scheduleCount;

        public ViewHolder(View view){
            nameDevice = view.findViewById(R.id.nameDevice);
            iconDevice = view.findViewById(R.id.iconDevice);
            scheduleCount = view.findViewById(R.id.scheduleCount);

            Typeface type = Typeface.createFromAsset(
                    view.getContext().getAssets(),
                    "fonts/HelveticaWorld-Regular.ttf");
            nameDevice.setTypeface(type);
            scheduleCount.setTypeface(type);
            view.setTag(this);
        }
    }

    private void updateState(ViewHolder viewHolder){
        if (!stateMonitor.updated()) return;
        if(stateMonitor.getValue() == 1)
            viewHolder.iconDevice.setVisibility(View.VISIBLE);
        else
            viewHolder.iconDevice.setVisibility(View.GONE);

        Log.e("ScheduleMainAdapter", "DevUser: " + stateMonitor.getValue());
    }

    private int getScheduleCount(DeviceItem deviceItem) {
        // Schedules are looked up by the device's identifier; a device with no entry counts as
        // zero schedules.
        DeviceSchedule deviceSchedule = (DeviceSchedule) ApplicationService.deviceScheduleService.scheduleMap.getValue(deviceItem.getDevice());

        if (deviceSchedule == null)
            return 0;
        int scheduleCount = 0;

        int register;

        // Type names match without regard to case; tv and kts use fixed registers, and every other
        // type, air conditioners included, uses its set register.
        if (deviceItem.getType().equalsIgnoreCase("air conditioner")) {
            register = deviceItem.getSetRegister();
        } else if (deviceItem.getType().equalsIgnoreCase("tv")) {
            register = 16;
        } else if (deviceItem.getType().equalsIgnoreCase("kts")) {
            register = 19;
        } else {
            register = deviceItem.getSetRegister();
        }

        // A schedule counts once even if several of its values hit the register. Example: of three
        // schedules, two hold a value on register 16, so a TV gets 2.
        for (int i = 0; i < deviceSchedule.schedules.getCount(); i++) {
            DeviceScheduleItem schedule = (DeviceScheduleItem) deviceSchedule.schedules.getAt(i);
            if(checkScheduleRegister(schedule,register))
                scheduleCount++;
        }

        return scheduleCount;
    }

    /**
     * Returns true at the first value whose register matches; a schedule with an empty value array
     * yields false.
     */
    private boolean checkScheduleRegister(DeviceScheduleItem schedule, int register){
        for (int i = 0; i < schedule.getArrayValue().getCount(); i++) {
            DeviceScheduleValue scheduleValue = (DeviceScheduleValue) schedule.getArrayValue().getAt(i);
            if(scheduleValue.getRegister() == register){
                return true;
            }
        }
        return false;
    }
}
