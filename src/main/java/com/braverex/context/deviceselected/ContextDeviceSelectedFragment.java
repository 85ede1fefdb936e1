/*
 * Shows the devices of one context grouped by room, with each group drawn as a grid section
 * stacked in a vertical layout, and a "no device" label while no section exists. onCreateView
 * sizes the grid items, builds the sections and the quick-action popups, then wires the popups'
 * dismissal. setDeviceView rebuilds every section from contextItem on each resume and on messages
 * to the handler registered in ApplicationService. The popups, column count and item width are
 * static, so ContextDeviceSelectedView and other classes read them from here.
 */
package com.braverex.context.deviceselected;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.braverex.context.ContextDeviceFragment;
import com.braverex.context.popup.AirQuickActionContext;
import com.braverex.context.popup.FanQuickActionContext;
import com.braverex.context.popup.RelayQuickActionContext;
import com.braverex.context.popup.TVQuickActionContext;
import com.braverex.context.popup.TriacQuickActionContext;
import com.braverex.glui.FontManager;
import com.braverex.schedules.popup.BaseQuickAction;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.context.ContextItem;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.smarthome.main.R;

import java.util.ArrayList;

public class ContextDeviceSelectedFragment extends Fragment {
    private LinearLayout devicesListView;
    private ArrayList<RoomContextDeviceSelected> deviceTypes;
    private ArrayList<ContextDeviceSelectedView> deviceSelectedViews;
    private ContextItem contextItem;
    private int currentRoom = -1;
    private TextView nonDevice;
    /**
     * Column count shared with ContextDeviceSelectedView. It is 5 until initSizeItemView
     * recomputes it from the fragment width.
     */
    public static int deviecSelectedGridViewColumn = 5;
    /**
     * Pixel width of one grid item, set by initSizeItemView.
     */
    public static int deviceSelectedItemWidth;

    private ArrayList<DeviceItem> currentDeviceItems;

    public static AirQuickActionContext airQuickAction;
    public static RelayQuickActionContext relayQuickAction;
    public static TriacQuickActionContext triacQuickAction;
    public static TVQuickActionContext tvQuickAction;
    public static FanQuickActionContext fanQuickAction;
    public static BaseQuickAction currentPopupWindows;

    /**
     * Message codes for the handler built in init. REMOVE_DEVICE and CHANGE_DATA_DEVICE rebuild
     * the sections, while CHANGE_VALUE_DEVICE only redraws the existing adapters.
     */
    public static final int REMOVE_DEVICE = 0;
    public static final int CHANGE_DATA_DEVICE = 1;
    public static final int CHANGE_VALUE_DEVICE = 2;

    public static ContextDeviceSelectedFragment newInstance(
            ContextItem contextItem) {
        // contextItem is handed over through the field. The bundle keeps its room and id, from
        // which onCreate finds the context again when the system re-creates the fragment.
        Bundle bd = new Bundle();
        bd.putInt("roomID", contextItem.getRoomID());
        bd.putLong("id", contextItem.getId());
        ContextDeviceSelectedFragment fragment = new ContextDeviceSelectedFragment();
        fragment.contextItem = contextItem;
        fragment.setArguments(bd);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system: the context is found again by its room and id
        if (contextItem == null) {
            contextItem = ApplicationService.contextService.getContextItem(getArguments().getInt("roomID"),
                    getArguments().getLong("id"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_selected_fragment,
                container, false);
        ApplicationService.isScheduleMainFragmentShow = true;
        // Order matters here. The sizes must exist before init builds sections that read the
        // static column count, and setAction needs the popups that init creates.
        initSizeItemView();
        init(view);
        setAction();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds from contextItem on every resume, so on first display the sections are built
        // twice: once in init and again here.
        setDeviceView();
    }

    //Tinh toan kich thuoc item hien thi
    private void initSizeItemView() {
        // Columns are the number of minimum-width items that fit, and leftover pixels are shared
        // evenly. For example, a 1000 px width with a 96 px minimum gives 10 columns and 40 px
        // left over, so each item gets 4 px more and is 100 px wide.
        int fragmentWith = ContextDeviceFragment.contextDeviceFragmentWidth;
        int itemMinWidth = getContext().getResources().getDimensionPixelSize(R.dimen.size_96);
        deviceSelectedItemWidth = itemMinWidth;
        deviecSelectedGridViewColumn = fragmentWith / itemMinWidth;
        int lastItemWidth = fragmentWith % itemMinWidth;
        if (lastItemWidth > 0) {
            lastItemWidth = lastItemWidth / deviecSelectedGridViewColumn;
            deviceSelectedItemWidth = itemMinWidth + lastItemWidth;
        }
    }

    private void init(View view) {
        nonDevice = (TextView) view.findViewById(R.id.nonDevice);
        devicesListView = (LinearLayout) view
                .findViewById(R.id.devicesListView);
        nonDevice.setTypeface(FontManager.textRegularFont);
        nonDevice.setText(ApplicationService.languageManager.getValue("no_device"));
        // Runs after nonDevice and devicesListView are assigned, because setDeviceView uses both.
        setDeviceView();
        airQuickAction = new AirQuickActionContext(getActivity());
        relayQuickAction = new RelayQuickActionContext(getActivity());
        triacQuickAction = new TriacQuickActionContext(getActivity());
        tvQuickAction = new TVQuickActionContext(getActivity());
        fanQuickAction = new FanQuickActionContext(getActivity());

        // Created without a Looper argument, so the handler is bound to the looper of the thread
        // running onCreateView. Messages therefore touch the views on that thread.
        ApplicationService.deviceSelectedFragmentHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // With a popup open, the popup is dismissed after 400 ms and the sections are
                    // rebuilt after 600 ms, so the rebuild follows the dismissal. Without a popup,
                    // the rebuild happens at once.
                    case REMOVE_DEVICE:
                        if (currentPopupWindows != null) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setDeviceView();
                                    for (ContextDeviceSelectedView deviceSelectedView : deviceSelectedViews) {
                                        deviceSelectedView.getContextDeviceSelectedAdapter().notifyDataSetChanged();
                                    }
                                }
                            }, 600);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    currentPopupWindows.cancelTimer();
                                    currentPopupWindows.dismiss();
                                }
                            }, 400);
                        } else {
                            setDeviceView();
                            for (ContextDeviceSelectedView deviceSelectedView : deviceSelectedViews) {
                                deviceSelectedView.getContextDeviceSelectedAdapter().notifyDataSetChanged();
                            }
                        }

                        break;
                    case CHANGE_DATA_DEVICE:
                        setDeviceView();
                        for (ContextDeviceSelectedView deviceSelectedView : deviceSelectedViews) {
                            deviceSelectedView.getContextDeviceSelectedAdapter().notifyDataSetChanged();
                        }
                        break;
                    case CHANGE_VALUE_DEVICE:

                        // Only a value changed, so the sections stay as they are and each adapter
                        // redraws its cells.
                        for (ContextDeviceSelectedView deviceSelectedView : deviceSelectedViews) {
                            deviceSelectedView.getContextDeviceSelectedAdapter().notifyDataSetChanged();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Each popup's dismissal sends message 111 to the app handler and stops that popup's timer.
     */
    private void setAction() {
        airQuickAction
                .setOnDismissListener(new AirQuickActionContext.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        ApplicationService.appHandler.sendEmptyMessage(111);
                        airQuickAction.cancelTimer();
                    }
                });
        triacQuickAction
                .setOnDismissListener(new TriacQuickActionContext.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        ApplicationService.appHandler.sendEmptyMessage(111);
                        triacQuickAction.cancelTimer();
                    }
                });

        relayQuickAction
                .setOnDismissListener(new RelayQuickActionContext.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        ApplicationService.appHandler.sendEmptyMessage(111);
                        relayQuickAction.cancelTimer();
                    }
                });
        tvQuickAction.setOnDismissListener(new TVQuickActionContext.OnDismissListener() {
            @Override
            public void onDismiss() {
                ApplicationService.appHandler.sendEmptyMessage(111);
                tvQuickAction.cancelTimer();
            }
        });
        fanQuickAction.setOnDismissListener(new FanQuickActionContext.OnDismissListener() {
            @Override
            public void onDismiss() {
                ApplicationService.appHandler.sendEmptyMessage(111);
                fanQuickAction.cancelTimer();
            }
        });

    }

    /**
     * Clears the groups, section list and layout, then regroups every context device by room. A
     * section is added only for a non-empty group. The "no device" label starts visible and is
     * hidden once the first section is added, so a context without devices shows only the label.
     */
    private void setDeviceView() {
        if (deviceTypes == null) {
            deviceTypes = new ArrayList<RoomContextDeviceSelected>();
        } else {
            deviceTypes.clear();
        }
        if (deviceSelectedViews == null) {
            deviceSelectedViews = new ArrayList<ContextDeviceSelectedView>();
        } else {
            deviceSelectedViews.clear();
        }
        devicesListView.removeAllViews();
        for (com.braverex.sync.interfaces.context.ContextDevice device : contextItem
                .getContextDevices()) {
            addDevice(device);
        }
        nonDevice.setVisibility(View.VISIBLE);
        for (RoomContextDeviceSelected roomDeviceType : deviceTypes) {
            if (roomDeviceType.getContextDevices().size() > 0) {
                ContextDeviceSelectedView roomDeviceView = new ContextDeviceSelectedView(
                        getContext(), contextItem, roomDeviceType);
                devicesListView.addView(roomDeviceView.getView());
                deviceSelectedViews.add(roomDeviceView);
                if (nonDevice.getVisibility() == View.VISIBLE) {
                    nonDevice.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Searches the groups in order and appends the device to the first one with the same room id.
     * Otherwise it starts a new group, so groups follow the order in which each room first appears
     * in the context.
     */
    private void addDevice(com.braverex.sync.interfaces.context.ContextDevice device) {

        for (RoomContextDeviceSelected roomDevice : deviceTypes) {
            if (roomDevice.getRoomID() == device.getIdRoom()) {
                roomDevice.getContextDevices().add(device);
                return;
            }
        }
        RoomContextDeviceSelected roomDevice = new RoomContextDeviceSelected(
                device.getIdRoom());
        roomDevice.getContextDevices().add(device);
        deviceTypes.add(roomDevice);

    }

}
