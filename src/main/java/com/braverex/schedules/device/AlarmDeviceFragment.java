/*
 * Lets the user pick devices room by room, editing a cloned copy of
 * SchedulesDetailFragment.deviceAlarms held in the static deviceAlarms list. newInstance makes the
 * copy; onCreateView computes grid sizes, builds the floor views and quick-action popups, and
 * registers a Handler in ApplicationService. onResume then groups the selected room's devices into
 * per-type sections. Other components drive the fragment through that Handler with CLICK_ROOM or
 * the two update codes. Save copies the edited list back to SchedulesDetailFragment and Cancel
 * leaves it untouched; both remove the fragment and post CHANGE_DATA_DEVICE to the
 * DeviceSelectedFragment handler.
 */
package com.braverex.schedules.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.glui.FontManager;
import com.braverex.schedule.DeviceType;
import com.braverex.schedules.AlarmFloorItemView;
import com.braverex.schedules.AlarmRoomItemView;
import com.braverex.schedules.SchedulesActivity;
import com.braverex.schedules.SchedulesDetailFragment;
import com.braverex.schedules.popup.AirQuickAction;
import com.braverex.schedules.popup.FanQuickAction;
import com.braverex.schedules.popup.RelayQuickAction;
import com.braverex.schedules.popup.TVQuickAction;
import com.braverex.schedules.popup.TriacQuickAction;
import com.braverex.schedules.room.FloorItemsView;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.context.ContextItem;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.braverex.sync.interfaces.data.FloorItem;
import com.braverex.sync.interfaces.data.RoomItem;
import com.braverex.sync.interfaces.data.Zone;
import com.smarthome.main.R;

import java.util.ArrayList;

public class AlarmDeviceFragment extends Fragment {
    /**
     * The request code checked in onActivityResult; a RESULT_OK reply carrying it refreshes every
     * device section.
     */
    private final int REQUEST_CONTROL = 1;

    /**
     * Message codes for the Handler registered as ApplicationService.alarmDeviceFragmentHandler;
     * CLICK_ROOM rebuilds the device sections, while the other two only refresh them.
     */
    public static final int CLICK_ROOM = 0;
    public static final int UPDATE_ADD_DEVICE = 1;
    public static final int UPDATE_CHANGE_VALUE_DEVICE = 2;

    private TextView title;
    private TextView saveButton, cancelButton;

    private LinearLayout roomsListView;
    private ArrayList<AlarmRoomItemView> roomItemViews;

    private ArrayList<FloorItemsView> floorItemsViews;
    /**
     * The static room whose devices are listed; it is defaulted in loadRoomItemView and read by
     * setDeviceView.
     */
    public static RoomItem roomItemSelected;
    /**
     * The working copy of the selection, read statically by AlarmDeviceAdapter and
     * countDeviceSelectedInRoom; each newInstance call replaces it.
     */
    public static ArrayList<DeviceAlarm> deviceAlarms;
    private TextView subBackgroundTop;
    private Handler handler;

    /**
     * Column count and item width are computed in initSizeItemView and kept static; 3 is only the
     * value before the first computation.
     */
    public static int gridViewColumn = 3;
    private boolean isFirst = true;

    private LinearLayout roomHorizontalScrollView;
    private LinearLayout devicesListView;
    private TextView noDevice;
    private ArrayList<SchedulesDeviceItemsView> schedulesDeviceItemsViews;

    private ArrayList<Zone> roomItems;
    private ArrayList<DeviceItem> deviceItems;
    private ArrayList<DeviceType> deviceTypes;

    public static int positionSelected;

    public static int deviceItemWidth;

    /**
     * Popups recreated by init for each view; their dismiss listeners send HIDE_POPUP to
     * ApplicationService.appHandler and cancel that popup's timer.
     */
    public static AirQuickAction airQuickAction;
    public static RelayQuickAction relayQuickAction;
    public static TriacQuickAction triacQuickAction;
    public static TVQuickAction tvQuickAction;
    public static FanQuickAction fanQuickAction;

    /**
     * Each alarm is cloned one by one, so changes made here leave SchedulesDetailFragment's
     * objects untouched until Save. An alarm whose clone throws is skipped after its stack trace
     * is printed.
     */
    public static AlarmDeviceFragment newInstance(ContextItem contextItem) {
        Bundle bundle = null;

        bundle = new Bundle();

        AlarmDeviceFragment alarmDeviceFragment = new AlarmDeviceFragment();
        alarmDeviceFragment.setArguments(bundle);

        //copy device selected
        deviceAlarms = new ArrayList<>();

        for (DeviceAlarm deviceAlarm : SchedulesDetailFragment.deviceAlarms) {
            try {
                deviceAlarms.add((DeviceAlarm) deviceAlarm.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        return alarmDeviceFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alarm_device_fragment, container, false);

        // Sizes are computed first, and setAction must follow init because it attaches listeners
        // to the buttons that init looks up.
        initSizeItemView();
        init(view);
        setAction();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the device sections on every resume, so the fragment shows the current room and
        // selection whenever it comes back.
        setDeviceView();
    }

    @Override
    public void onDestroyView() {
        // Clears the global handler only if it still belongs to this fragment, so a newer instance
        // that registered its own handler keeps it. Pending messages are dropped so none reach a
        // destroyed view.
        if (ApplicationService.alarmDeviceFragmentHandler == handler) {
            handler.removeCallbacksAndMessages(null);
            ApplicationService.alarmDeviceFragmentHandler = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CONTROL && resultCode == Activity.RESULT_OK) {
            updateNotifyDataSetChanged();
        }
    }

    /**
     * Counts the alarms in the working copy whose roomID matches: alarms in rooms 4, 4 and 7 give
     * 2 for room 4, and a null list gives 0.
     */
    public static int countDeviceSelectedInRoom(int roomID) {
        int count = 0;

        if (deviceAlarms == null) {
            return count;
        }

        for (int i = 0; i < deviceAlarms.size(); i++) {
            if (deviceAlarms.get(i).getRoomID() == roomID) {
                count++;
            }
        }

        return count;
    }

    /**
     * Read by initSizeItemView and never assigned in this file, so it must be set before
     * onCreateView runs.
     */
    public static int alarmDeviceFragmentWidth;

    private void initSizeItemView() {
        // The available width is the fragment width minus size_180, the column count is how many
        // size_100 items fit, and the leftover pixels are shared across the columns. For example,
        // 1030 px available with 100 px items gives 10 columns with 30 px left over, so each item
        // grows to 103 px.
        int widthRV = alarmDeviceFragmentWidth -
                getContext().getResources().getDimensionPixelSize(R.dimen.size_180);

        deviceItemWidth = getContext().getResources().getDimensionPixelSize(R.dimen.size_100);

        gridViewColumn = widthRV / deviceItemWidth;
        int remain = widthRV % deviceItemWidth;
        if (remain > 0) {
            deviceItemWidth = deviceItemWidth + remain / gridViewColumn;
        }
    }

    private void init(View view) {

        title = (TextView) view.findViewById(R.id.title);
        saveButton = (TextView) view.findViewById(R.id.saveButton);
        cancelButton = (TextView) view.findViewById(R.id.cancelButton);
        noDevice = (TextView) view.findViewById(R.id.noDevice);
        // Stays hidden until setDeviceView finds the selected room empty.
        noDevice.setVisibility(View.GONE);

        roomsListView = (LinearLayout) view.findViewById(R.id.roomsListView);
        roomHorizontalScrollView = (LinearLayout) view.findViewById(R.id.roomHorizontalScrollView);
        devicesListView = (LinearLayout) view.findViewById(R.id.devicesListView);


        roomItemViews = new ArrayList<>();

        subBackgroundTop = (TextView) view.findViewById(R.id.subBackgroundTop);

        // Must run before onResume's setDeviceView, since it sets the default roomItemSelected.
        loadRoomItemView();

        airQuickAction = new AirQuickAction(getActivity());
        relayQuickAction = new RelayQuickAction(getActivity());
        triacQuickAction = new TriacQuickAction(getActivity());
        tvQuickAction = new TVQuickAction(getActivity());
        fanQuickAction = new FanQuickAction(getActivity());

        cancelButton.setText(ApplicationService.languageManager.getValue("cancel"));
        saveButton.setText(ApplicationService.languageManager.getValue("save"));
        title.setText(ApplicationService.languageManager.getValue("select_device"));
        noDevice.setText(ApplicationService.languageManager.getValue("no_device"));

        saveButton.setTypeface(FontManager.textSemiboldFont);
        title.setTypeface(FontManager.textMediumFont);
        cancelButton.setTypeface(FontManager.textRegularFont);
        noDevice.setTypeface(FontManager.textRegularFont);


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

        // Registered globally so other components can post CLICK_ROOM and the update codes; the
        // no-argument Handler binds to the looper of the thread calling onCreateView, so
        // handleMessage runs there.
        ApplicationService.alarmDeviceFragmentHandler = handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case CLICK_ROOM:
                        // A room click rebuilds the sections for the new roomItemSelected and
                        // tells every floor's room adapter to redraw.
                        setDeviceView();

                        for (FloorItemsView floorItemsView : floorItemsViews) {
                            floorItemsView.getRoomItemAdapter().notifyDataSetChanged();
                        }
                        break;
                    case UPDATE_CHANGE_VALUE_DEVICE:
                        updateNotifyDataSetChanged();
                        break;

                    case UPDATE_ADD_DEVICE:
                        updateNotifyDataSetChanged();
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Refreshes each existing section's adapter without regrouping the devices; a room change
     * needs setDeviceView instead.
     */
    private void updateNotifyDataSetChanged() {
        for (SchedulesDeviceItemsView schedulesDeviceItemsView : schedulesDeviceItemsViews) {
            schedulesDeviceItemsView.getScheduleMainAdapter().notifyDataSetChanged();
        }
    }

    private void setAction() {

        // Cancel leaves SchedulesDetailFragment.deviceAlarms as it was, so the edits in the
        // working copy are discarded.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backFragment();
                ApplicationService.deviceSelectedFragmentHandler.sendEmptyMessage(DeviceSelectedFragment.CHANGE_DATA_DEVICE);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backFragment();
                // ArrayList.clone copies the list but not its elements, so the saved list holds
                // the same DeviceAlarm objects edited here.
                SchedulesDetailFragment.deviceAlarms =
                        (ArrayList<DeviceAlarm>) AlarmDeviceFragment.deviceAlarms.clone();
                ApplicationService.deviceSelectedFragmentHandler.sendEmptyMessage(DeviceSelectedFragment.CHANGE_DATA_DEVICE);
            }
        });
    }

    private void loadRoomItemView() {
        // With no floors the method returns before it creates floorItemsViews or sets
        // roomItemSelected.
        ArrayList<FloorItem> floorItems = ApplicationService.homeDataService.getFloorItems();

        if (floorItems.size() == 0) {
            return;
        }

        // The subBackgroundTop strip is shown only when there is exactly one floor.
        if (floorItems.size() < 2) {
            subBackgroundTop.setVisibility(View.VISIBLE);
        } else {
            subBackgroundTop.setVisibility(View.GONE);
        }

        roomItems = new ArrayList<>();

        floorItemsViews = new ArrayList<>();

        // Defaults the selection to the first room of the first floor; null when that floor holds
        // no room.
        roomItemSelected = floorItems.get(0).getRoomItems().isEmpty() ? null : floorItems.get(0).getRoomItems().get(0);

        // One FloorItemsView per floor, kept in floorItemsViews so that CLICK_ROOM can refresh
        // their adapters.
        for (int i = 0; i < floorItems.size(); i++) {
            FloorItem floorItem = floorItems.get(i);
            FloorItemsView floorItemsView = new FloorItemsView(getContext(), floorItem);
            floorItemsViews.add(floorItemsView);
            roomsListView.addView(floorItemsView.getView());
        }
    }

    private void loadRoomItemView1() {
        int widthMargin = getContext().getResources().getDimensionPixelSize(R.dimen.size_75) * 2;
        int width = ApplicationService.screenWidth - widthMargin;

        roomItemViews = new ArrayList<>();
        ArrayList<FloorItem> floorItems = ApplicationService.homeDataService.getFloorItems();

        if (floorItems.size() == 0) {
            return;
        }

        View roomItemLayout = View.inflate(getContext(), R.layout.room_context_item, null);
        roomItemLayout.measure(0, 0);

        int roomWidth = 300;
        int totalRoom = 0;

        for (int i = 0; i < floorItems.size(); i++) {
            totalRoom = totalRoom + floorItems.get(i).getRoomSize();
        }

        if (totalRoom * roomWidth < width) {
            roomWidth = width / totalRoom;
        }

        for (int i = 0; i < floorItems.size(); i++) {

            FloorItem floorItem = floorItems.get(i);

            ArrayList<AlarmRoomItemView> roomItems = new ArrayList<>();

            for (RoomItem roomItem : floorItem.getRoomItems()) {
                AlarmRoomItemView alarmRoomItemView = new AlarmRoomItemView(getContext(), roomItem, roomWidth);
                roomItems.add(alarmRoomItemView);
                roomItemViews.add(alarmRoomItemView);
                setEventRoom(alarmRoomItemView);

                if(floorItems.size() == 1){
                    roomsListView.addView(alarmRoomItemView.getView());
                }
            }

            if(floorItems.size() > 1) {
                AlarmFloorItemView alarmFloorItemView;

                if (i == 0) {
                    alarmFloorItemView = new AlarmFloorItemView(getActivity(), floorItem.getName(), roomItems, false);

                } else {
                    alarmFloorItemView = new AlarmFloorItemView(getActivity(), floorItem.getName(), roomItems, false);
                }

                alarmFloorItemView.getView().measure(0, 0);

                roomsListView.addView(alarmFloorItemView.getView());
            }
        }
    }

    private void setEventRoom(AlarmRoomItemView alarmRoomItemView) {
        alarmRoomItemView.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setDeviceView();
            }
        });
    }

    private void setDeviceView() {
        // The lists are cleared and reused rather than replaced, so each call starts from three
        // empty types and no sections.
        if (deviceTypes == null) {
            deviceTypes = new ArrayList<>();
        } else {
            deviceTypes.clear();
        }

        if (schedulesDeviceItemsViews == null) {
            schedulesDeviceItemsViews = new ArrayList<>();
        } else {
            schedulesDeviceItemsViews.clear();
        }

        createDeviceTypes();

        devicesListView.removeAllViews();

        // A null selection is treated as a room with no devices, which shows the noDevice text.
        ArrayList<DeviceItem> roomDeviceItems = roomItemSelected != null ? roomItemSelected.getDeviceItems() : new ArrayList<DeviceItem>();
        for (DeviceItem deviceItem : roomDeviceItems) {
            addDevice(deviceItem);
        }

        if (roomDeviceItems.size() == 0) {
            noDevice.setVisibility(View.VISIBLE);
        } else {
            noDevice.setVisibility(View.GONE);
        }

        // Only types that received at least one device get a section, in the order ĐÈN, RÈM, THIẾT
        // BỊ KHÁC.
        for (DeviceType deviceType : deviceTypes) {
            if (deviceType.getDeviceItems().size() > 0) {
                SchedulesDeviceItemsView schedulesDeviceItemsView = new SchedulesDeviceItemsView(getContext(), deviceType);
                schedulesDeviceItemsViews.add(schedulesDeviceItemsView);
                devicesListView.addView(schedulesDeviceItemsView.getView());
            }
        }
    }

    /**
     * A device goes to the first type whose name appears in its upper-cased name, checked in
     * creation order. "rèm phòng ngủ" becomes "RÈM PHÒNG NGỦ" and lands in RÈM, and a name
     * containing both ĐÈN and RÈM lands in ĐÈN. Anything unmatched goes to THIẾT BỊ KHÁC, found by
     * name among the types.
     */
    private void addDevice(DeviceItem deviceItem) {
        for (DeviceType deviceType : deviceTypes) {
            if (deviceItem.getName().toUpperCase().contains(deviceType.getName())) {
                deviceType.getDeviceItems().add(deviceItem);
                return;
            }
        }

        for (DeviceType deviceType : deviceTypes) {
            if (deviceType.getName().contains("THIẾT BỊ KHÁC")) {
                deviceType.getDeviceItems().add(deviceItem);
                break;
            }
        }
    }

    /**
     * Type names are upper case so that they can match the upper-cased device names in addDevice.
     */
    private void createDeviceTypes() {
        DeviceType deviceType;

        deviceType = new DeviceType("ĐÈN");
        deviceTypes.add(deviceType);

        deviceType = new DeviceType("RÈM");
        deviceTypes.add(deviceType);

        deviceType = new DeviceType("THIẾT BỊ KHÁC");
        deviceTypes.add(deviceType);
    }

    /**
     * Removes this fragment with a top-enter, bottom-exit animation. Commit only schedules the
     * transaction, so the code after this call in the click listeners still runs while the
     * fragment is attached.
     */
    private void backFragment() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.setCustomAnimations(R.anim.enter_from_top, R.anim.exit_to_bottom);
        ft.remove(this);

        ft.commit();
    }
}
