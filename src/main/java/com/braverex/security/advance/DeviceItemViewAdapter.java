/*
 * Binds each device item to a row with an icon, a name, an on/off button and a divider, as an
 * adapter from the swipe library. Each bind gives the row's holder a new StateMonitor for that
 * item, sets the icon and button from it, and attaches a click handler that flips the item's state
 * and writes it through setDeviceRegister. The list is held by reference, so the owner's changes
 * to it appear after notifyDataSetChanged.
 */
package com.braverex.security.advance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.app.items.StateMonitor;
import com.braverex.sync.interfaces.security.DeviceItem;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.smarthome.main.R;

import java.util.ArrayList;

public class DeviceItemViewAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {
    private Context context;

    private DeviceItem deviceItem;

    private ArrayList<DeviceItem> deviceItemArrayList;

    public DeviceItemViewAdapter(Context context, ArrayList<DeviceItem> deviceItems, DeviceItem deviceItem) {
        this.context = context;
        deviceItemArrayList = deviceItems;
        this.deviceItem = deviceItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The stored context is replaced by the parent's, and the holders use it to load
        // drawables.
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.security_device_bar, parent, false);
        return new DeviceItemViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // This local deviceItem is the row's own item and hides the field of the same name set by
        // the constructor.
        final DeviceItem deviceItem = deviceItemArrayList.get(position);
        final ViewHolder viewHolder = (ViewHolder) holder;
        // A new monitor on each bind keeps a recycled holder from carrying the previous item's
        // state; currentDeviceState starts at 0 and changes only if the monitor reports an update.
        viewHolder.deviceMonitor = new StateMonitor(deviceItem
                .getDeviceID(), deviceItem.getState());
        viewHolder.currentDeviceState = 0;
        viewHolder.updateDeviceStateSelected();
        viewHolder.nameDevice.setText(deviceItem.getName());
        // The divider is hidden only under the last row; in a list of 3, only position 2 has none.
        if (position == deviceItemArrayList.size() - 1) {
            viewHolder.line.setVisibility(View.GONE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }
        // Setting the listener on each bind replaces the one left over from the row's earlier
        // item.
        viewHolder.onOffButtonDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between 0 and 1; any nonzero state counts as on and becomes 0.
                viewHolder.currentDeviceState = (viewHolder.currentDeviceState == 0) ? 1 : 0;
                viewHolder.onOffButtonDevice.setSelected(viewHolder.currentDeviceState != 0);
                deviceItem.setDeviceRegister(viewHolder.currentDeviceState);
            }
        });
    }

    @Override
    public int getItemCount() {
        return deviceItemArrayList.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id.
        return R.id.swipeLayout;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconDevice;
        private TextView nameDevice;
        private ImageView onOffButtonDevice;
        private ImageView line;
        private int currentDeviceState;
        private StateMonitor deviceMonitor;

        ViewHolder(View itemView) {
            super(itemView);
            iconDevice = itemView.findViewById(R.id.icon);
            nameDevice = itemView.findViewById(R.id.name);
            onOffButtonDevice = itemView.findViewById(R.id.onOffButton);
            line = itemView.findViewById(R.id.line);
        }

        private void updateDeviceStateSelected() {
            // Nothing changes unless the monitor reports an update; then 0 shows the light icon
            // and any other value the state_light icon.
            if ((deviceMonitor != null) && (deviceMonitor.updated())) {
                currentDeviceState = deviceMonitor.getValue();
                if (currentDeviceState == 0) {
                    onOffButtonDevice.setSelected(false);
                    iconDevice.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.light));
                } else {
                    onOffButtonDevice.setSelected(true);
                    iconDevice.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.state_light));
                }
            }
        }
    }
}
