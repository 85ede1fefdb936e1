/*
 * Fills each row of a device list with the device name and a schedule icon, choosing the icon and
 * its opacity from the entry that SchedulesDetailFragment.checkDeivce returns for the device out
 * of AlarmDeviceFragment.deviceAlarms. Rows recycle their views through a ViewHolder stored as the
 * view's tag. The icon bitmap is decoded from the app's assets on every getView call.
 */
package com.braverex.schedules.device;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.schedules.SchedulesDetailFragment;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.smarthome.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AlarmDeviceAdapter extends ArrayAdapter<DeviceItem> {
    /**
     * The same list handed to the ArrayAdapter, read directly by position in getView.
     */
    private ArrayList<DeviceItem> deviceItems;
    /**
     * Set afresh on every getView before the asset is opened, so it carries nothing from one row
     * to the next.
     */
    private String iconName;

    public AlarmDeviceAdapter(Context context, ArrayList<DeviceItem> deviceItems) {
        super(context, 0, deviceItems);
        this.deviceItems = deviceItems;
    }

    private class ViewHolder {
        private TextView nameDevice;
        private ImageView iconDevice;

        /**
         * Looks up the row's views once and tags the row with itself so recycled rows skip the
         * lookups; the font is loaded from assets each time a new row is inflated.
         */
        public ViewHolder(View view) {
            nameDevice = (TextView) view.findViewById(R.id.nameDevice);
            iconDevice = (ImageView) view.findViewById(R.id.iconDevice);
            nameDevice.setTypeface(Typeface.createFromAsset(
                    view.getContext().getAssets(), "fonts/HelveticaWorld-Regular.ttf"));
            view.setTag(this);
        }
    }

    /**
     * A shared field reassigned to the holder of whichever row is being bound.
     */
    private ViewHolder viewHolder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.context_device_item, null);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        DeviceItem currentDeviceItem = deviceItems.get(position);

        viewHolder.nameDevice.setText(currentDeviceItem.getName());

        //Handle icon
        DeviceAlarm deviceAlarm = SchedulesDetailFragment.checkDeivce(currentDeviceItem, AlarmDeviceFragment.deviceAlarms);

        // A null result from checkDeivce dims both icon and name to 0.3 opacity. A non-null
        // curtain picks an image by its value in steps of ten: 75 falls to curtain_70, exactly 100
        // gives curtain_100, 105 gives curtain_90, and a negative value keeps the curtain_0
        // default.
        if (currentDeviceItem.getIcon().equals("curtain")) {
            iconName = "ui/schedule/curtain/curtain_0.png";
            if (deviceAlarm != null) {
                if (deviceAlarm.getValue() == 100) {
                    iconName = "ui/schedule/curtain/curtain_100.png";
                } else if (deviceAlarm.getValue() >= 90) {
                    iconName = "ui/schedule/curtain/curtain_90.png";
                } else if (deviceAlarm.getValue() >= 80) {
                    iconName = "ui/schedule/curtain/curtain_80.png";
                } else if (deviceAlarm.getValue() >= 70) {
                    iconName = "ui/schedule/curtain/curtain_70.png";
                } else if (deviceAlarm.getValue() >= 60) {
                    iconName = "ui/schedule/curtain/curtain_60.png";
                } else if (deviceAlarm.getValue() >= 50) {
                    iconName = "ui/schedule/curtain/curtain_50.png";
                } else if (deviceAlarm.getValue() >= 40) {
                    iconName = "ui/schedule/curtain/curtain_40.png";
                } else if (deviceAlarm.getValue() >= 30) {
                    iconName = "ui/schedule/curtain/curtain_30.png";
                } else if (deviceAlarm.getValue() >= 20) {
                    iconName = "ui/schedule/curtain/curtain_20.png";
                } else if (deviceAlarm.getValue() >= 10) {
                    iconName = "ui/schedule/curtain/curtain_10.png";
                } else if (deviceAlarm.getValue() >= 0) {
                    iconName = "ui/schedule/curtain/curtain_0.png";
                }

                viewHolder.nameDevice.setAlpha(1);
                viewHolder.iconDevice.setAlpha(1f);
            } else {
                viewHolder.nameDevice.setAlpha(0.3f);
                viewHolder.iconDevice.setAlpha(0.3f);
            }
        } else {
            // Other devices use ui/schedule/<icon>.png. A value of 0 switches to the
            // <icon>_off.png variant, still drawn at full opacity.
            iconName = String.format("ui/schedule/%s.png", currentDeviceItem.getIcon());

            if (deviceAlarm != null) {
                if (deviceAlarm.getValue() == 0) {
                    iconName = String.format("ui/schedule/%s_off.png", currentDeviceItem.getIcon());
                    viewHolder.nameDevice.setAlpha(1);
                    viewHolder.iconDevice.setAlpha(1f);
                } else {
                    viewHolder.nameDevice.setAlpha(1);
                    viewHolder.iconDevice.setAlpha(1f);
                }
            } else {
                viewHolder.nameDevice.setAlpha(0.3f);
                viewHolder.iconDevice.setAlpha(0.3f);
            }
        }

        // Decodes the chosen asset into the row's icon; if the asset cannot be opened the stack
        // trace is printed and the icon is left as it was.
        try {
            InputStream is = getContext().getAssets().open(iconName);
            viewHolder.iconDevice.setImageBitmap(BitmapFactory.decodeStream(is));
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
