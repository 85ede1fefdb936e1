/*
 * Renders each device of a room as a card in a RecyclerView, styled by whether the device already
 * has an alarm entry. For each bound row the adapter looks up a matching DeviceAlarm in the static
 * AlarmDeviceFragment.deviceAlarms list and picks an asset icon path from the device icon and the
 * alarm value. Devices without an entry are drawn at 0.3 alpha. A tap resets shared static flags,
 * records the tapped position in AlarmDeviceFragment and opens the quick-action popup for the
 * device type. It then posts SHOW_POPUP to ApplicationService.appHandler. Card width, alarm list
 * and popups all come from static fields of AlarmDeviceFragment, which must be set before rows are
 * created or bound.
 */
package com.braverex.schedules.device;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braverex.schedules.SchedulesActivity;
import com.braverex.schedules.SchedulesDetailFragment;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.context.ContextItem;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.smarthome.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class TestAlarmDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the asset path chosen by the latest onBindViewHolder call; every bind assigns it
     * before opening the asset.
     */
    private String iconName;
    private Context context;
    private ContextItem contextItem;
    private ArrayList<DeviceItem> deviceItems;

    /**
     * The list is kept by reference, so getItemCount and each bind read its current contents.
     */
    public TestAlarmDeviceAdapter(Context context, ArrayList<DeviceItem> deviceItems) {
        this.context = context;
        this.deviceItems = deviceItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the view layout params from
        // the parent, so getLayoutParams below returns a params object whose width can be
        // overwritten.
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.context_device_item, parent, false);
        ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
        // Every card takes the width held in the static AlarmDeviceFragment.deviceItemWidth
        // instead of the width from the layout file.
        layoutParams.width = AlarmDeviceFragment.deviceItemWidth;

        RecyclerView.ViewHolder vh = new ViewHolder(convertView);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        final DeviceItem deviceItem = deviceItems.get(position);
        viewHolder.nameDevice.setText(deviceItem.getName());
        // A null result marks the device as having no alarm entry; such rows keep the base icon
        // and are dimmed to 0.3 alpha.
        DeviceAlarm deviceAlarm = SchedulesDetailFragment.checkDeivce(deviceItem, AlarmDeviceFragment.deviceAlarms);
        if (deviceItem.getIcon().equals("curtain")) {
            // Default for a curtain with no alarm entry, and the starting value the value branches
            // below overwrite.
            iconName = "ui/schedule/curtain/curtain_0.png";
            if (deviceAlarm != null) {
                // Values are bucketed down to the nearest ten, with 100 matched exactly: 100 gives
                // curtain_100, 95 gives curtain_90, 47 gives curtain_40, 5 gives curtain_0. A
                // value above 100 (such as 105) lands in the 90 bucket. A negative value matches
                // no branch and keeps the curtain_0 default.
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

                viewHolder.iconDevice.setAlpha(1.0f);
            } else {
                viewHolder.iconDevice.setAlpha(0.3f);
            }

        } else {
            // Non-curtain icons use the device icon name directly; for example, icon "light" gives
            // "ui/schedule/light.png".
            iconName = String.format("ui/schedule/%s.png", deviceItem.getIcon());
            if (deviceAlarm != null) {
                // Only a value of exactly 0 switches to the "_off" variant, for example
                // "ui/schedule/light_off.png". Any other value keeps the plain icon, and both
                // cases are drawn at full alpha.
                if (deviceAlarm.getValue() == 0) {
                    iconName = String.format("ui/schedule/%s_off.png", deviceItem.getIcon());
                    viewHolder.iconDevice.setAlpha(1.0f);
                } else {
                    viewHolder.iconDevice.setAlpha(1.0f);
                }
            } else {
                viewHolder.iconDevice.setAlpha(0.3f);
            }

        }
        // If the asset cannot be opened, the error is logged and the image is cleared.
        try (InputStream iconStream = context.getAssets().open(iconName)) {
            // decodeStream yields null for data it cannot decode, which also leaves the image
            // empty; try-with-resources closes the stream in every case.
            viewHolder.iconDevice.setImageBitmap(BitmapFactory.decodeStream(iconStream));
        } catch (IOException e) {
            e.printStackTrace();
            viewHolder.iconDevice.setImageBitmap(null);
        }

        // The listener captures the bind-time position and reads the item again from the list when
        // tapped.
        viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the popup as opened from the device list rather than from the
                // selected-devices list; TestDeviceSelectedAdapter sets this flag to true instead.
                ApplicationService.isClickFromDeviceSelectedView = false;
                SchedulesActivity.isEditDevice = false;
                DeviceItem deviceItem = deviceItems.get(position);
                // Stored statically so AlarmDeviceFragment can tell which row the popup belongs
                // to.
                AlarmDeviceFragment.positionSelected = position;
                // "curtain" shares the triac popup and "kts" shares the tv popup. An unmatched
                // type opens no popup, but the SHOW_POPUP message below is still sent.
                switch (deviceItem.getType()) {
                    case "fan":
                        AlarmDeviceFragment.fanQuickAction.show(v, deviceItem);
                        break;
                    case "relay":
                        AlarmDeviceFragment.relayQuickAction.show(v, deviceItem);
                        break;
                    case "curtain":
                        AlarmDeviceFragment.triacQuickAction.show(v, deviceItem);
                        break;
                    case "triac":
                        AlarmDeviceFragment.triacQuickAction.show(v, deviceItem);
                        break;
                    case "air conditioner":
                        AlarmDeviceFragment.airQuickAction.show(v, deviceItem);
                        break;
                    case "kts":
                        AlarmDeviceFragment.tvQuickAction.show(v, deviceItem);
                        break;
                    case "tv":
                        AlarmDeviceFragment.tvQuickAction.show(v, deviceItem);
                        break;
                }
                // Notify the app handler (message code 3) with the clicked view
                Message message = new Message();
                message.what = SchedulesActivity.SHOW_POPUP;
                message.obj = v;
                ApplicationService.appHandler.sendMessage(message);
            }
        });
    }

    @Override
    public int getItemCount() {
        return deviceItems.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout mainLayout;
        private TextView nameDevice;
        private ImageView iconDevice;

        public ViewHolder(View itemView) {
            super(itemView);
            nameDevice = itemView.findViewById(R.id.nameDevice);
            iconDevice = itemView.findViewById(R.id.iconDevice);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            // The font is read from assets each time a holder is created.
            nameDevice.setTypeface(Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/HelveticaWorld-Regular.ttf"));
            // Tagging the root view with its holder lets code that only has the view reach the
            // holder.
            itemView.setTag(this);
        }
    }
}
