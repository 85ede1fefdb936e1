/*
 * A RecyclerView adapter that shows one fixed-width cell per device, with its name, an icon read
 * from assets and a badge counting that device's schedules. The count is computed at bind time:
 * the device's DeviceSchedule is looked up in
 * ApplicationService.deviceScheduleService.scheduleMap, and the adapter counts the items that hold
 * a value for one register chosen by device type. Tapping a cell posts message 75 with the device
 * to ApplicationService.appHandler, which ScheduleActivity handles by showing that device's
 * schedule list.
 */
package com.braverex.schedule;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.app.items.StateMonitor;
import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.context.ContextItem;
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

public class ScheduleDeviceItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<DeviceItem> deviceItems;
    private StateMonitor onOffMonitor;
    private String iconName;
    private ContextItem contextItem;
    private int registerAdjust;
    private int groupIndex;
    /**
     * Stays -1 until initStateRegister sets it for a recognised device type.
     */
    private int stateRegister = -1;

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nameDevice, scheduleCount;
        private RelativeLayout mainLayout;
        private ImageView iconDevice;

        public ViewHolder(View itemView) {
            super(itemView);
            nameDevice = itemView.findViewById(R.id.nameDevice);
            iconDevice = itemView.findViewById(R.id.iconDevice);
            scheduleCount = itemView.findViewById(R.id.scheduleCount);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            nameDevice.setTypeface(FontManager.textRegularFont);
            scheduleCount.setTypeface(FontManager.textRegularFont);
            // The holder is also stored as the item view's tag.
            itemView.setTag(this);
        }
    }

    public ScheduleDeviceItemAdapter(Context context, ArrayList<DeviceItem> deviceItems) {
        this.context = context;
        this.deviceItems = deviceItems;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.schedule_device_item, parent, false);
        // The width is forced to ScheduleMainFragment.deviceItemWidth before the holder is built,
        // overriding the layout's own width.
        view.getLayoutParams().width = ScheduleMainFragment.deviceItemWidth;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder holder_ = (ViewHolder) holder;
        DeviceItem deviceItem = deviceItems.get(position);
        holder_.nameDevice.setText(deviceItem.getName());
        int scheduleItemCount = getScheduleCount(deviceItem);
        // The badge is hidden when the count is zero and shows the number otherwise.
        if (scheduleItemCount != 0) {
            holder_.scheduleCount.setText(String.format(Locale.getDefault(), "%d", scheduleItemCount));
            holder_.scheduleCount.setVisibility(View.VISIBLE);
        } else {
            holder_.scheduleCount.setVisibility(View.GONE);
        }
        // Icons load from assets at ui/schedule/<icon>.png. If the file is missing, the
        // IOException is caught and the image is cleared.
        String nameIcon = String.format("ui/schedule/%s.png",deviceItem.getIcon());
        Log.e("AAAAAAAA", "ScheduleDeviceItemAdapter Icon: " + nameIcon);
        // try-with-resources closes the asset stream whether decoding succeeds or not.
        try (InputStream iconStream = context.getAssets().open(nameIcon)) {
            holder_.iconDevice.setImageBitmap(BitmapFactory.decodeStream(iconStream));
        } catch (IOException e) {
            e.printStackTrace();
            holder_.iconDevice.setImageBitmap(null);
        }

        holder_.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click reads the list at the position captured when the item was bound.
                Message message = new Message();
                // show the schedule list of this device
                message.what = 75;
                message.obj = deviceItems.get(position);
                ApplicationService.appHandler.sendMessage(message);
                // Shared state is updated to show that the main fragment is no longer on screen.
                ApplicationService.isScheduleMainFragmentShow = false;
                Log.e("AAAAAA", " stateRegister:" + stateRegister);
            }
        });
    }

    /**
     * Computes the register from the group, which is capped at 4. A fan in group 3 gets 16 + (3 -
     * 1) * 6 = 28, and any group above 4 gives 34. An air conditioner whose device id contains
     * "cc6" in any case always gets 90. A NumberFormatException from getGroup falls back to group
     * 1. Types not listed leave stateRegister unchanged.
     */
    private void initStateRegister(DeviceItem deviceItem) {
        int maxGroup = 4;
        String deviceId = deviceItem.getDevice();
        switch (deviceItem.getType()) {
            case "fan":
                groupIndex = deviceItem.getGroup();
                groupIndex = groupIndex > maxGroup ? maxGroup : groupIndex;
                stateRegister = 16 + (groupIndex - 1) * 6;
                break;
            case "curtain":
            case "triac":
            case "relay":
                stateRegister = deviceItem.getStateRegister();
                break;
            case "air conditioner":
                try {
                    groupIndex = deviceItem.getGroup();
                    groupIndex = groupIndex > maxGroup ? maxGroup : groupIndex;
                } catch (NumberFormatException e) {
                    groupIndex = 1;
                }
                registerAdjust = (groupIndex - 1) * 6;
                if (deviceId.toLowerCase().contains("cc6")) {
                    stateRegister = 90;
                } else {
                    stateRegister = 16 + registerAdjust;
                }
                break;
            case "tv":
            case "kts":
                try {
                    groupIndex = deviceItem.getGroup();
                    groupIndex = groupIndex > maxGroup ? maxGroup : groupIndex;
                } catch (NumberFormatException e) {
                    groupIndex = 1;
                }
                registerAdjust = (groupIndex - 1) * 6;
                stateRegister = 16 + registerAdjust;
                break;
        }
        Log.e("AAAAAA", "Get stateRegister:" + stateRegister);
    }

    @Override
    public int getItemCount() {
        return deviceItems.size();
    }

    /**
     * Returns 0 when the device has no schedule entry. An "air conditioner" item must really be a
     * DeviceAir for the cast to work. For example, a "kts" device whose schedules hold two items
     * with a register-19 value, out of three, shows 2.
     */
    private int getScheduleCount(DeviceItem item) {
        int count = 0;
        DeviceSchedule deviceSchedule = (DeviceSchedule) ApplicationService.deviceScheduleService.scheduleMap
                .getValue(item.getDevice());
        if (deviceSchedule == null) {
            return 0;
        }
        int register = 0;
        // The register is chosen by type: the power register for an air conditioner, 16 for tv, 19
        // for kts, and the set register for any other type.
        if (item.getType().equalsIgnoreCase("air conditioner")) {
            register = ((DeviceAir) item).getPowerRegister();
        } else if (item.getType().equalsIgnoreCase("tv")) {
            register = 16;
        } else if (item.getType().equalsIgnoreCase("kts")) {
            register = 19;
        } else {
            register = item.getSetRegister();
        }
        for (int i = 0; i < deviceSchedule.schedules.getCount(); ++i) {
            if (checkScheduleRegister((DeviceScheduleItem) deviceSchedule.schedules.getAt(i), register)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns true at the first value whose register matches, and false when the item has no
     * values.
     */
    private boolean checkScheduleRegister(DeviceScheduleItem item, int register) {
        for (int i = 0; i < item.getArrayValue().getCount(); ++i) {
            if (((DeviceScheduleValue) item.getArrayValue().getAt(i)).getRegister() == register) {
                return true;
            }
        }
        return false;
    }
}
