/*
 * Inflates one titled grid of a device type's ContextDevices for the scene editor and sizes it to
 * show every row at once. The grid's column count and width come from static fields of
 * ContextDeviceFragment. A tap hands the tapped device and the shared ContextItem to one of that
 * fragment's static quick action popups, chosen by the device's type string.
 * getContextDeviceAdapter exposes the grid's adapter to the owner.
 */
package com.braverex.context;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.braverex.schedule.DeviceType;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.context.ContextDevice;
import com.braverex.sync.interfaces.context.ContextItem;
import com.smarthome.main.R;

/**
 * One device type section of the scene editor's device picker: a title and a grid of the type's
 * devices. Tapping a device opens its quick action popup on contextItem.
 */
public class DeviceItemsContextView extends View {
    private View view;
    private ContextDeviceAdapter contextDeviceAdapter;

    public DeviceItemsContextView(Context context, final DeviceType deviceType, final ContextItem contextItem) {
        super(context);
        view = View.inflate(context, R.layout.device_items_context_view, null);
        TextView name = view.findViewById(R.id.name);
        GridView deviceGridView = view.findViewById(R.id.deviceGridView);
        deviceGridView.setNumColumns(ContextDeviceFragment.gridViewColumn);
        deviceGridView.setColumnWidth(ContextDeviceFragment.deviceItemWidth);
        contextDeviceAdapter = new ContextDeviceAdapter(context, deviceType.getContextDevices());
        deviceGridView.setAdapter(contextDeviceAdapter);
        deviceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Opened from the full device list, so the popups do not notify the selected list.
                ApplicationService.isClickFromDeviceSelectedView = false;
                // The device is read from deviceType by the tapped grid position.
                ContextDevice contextDevice = deviceType.getContextDevices().get(position);
                // Types share popups in pairs: curtain with triac, and kts with tv. Any type
                // string not listed here opens nothing, and matching is exact, so a difference in
                // case or spacing also opens nothing.
                switch (contextDevice.getType()) {
                    case "fan":
                        ContextDeviceFragment.fanQuickActionContext.show(v, contextItem, contextDevice);
                        break;
                    case "relay":
                        ContextDeviceFragment.relayQuickActionContext.show(v, contextItem, contextDevice);
                        break;
                    case "curtain":
                    case "triac":
                        ContextDeviceFragment.triacQuickActionContext.show(v, contextItem, contextDevice);
                        break;
                    case "air conditioner":
                        ContextDeviceFragment.airQuickActionContext.show(v, contextItem, contextDevice);
                        break;
                    case "kts":
                    case "tv":
                        ContextDeviceFragment.tvQuickActionContext.show(v, contextItem, contextDevice);
                        break;
                }
            }
        });
        // The grid is given the height of all its rows, so the outer scroll view does the scrolling.
        int size = deviceType.getContextDevices().size();
        // Ceiling division gives the row count. For example, 7 devices in 3 columns give (7 + 2) /
        // 3 = 3 rows, and no devices give 0 rows and a grid of zero height.
        int rows = (size + ContextDeviceFragment.gridViewColumn - 1) / ContextDeviceFragment.gridViewColumn;
        ViewGroup.LayoutParams layoutParams = deviceGridView.getLayoutParams();
        // Each row is taken to be size_84 tall, so 3 rows get three times that dimension in
        // pixels.
        layoutParams.height = rows * context.getResources().getDimensionPixelSize(R.dimen.size_84);
        deviceGridView.setLayoutParams(layoutParams);
        name.setText(deviceType.getName());
        name.setTypeface(FontManager.textRegularFont);
    }

    public View getView() {
        return view;
    }

    public ContextDeviceAdapter getContextDeviceAdapter() {
        return contextDeviceAdapter;
    }
}
