/*
 * Shows the alarms held in SchedulesDetailFragment.deviceAlarms, grouped by room, as one
 * DeviceSelectedView per room stacked in a LinearLayout, with a "no device" text shown while no
 * group is added. onCreateView first sizes the grid cells, then init builds the views, the
 * quick-action popups and a Handler, then setAction wires the popups' dismiss listeners. The
 * Handler is published through ApplicationService so other code can ask for a full rebuild or a
 * plain adapter refresh, and it is withdrawn in onDestroyView. Column count, item width and the
 * popups are static fields, so other classes read them through this class.
 */
package com.braverex.schedules.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.braverex.glui.FontManager;
import com.braverex.schedule.ScheduleMainAdapter;
import com.braverex.schedules.SchedulesActivity;
import com.braverex.schedules.SchedulesDetailFragment;
import com.braverex.schedules.popup.AirQuickAction;
import com.braverex.schedules.popup.BaseQuickAction;
import com.braverex.schedules.popup.FanQuickAction;
import com.braverex.schedules.popup.RelayQuickAction;
import com.braverex.schedules.popup.TVQuickAction;
import com.braverex.schedules.popup.TriacQuickAction;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.braverex.sync.interfaces.data.RoomItem;
import com.smarthome.main.R;

import java.util.ArrayList;

public class DeviceSelectedFragment extends Fragment {


    private TextView nonDevice;
    private LinearLayout devicesListView;
    private ArrayList<RoomDeviceSelected> deviceTypes;

    private ScheduleMainAdapter scheduleMainAdapter;

    public static int deviecSelectedGridViewColumn = 5;
    public static int deviceSelectedItemWidth;


    private ArrayList<DeviceItem> currentDeviceItems;
    private ArrayList<DeviceSelectedView>deviceSelectedViews;

    private int currentRoom = -1;

    private Handler deviceSelectedHandler;


    public static AirQuickAction airQuickAction;
    public static TriacQuickAction triacQuickAction;
    public static TVQuickAction tvQuickAction;
    public static FanQuickAction fanQuickAction;
    public static RelayQuickAction relayQuickAction;
    public static BaseQuickAction currentPopupWindows;

    /**
     * Returns a fragment with an empty arguments bundle; its content comes from
     * SchedulesDetailFragment.deviceAlarms, not from the arguments.
     */
    public static DeviceSelectedFragment newInstance(RoomItem roomItem){
        Bundle bundle = new Bundle();
        DeviceSelectedFragment deviceSelectedFragment = new DeviceSelectedFragment();
        deviceSelectedFragment.setArguments(bundle);
        return deviceSelectedFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_selected_fragment, container, false);
        ApplicationService.isScheduleMainFragmentShow = true;

        // Must run before init, because init's setDeviceView builds DeviceSelectedView instances
        // that read the static column count when they are constructed.
        initSizeItemView();
        init(view);
        // Runs after init because it attaches listeners to the popups that init creates; called
        // earlier, the static popup fields could still be unset.
        setAction();
        return view;
    }

    public void updateUI(){
        if(scheduleMainAdapter != null) {
            scheduleMainAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Regrouping here picks up alarms added or removed while the fragment was not visible.
        setDeviceView();

        updateUI();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (deviceSelectedHandler != null) {
            // Dropping pending messages and runnables, including the delayed 600 ms rebuild, keeps
            // them from touching views that no longer exist.
            deviceSelectedHandler.removeCallbacksAndMessages(null);
            // The global reference is cleared only if it still points to this fragment's handler,
            // so a handler published by a newer instance stays in place.
            if (ApplicationService.deviceSelectedFragmentHandler == deviceSelectedHandler) {
                ApplicationService.deviceSelectedFragmentHandler = null;
            }
            deviceSelectedHandler = null;
        }
    }

    /**
     * Column count is the fragment width divided by the size_96 dimension in pixels. Example:
     * width 1000, w 96 gives 10 columns and a remainder of 40, so each item becomes 96 + 40 / 10 =
     * 100 pixels wide.
     */
    private void initSizeItemView() {
        int width = AlarmDeviceFragment.alarmDeviceFragmentWidth;

        int w = getContext().getResources().getDimensionPixelSize(R.dimen.size_96);

        deviecSelectedGridViewColumn = width / w;
        deviceSelectedItemWidth = w ;

        // Spread the leftover width over the columns
        int s = width % w;
        if(s > 0){
            deviceSelectedItemWidth = w + s / deviecSelectedGridViewColumn;
        }
    }

    private void init(View v) {
        nonDevice = v.findViewById(R.id.nonDevice);
        devicesListView = v.findViewById(R.id.devicesListView);

        nonDevice.setTypeface(FontManager.textRegularFont);
        // The empty-state text is the language manager's value for the key no_device.
        nonDevice.setText(ApplicationService.languageManager.getValue("no_device"));

        setDeviceView();

        // New popups are created for each view and stored statically, replacing those of any
        // earlier instance.
        airQuickAction = new AirQuickAction(getActivity());
        relayQuickAction = new RelayQuickAction(getActivity());
        triacQuickAction = new TriacQuickAction(getActivity());
        tvQuickAction = new TVQuickAction(getActivity());
        fanQuickAction = new FanQuickAction(getActivity());

        // Handler() with no looper binds to the thread running onCreateView, so messages sent from
        // elsewhere are handled on that thread.
        ApplicationService.deviceSelectedFragmentHandler = deviceSelectedHandler = new Handler()
        {
            @Override
            public void handleMessage(Message message)
            {
                super.handleMessage(message);

                switch (message.what)
                {
                    // REMOVE
                    case REMOVE_DEVICE:
                        // With a popup open, the popup is dismissed after 400 ms and the list is
                        // rebuilt after 600 ms, so the popup is closed before the rows it may
                        // cover are replaced.
                        if(currentPopupWindows != null)
                        {
                            // Called inside handleMessage, this postDelayed goes to this same
                            // handler, so onDestroyView removes it.
                            postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    setDeviceView();
                                    for (DeviceSelectedView deviceSelectedView : deviceSelectedViews){
                                        deviceSelectedView.getDeviceSelectedAdapter().notifyDataSetChanged();
                                    }
                                }
                            }, 600L);

                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Dismissing fires the popup's dismiss listener from
                                    // setAction, which also sends HIDE_POPUP to the activity.
                                    currentPopupWindows.cancelTimer();
                                    currentPopupWindows.dismiss();
                                }
                            }, 400L);
                        }
                        else
                        {
                            setDeviceView();
                            for (DeviceSelectedView deviceSelectedView : deviceSelectedViews){
                                deviceSelectedView.getDeviceSelectedAdapter().notifyDataSetChanged();
                            }
                        }
                        break;

                    // CHANGE
                    case CHANGE_DATA_DEVICE:
                        // Rebuilding regroups the alarms, so alarms that were added, removed or
                        // moved between rooms land in the right group before the adapters are
                        // notified.
                        setDeviceView();
                        for (DeviceSelectedView deviceSelectedView : deviceSelectedViews){
                            deviceSelectedView.getDeviceSelectedAdapter().notifyDataSetChanged();
                        }
                        break;

                    // CHANGE VALUE
                    case CHANGE_VALUE_DEVICE:
                        // Only the existing adapters are refreshed, so the room grouping and grid
                        // heights stay as they were; added or removed alarms need
                        // CHANGE_DATA_DEVICE instead.
                        for (DeviceSelectedView deviceSelectedView : deviceSelectedViews){
                            deviceSelectedView.getDeviceSelectedAdapter().notifyDataSetChanged();
                        }
                        break;
                }
            }
        };

    }

    private void setAction(){
        // Every popup's dismiss listener does the same two things: tells the activity through
        // appHandler to hide the popup, then stops that popup's timer.
        airQuickAction.setOnDismissListener(new AirQuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {
                ApplicationService.appHandler.sendEmptyMessage(SchedulesActivity.HIDE_POPUP);
                airQuickAction.cancelTimer();
            }
        });

        triacQuickAction.setOnDismissListener(new TriacQuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {
                ApplicationService.appHandler.sendEmptyMessage(SchedulesActivity.HIDE_POPUP);
                triacQuickAction.cancelTimer();
            }
        });

        relayQuickAction.setOnDismissListener(new RelayQuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {
                ApplicationService.appHandler.sendEmptyMessage(SchedulesActivity.HIDE_POPUP);
                relayQuickAction.cancelTimer();
            }
        });

        tvQuickAction.setOnDismissListener(new TVQuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {
                ApplicationService.appHandler.sendEmptyMessage(SchedulesActivity.HIDE_POPUP);
                tvQuickAction.cancelTimer();
            }
        });

        fanQuickAction.setOnDismissListener(new FanQuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {
                ApplicationService.appHandler.sendEmptyMessage(SchedulesActivity.HIDE_POPUP);
                fanQuickAction.cancelTimer();
            }
        });
    }

    /**
     * Rebuilds everything from scratch: clears the groups, the views and the container's children,
     * regroups all alarms, then adds one view per non-empty group.
     */
    private void setDeviceView(){
        if (deviceTypes == null){
            deviceTypes = new ArrayList<>();
        }else {
            deviceTypes.clear();
        }

        if(deviceSelectedViews == null){
            deviceSelectedViews = new ArrayList<>();
        }else {
            deviceSelectedViews.clear();
        }



        devicesListView.removeAllViews();

        for (DeviceAlarm deviceAlarm : SchedulesDetailFragment.deviceAlarms){
            addDevice(deviceAlarm);
        }

        // The empty-state text starts visible and is hidden once the first group is added, so an
        // empty alarm list leaves it showing.
        nonDevice.setVisibility(View.VISIBLE);
        for (RoomDeviceSelected deviceType : deviceTypes) {

            if(deviceType.getDeviceAlarms().size() > 0){
                DeviceSelectedView deviceSelectedView
                        = new DeviceSelectedView(getContext(),deviceType);
                devicesListView.addView(deviceSelectedView.getView());
                deviceSelectedViews.add(deviceSelectedView);

                if(nonDevice.getVisibility() == View.VISIBLE){
                    nonDevice.setVisibility(View.GONE);
                }
            }

        }

    }

    /**
     * Linear search by room ID; the alarm joins the first group with that ID or starts a new group
     * at the end. Example: alarms in rooms 2, 5, 2 give groups [2: first, third] and [5: second],
     * in order of first appearance.
     */
    private void addDevice(DeviceAlarm alarm) {
        for (RoomDeviceSelected deviceType : deviceTypes) {

            if(deviceType.getRoomID() == alarm.getRoomID()){
                deviceType.getDeviceAlarms().add(alarm);
                return;
            }
        }

        RoomDeviceSelected deviceType = new RoomDeviceSelected(alarm.getRoomID());
        deviceType.getDeviceAlarms().add(alarm);
        deviceTypes.add(deviceType);
    }


    // REMOVE DEVICE -  CHANGE DATA  - CHANGE VALUE DEVICE
    public static final int REMOVE_DEVICE = 0;
    /**
     * These are the message.what codes the handler switches on; any other code falls through the
     * switch unhandled.
     */
    public static final int CHANGE_DATA_DEVICE = 1;
    public static final int CHANGE_VALUE_DEVICE = 2;

}
