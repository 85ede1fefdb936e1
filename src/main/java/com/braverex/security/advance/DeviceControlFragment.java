/*
 * Lets the user switch one selected security device on or off and expand a list of the other
 * devices for the same control. The list comes from the static deviceItemArrayList, which callers
 * fill before the view is created; onCreateView copies every item except the selected one into
 * deviceItemViews and hands it to DeviceItemViewAdapter. The fragment installs its own Handler as
 * ApplicationService.deviceControllHandler, so code elsewhere can post messages that refresh the
 * list or the selected device's state, and removes it in onDestroyView. Toggling writes the new
 * state through DeviceItem.setDeviceRegister.
 */
package com.braverex.security.advance;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.app.items.StateMonitor;
import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.security.Device;
import com.braverex.sync.interfaces.security.DeviceItem;
import com.braverex.sync.interfaces.security.ZoneGroup;
import com.smarthome.main.R;

import java.util.ArrayList;

public class DeviceControlFragment extends Fragment {
    /**
     * Shared by all instances and set by callers before onCreateView; replaced by an empty list if
     * still null when the view is built.
     */
    public static ArrayList<DeviceItem> deviceItemArrayList;
    /**
     * The items shown in the expandable list, that is deviceItemArrayList without the selected
     * device, rebuilt on each onCreateView.
     */
    public static ArrayList<DeviceItem> deviceItemViews;
    private TextView title;
    private TextView doneTextView;
    private TextView extendTextView;
    private RelativeLayout extendLayout;
    private View controlDeviceBar;
    private ImageView iconDevice;
    private TextView nameDevice;
    private ImageView onOffButtonDevice;
    private RecyclerView recyclerView;
    private DeviceItemViewAdapter deviceItemViewAdapter;
    private DeviceItem deviceItemSelected;
    /**
     * 0 means off and any other value on; reset to 0, then taken from deviceMonitor when the
     * monitor reports an update.
     */
    private int currentDeviceState;
    private StateMonitor deviceMonitor;
    private DeviceControlHandler deviceControlHandler;

    /**
     * The selected item is kept in a field; the arguments Bundle holds its device ID and register,
     * so that a fragment recreated by the system finds the device again.
     */
    public static DeviceControlFragment newInstance(DeviceItem deviceItemSelected) {
        Bundle args = new Bundle();
        DeviceControlFragment fragment = new DeviceControlFragment();
        fragment.deviceItemSelected = deviceItemSelected;
        args.putString("deviceID", deviceItemSelected.getDeviceID());
        args.putInt("register", deviceItemSelected.getRegister());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system: the selected device is looked up in the floors by its ID and
        // register.
        if (deviceItemSelected == null) {
            // If several devices match, the last one found is kept; with no match
            // deviceItemSelected stays null.
            for (ZoneGroup zoneGroup : ApplicationService.securityService.getFloors()) {
                for (Device device : zoneGroup.getDevices()) {
                    if (device.getDevice().equals(getArguments().getString("deviceID"))
                            && device.getControlRegister() == getArguments().getInt("register")) {
                        deviceItemSelected = new DeviceItem(device, 1);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_control_fragment, container, false);
        initView(view);
        // An item is skipped only when both its ID and its register match the selected one. For
        // example, with ID d on registers 1 and 2 and register 1 selected, only the register 2
        // item is listed.
        deviceItemViews = new ArrayList<>();
        for (DeviceItem deviceItem : deviceItemArrayList) {
            if (!deviceItem.getDeviceID().equals(deviceItemSelected.getDeviceID()) || deviceItem.getRegister() != deviceItemSelected.getRegister()) {
                deviceItemViews.add(deviceItem);
            }
        }
        deviceItemViewAdapter = new DeviceItemViewAdapter(getContext(), deviceItemViews, deviceItemSelected);
        recyclerView.setAdapter(deviceItemViewAdapter);
        deviceControlHandler = new DeviceControlHandler();
        // Publishes this fragment's handler in a static field, so code elsewhere can post messages
        // to this screen.
        ApplicationService.deviceControllHandler = deviceControlHandler;
        setAction();
        return view;
    }

    @Override
    public void onDestroyView() {
        if (deviceControlHandler != null) {
            // Drops pending messages so that none reach a fragment whose views are gone.
            deviceControlHandler.removeCallbacksAndMessages(null);
            // Cleared only if still this fragment's handler, so a newer instance that has already
            // installed its own keeps it.
            if (ApplicationService.deviceControllHandler == deviceControlHandler) {
                ApplicationService.deviceControllHandler = null;
            }
            deviceControlHandler = null;
        }
        super.onDestroyView();
    }

    private void initView(View view) {
        // With an empty list, the loop in onCreateView runs zero times.
        if (deviceItemArrayList == null) {
            deviceItemArrayList = new ArrayList<>();
        }
        title = view.findViewById(R.id.title);
        extendTextView = view.findViewById(R.id.extendTextView);
        doneTextView = view.findViewById(R.id.doneTextView);
        extendLayout = view.findViewById(R.id.extendLayout);

        controlDeviceBar = view.findViewById(R.id.deviceControllBar);
        iconDevice = (ImageView) controlDeviceBar.findViewById(R.id.icon);
        nameDevice = (TextView) controlDeviceBar.findViewById(R.id.name);
        onOffButtonDevice = (ImageView) controlDeviceBar.findViewById(R.id.onOffButton);
        ImageView line = (ImageView) controlDeviceBar.findViewById(R.id.line);
        // The divider line inside the selected device's bar is hidden.
        line.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.deviceRecyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        extendTextView.setTypeface(FontManager.textRegularFont);
        doneTextView.setTypeface(FontManager.textRegularFont);
        title.setTypeface(FontManager.textMediumFont);

        // currentDeviceState is zeroed before the first read, so it stays 0 when the new monitor
        // reports no update.
        deviceMonitor = new StateMonitor(deviceItemSelected.getDeviceID(), deviceItemSelected.getState());
        currentDeviceState = 0;
        updateDeviceStateSelected();
        nameDevice.setText(deviceItemSelected.getName());
        title.setText(ApplicationService.languageManager.getValue("control_device"));
        extendTextView.setText(ApplicationService.languageManager.getValue("all_device"));
        doneTextView.setText(ApplicationService.languageManager.getValue("complete"));
    }

    private void setAction() {
        doneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ApplicationService.appHandler != null)
                    ApplicationService.appHandler.sendEmptyMessage(9);
            }
        });
        extendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceItemViewAdapter.notifyDataSetChanged();
                ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
                // The list height is set to one size_40 per item, e.g. 4 items give 4 × size_40
                // pixels.
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.size_40) * deviceItemViews.size();
                recyclerView.setLayoutParams(layoutParams);
                // Showing the list also hides the extend row itself, so this handler cannot be
                // triggered again from that row until the view is rebuilt.
                if (recyclerView.getVisibility() == View.GONE) {
                    recyclerView.setVisibility(View.VISIBLE);
                    extendLayout.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
        onOffButtonDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between 0 and 1; a nonzero state read from the monitor, such as 3, becomes
                // 0. The new value goes to the button's selected state and to the device's
                // register.
                currentDeviceState = (currentDeviceState == 0) ? 1 : 0;
                onOffButtonDevice.setSelected(currentDeviceState != 0);
                deviceItemSelected.setDeviceRegister(currentDeviceState);
                Log.e("songViewHolder", "currentDeviceState: " + currentDeviceState);
            }
        });
    }

    private void updateDeviceStateSelected() {
        // Nothing changes unless the monitor reports an update; then 0 shows the light icon and
        // any other value the state_light icon.
        if ((deviceMonitor != null) && (deviceMonitor.updated())) {
            currentDeviceState = deviceMonitor.getValue();
            if (currentDeviceState == 0) {
                onOffButtonDevice.setSelected(false);
                iconDevice.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.light));
            } else {
                onOffButtonDevice.setSelected(true);
                iconDevice.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.state_light));
            }
        }
    }

    private class DeviceControlHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 redraws the list and message 71 reloads the selected device's state from
            // its monitor.
            switch (msg.what) {
                case 1:
                    deviceItemViewAdapter.notifyDataSetChanged();
                    break;
                case 71:
                    updateDeviceStateSelected();
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
