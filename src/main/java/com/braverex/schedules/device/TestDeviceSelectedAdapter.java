/*
 * Renders the devices already chosen for a schedule, one card per DeviceAlarm, in a RecyclerView.
 * The card name comes from the live device fetched through ApplicationService.homeDataService,
 * while the icon and the popup type come from the DeviceItem stored inside the alarm. The icon
 * path is derived from the alarm value alone, so every row is shown at full opacity. A tap copies
 * SchedulesDetailFragment.deviceAlarms into AlarmDeviceFragment.deviceAlarms and posts SHOW_POPUP
 * to ApplicationService.appHandler. It then shows the quick-action popup held by
 * DeviceSelectedFragment and records it as currentPopupWindows. Card width and popups are static
 * fields of DeviceSelectedFragment and must be ready before rows are created or tapped.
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

public class TestDeviceSelectedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set during each bind from the alarm value. In the curtain branch a negative value assigns
     * nothing, so the field keeps the path from the previous bind.
     */
    private String iconName;
    private Context context;
    private ContextItem contextItem;
    /**
     * Kept by reference, so getItemCount and each bind read the list's current contents.
     */
    private ArrayList<DeviceAlarm> deviceAlarms;

    public TestDeviceSelectedAdapter(Context context, ArrayList<DeviceAlarm> deviceAlarms) {
        this.context = context;
        this.deviceAlarms = deviceAlarms;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but not attaching supplies layout params, letting the width be
        // replaced below.
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.alarm_device_selected_item, parent, false);
        ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
        // Every card width comes from the static DeviceSelectedFragment.deviceSelectedItemWidth.
        layoutParams.width = DeviceSelectedFragment.deviceSelectedItemWidth;

        RecyclerView.ViewHolder vh = new ViewHolder(convertView);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        final DeviceAlarm deviceAlarm = deviceAlarms.get(position);
        // Room ID is turned into a String by concatenation and combined with the key to fetch the
        // current device. Only its name is used; a null result would fail on getName.
        DeviceItem deviceItem = ApplicationService.homeDataService.getDevice(deviceAlarm.getDeviceItem().getRoomID() + "", deviceAlarm.getDeviceItem().getKey());
        viewHolder.nameDevice.setText(deviceItem.getName());

        // Same ten-step bucketing as the device list: 100 gives curtain_100, 73 gives curtain_70,
        // 9 gives curtain_0.
        if (deviceAlarm.getDeviceItem().getIcon().equals("curtain")) {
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
        } else {
            // A value of 0 selects the "_off" asset, for example "ui/schedule/fan_off.png" for
            // icon "fan"; any other value gives "ui/schedule/fan.png".
            if (deviceAlarm.getValue() == 0) {
                iconName = String.format("ui/schedule/%s_off.png", deviceAlarm.getDeviceItem().getIcon());
            } else {
                iconName = String.format("ui/schedule/%s.png", deviceAlarm.getDeviceItem().getIcon());
            }
        }

        // Closed automatically; on an unreadable asset the trace is printed and the image cleared.
        try (InputStream iconStream = context.getAssets().open(iconName)) {
            viewHolder.iconDevice.setImageBitmap(BitmapFactory.decodeStream(iconStream));
        } catch (IOException e) {
            e.printStackTrace();
            viewHolder.iconDevice.setImageBitmap(null);
        }

        viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells the shared popups that the tap came from the selected list;
                // TestAlarmDeviceAdapter sets this to false.
                ApplicationService.isClickFromDeviceSelectedView = true;
                // Points the device list's static alarm list at the same list object the schedule
                // detail holds, so later lookups through AlarmDeviceFragment.deviceAlarms see the
                // schedule's entries.
                AlarmDeviceFragment.deviceAlarms = SchedulesDetailFragment.deviceAlarms;
                // The stored DeviceItem inside the alarm, not the one fetched from
                // homeDataService, decides which popup opens.
                DeviceItem deviceItem = deviceAlarms.get(position).getDeviceItem();
                // Notify the app handler (message code 3) with the clicked view
                Message message = new Message();
                // Here the message is sent before the popup is shown, whereas the device-list
                // adapter shows the popup first.
                message.what = SchedulesActivity.SHOW_POPUP;
                message.obj = v;
                ApplicationService.appHandler.sendMessage(message);
                // "curtain" reuses the triac popup and "kts" the tv popup. An unmatched type shows
                // nothing and leaves currentPopupWindows unchanged.
                switch (deviceItem.getType()) {
                    case "fan":
                        DeviceSelectedFragment.fanQuickAction.show(v, deviceItem);
                        // Records the open popup so DeviceSelectedFragment can refer to whichever
                        // one is currently showing.
                        DeviceSelectedFragment.currentPopupWindows = DeviceSelectedFragment.fanQuickAction;
                        break;
                    case "relay":
                        DeviceSelectedFragment.relayQuickAction.show(v, deviceItem);
                        DeviceSelectedFragment.currentPopupWindows = DeviceSelectedFragment.relayQuickAction;
                        break;
                    case "curtain":
                        DeviceSelectedFragment.triacQuickAction.show(v, deviceItem);
                        DeviceSelectedFragment.currentPopupWindows = DeviceSelectedFragment.triacQuickAction;
                        break;
                    case "triac":
                        DeviceSelectedFragment.triacQuickAction.show(v, deviceItem);
                        DeviceSelectedFragment.currentPopupWindows = DeviceSelectedFragment.triacQuickAction;
                        break;
                    case "air conditioner":
                        DeviceSelectedFragment.airQuickAction.show(v, deviceItem);
                        DeviceSelectedFragment.currentPopupWindows = DeviceSelectedFragment.airQuickAction;
                        break;
                    case "kts":
                        DeviceSelectedFragment.tvQuickAction.show(v, deviceItem);
                        DeviceSelectedFragment.currentPopupWindows = DeviceSelectedFragment.tvQuickAction;
                        break;
                    case "tv":
                        DeviceSelectedFragment.tvQuickAction.show(v, deviceItem);
                        DeviceSelectedFragment.currentPopupWindows = DeviceSelectedFragment.tvQuickAction;
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return deviceAlarms.size();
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
            // The typeface is created from assets for every holder, just as in the device-list
            // adapter.
            nameDevice.setTypeface(Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/HelveticaWorld-Regular.ttf"));
            // The root view is tagged with its holder so the holder can be recovered from the
            // view.
            itemView.setTag(this);
        }
    }
}
