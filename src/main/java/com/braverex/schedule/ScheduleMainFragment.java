/*
 * Shows the devices of one selected room for scheduling: it builds room views grouped by floor,
 * keeps the chosen room's index in currentRoom, and fills devicesListView with that room's devices
 * grouped into fixed types. The room views live in the static list
 * ScheduleRoomFragment.roomItemViews, which loadRoomItemView clears and refills, so every index
 * here is a position in that shared list. The selection changes either through a room view click
 * or through a RoomItem posted to the handler published as ApplicationService.mainScheduleHandler.
 * Both paths deactivate the old room and call setDeviceView, which activates the new one and
 * rebuilds the device groups.
 */
package com.braverex.schedule;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.braverex.sync.interfaces.data.FloorItem;
import com.braverex.sync.interfaces.data.RoomItem;
import com.smarthome.main.R;

import java.util.ArrayList;

public class ScheduleMainFragment extends Fragment {
    private TextView title;
    private TextView noDevice;
    private LinearLayout roomsListView;
    private LinearLayout devicesListView;
    private HorizontalScrollView roomHorizontalScrollView;
    /**
     * Index into ScheduleRoomFragment.roomItemViews of the shown room; -1 means none chosen yet,
     * in which case setEventRoom picks the first room view it registers.
     */
    private int currentRoom = -1;

    private ArrayList<DeviceItem> currentDeviceItems;
    /**
     * Recreated or cleared on every setDeviceView call, so groups never carry devices over from a
     * previously shown room.
     */
    private ArrayList<DeviceType> deviceTypes;
    /**
     * Same instance as ApplicationService.mainScheduleHandler while this view exists; kept so
     * onDestroyView can tell whether the global still points here.
     */
    private Handler mainScheduleHandler;

    /**
     * Computed by initDeviceSizeView and kept static so other classes can read the grid geometry;
     * 4 only holds until the first computation.
     */
    public static int gridViewWidth;
    public static int deviceItemWidth;
    public static int gridViewColumn = 4;


    /**
     * Resolves roomItem to its index by reference comparison against the shared roomItemViews list
     * as it stands now; a null room, or one not found, leaves currentRoom at -1 so the first room
     * registered later is selected. The stored index relies on loadRoomItemView rebuilding the
     * list in the same floor and room order.
     */
    public static ScheduleMainFragment newInstance(RoomItem roomItem) {
        Bundle args = new Bundle();
        ScheduleMainFragment fragment = new ScheduleMainFragment();
        fragment.setArguments(args);
        if (roomItem != null) {
            if (ScheduleRoomFragment.roomItemViews == null) {
                ScheduleRoomFragment.roomItemViews = new ArrayList<>();
                fragment.currentRoom = -1;
            }
            for (int i = 0; i < ScheduleRoomFragment.roomItemViews.size(); i++) {
                if (roomItem == ScheduleRoomFragment.roomItemViews.get(i).getRoomItem()) {
                    fragment.currentRoom = i;
                    return fragment;
                }
            }
        } else {
            fragment.currentRoom = -1;
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedule_main_fragment, container, false);
        // Marks in shared ApplicationService state that this screen is showing.
        ApplicationService.isScheduleMainFragmentShow = true;
        initDeviceSizeView();
        init(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the groups from the room's current device list each time the fragment resumes;
        // does nothing while currentRoom is -1.
        setDeviceView();
    }

    @Override
    public void onDestroyView() {
        // Clears the global only if it still holds this fragment's handler, so a handler
        // registered by a newer instance is left alone; pending messages are dropped so none are
        // handled after the views are gone.
        if (ApplicationService.mainScheduleHandler == mainScheduleHandler) {
            mainScheduleHandler.removeCallbacksAndMessages(null);
            ApplicationService.mainScheduleHandler = null;
        }
        mainScheduleHandler = null;
        super.onDestroyView();
    }

    private void initDeviceSizeView() {
        // The grid takes 65% of the screen width minus a size_10 margin on each side; columns are
        // how many size_99 items fit, and leftover pixels are spread over the columns. Example
        // with screenWidth 1920, size_10 = 10 px, size_99 = 99 px: 1248 - 20 = 1228 wide, 1228 /
        // 99 = 12 columns, remainder 40, so each item grows by 40 / 12 = 3 to 102 px.
        gridViewWidth = (int) (ApplicationService.screenWidth * .65f) - getContext().getResources().getDimensionPixelSize(R.dimen.size_10) * 2;
        deviceItemWidth = getContext().getResources().getDimensionPixelSize(R.dimen.size_99);
        gridViewColumn = gridViewWidth / deviceItemWidth;
        int x = gridViewWidth % deviceItemWidth;
        if (x > 0) {
            deviceItemWidth = deviceItemWidth + x / gridViewColumn;
        }
    }

    private void init(View view) {
        // Views are looked up before loadRoomItemView because registering the first room can call
        // setDeviceView, which writes to noDevice, devicesListView and title.
        title = view.findViewById(androidx.media.R.id.title);
        noDevice = view.findViewById(R.id.noDevice);
        roomsListView = view.findViewById(R.id.roomsListView);
        devicesListView = view.findViewById(R.id.devicesListView);
        roomHorizontalScrollView = view.findViewById(R.id.roomHorizontalScrollView);
        title.setText(ApplicationService.languageManager.getValue("schedule_title"));
        noDevice.setText(ApplicationService.languageManager.getValue("no_device"));

        noDevice.setTypeface(FontManager.textRegularFont);
        loadRoomItemView();
        title.setTypeface(FontManager.textMediumFont);
        // The room strip is hidden after being filled; the selection can still change through the
        // handler below.
        roomsListView.setVisibility(View.GONE);
        // The no-argument Handler binds to the calling thread's looper, here the main thread, so
        // handleMessage can touch views directly; other code selects a room by posting its
        // RoomItem in msg.obj.
        ApplicationService.mainScheduleHandler = mainScheduleHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);

                RoomItem roomItem = (RoomItem) msg.obj;
                // msg.obj is matched to a room view by reference; a room that is not found falls
                // back to index 0.
                int newRoom = 0;
                for (int i = 0; i < ScheduleRoomFragment.roomItemViews.size(); i++) {
                    if (roomItem == ScheduleRoomFragment.roomItemViews.get(i).getRoomItem()) {
                        newRoom = i;
                        break;
                    }
                }
                if (currentRoom == newRoom) {
                    return;
                }
                // Only the old room is deactivated here; setDeviceView activates the new one.
                ScheduleRoomFragment.roomItemViews.get(currentRoom).setActivated(false);
                currentRoom = newRoom;
                setDeviceView();
            }
        };
    }

    /**
     * Example of the widening: screenWidth 1920 and size_75 = 75 px leave 1770 px; five rooms
     * measured at 200 px total 1000 px, so each becomes 1770 / 5 = 354 px. With one floor the
     * rooms go straight into roomsListView and the scroll view is shown only for more than one
     * room; with several floors each floor's rooms are wrapped in a FloorItemView, the first one
     * created with true.
     */
    private void loadRoomItemView() {
        //check tổng chiều rộng các roomItem xem có nhỏ hơn width còn lại không
        //nếu có thì đặt roomItem với width bằng width còn lại chia sẻ đều các item
        int requiredRoomItemWidth = ApplicationService.screenWidth
                - getContext().getResources().getDimensionPixelSize(R.dimen.size_75) * 2;
        if (ScheduleRoomFragment.roomItemViews != null) {
            // The static list is emptied so indexes restart at 0 for this fragment's rooms.
            ScheduleRoomFragment.roomItemViews.clear();
        } else {
            ScheduleRoomFragment.roomItemViews = new ArrayList<>();
        }

        ArrayList<FloorItem> floorItems = ApplicationService.homeDataService.getFloorItems();
        if (floorItems.size() == 0) {
            return;
        }
        View roomView = View.inflate(getContext(), R.layout.room_item, null);
        // measure(0, 0) passes UNSPECIFIED specs, so getMeasuredWidth gives the natural width of
        // one room layout, used for every room.
        roomView.measure(0, 0);
        int roomItemWidth = roomView.getMeasuredWidth();
        int totalRoomItem = 0;

        for (int i = 0; i < floorItems.size(); i++) {
            totalRoomItem += floorItems.get(i).getRoomSize();
        }
        if (totalRoomItem > 0 && (totalRoomItem * roomItemWidth) < requiredRoomItemWidth) {
            roomItemWidth = requiredRoomItemWidth / totalRoomItem;
        }

        for (int i = 0; i < floorItems.size(); i++) {
            FloorItem floorItem = floorItems.get(i);
            ArrayList<RoomItemView> itemViews = new ArrayList<>();
            for (RoomItem roomItem : floorItem.getRoomItems()) {
                RoomItemView roomItemView = new RoomItemView(getContext(), roomItem, roomItemWidth);
                itemViews.add(roomItemView);
                ScheduleRoomFragment.roomItemViews.add(roomItemView);
                // indexOf right after add gives this view's position, which the click listener
                // captures.
                setEventRoom(ScheduleRoomFragment.roomItemViews.indexOf(roomItemView));

                if (floorItems.size() == 1) {
                    if (floorItem.getRoomItems().size() > 1) {
                        roomsListView.addView(roomItemView.getView());
                        roomHorizontalScrollView.setVisibility(View.VISIBLE);
                    } else {
                        roomHorizontalScrollView.setVisibility(View.GONE);
                    }
                }
            }
            if (floorItems.size() > 1) {
                FloorItemView floorItemView;
                if (i == 0) {
                    floorItemView = new FloorItemView(getActivity(), floorItem.getName(), itemViews, true);
                } else {
                    floorItemView = new FloorItemView(getActivity(), floorItem.getName(), itemViews, false);
                }
                floorItemView.getView().measure(0, 0);
                roomsListView.addView(floorItemView.getView());
            }
        }
    }

    /**
     * Clicking a different room deactivates the old one, stores the captured position and rebuilds
     * the device list; clicking the shown room does nothing. While no room is chosen, the first
     * view registered becomes the selection at once.
     */
    private void setEventRoom(int position) {
        ScheduleRoomFragment.roomItemViews.get(position).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentRoom == position) {
                    return;
                }
                ScheduleRoomFragment.roomItemViews.get(currentRoom).setActivated(false);
                currentRoom = position;
                setDeviceView();
            }
        });

        //khoi tao cac tham so mac dinh
        if (currentRoom == -1) {
            currentRoom = position;
            setDeviceView();
        }
    }


    /**
     * Regroups the shown room's devices into the fixed types, adds one DeviceItemsView per
     * non-empty type in type order, and sets the title to the room's name, replacing the schedule
     * title set in init.
     */
    private void setDeviceView() {
        if (currentRoom == -1) {
            return;
        }
        //set lai activated rooms item va khoi tao currentDeviceItems
        if (deviceTypes == null) {
            deviceTypes = new ArrayList<>();
        } else {
            deviceTypes.clear();
        }
        createDeviceTypes();
        RoomItemView roomItemView = ScheduleRoomFragment.roomItemViews.get(currentRoom);
        roomItemView.setActivated(true);
        currentDeviceItems = roomItemView.getRoomItem().getDeviceItems();
        if (currentDeviceItems.size() == 0) {
            noDevice.setVisibility(View.VISIBLE);
        } else {
            noDevice.setVisibility(View.GONE);
        }

        devicesListView.removeAllViews();

        for (DeviceItem deviceItem : currentDeviceItems) {
            addDevice(deviceItem);
        }
        for (DeviceType deviceType : deviceTypes) {
            if (deviceType.getDeviceItems().size() > 0) {
                DeviceItemsView deviceItemsView = new DeviceItemsView(getContext(), deviceType);
                devicesListView.addView(deviceItemsView.getView());
            }
        }

        title.setText(ScheduleRoomFragment.roomItemViews.get(currentRoom).getRoomItem().getName());
    }

    /**
     * Puts a device in the first type whose name appears in the upper-cased device name, checked
     * in creation order, so a lower-case name still matches; a device matching none goes to the
     * "THIẾT BỊ KHÁC" type.
     */
    private void addDevice(DeviceItem deviceItem) {
        boolean isHadType = false;
        for (DeviceType deviceType : deviceTypes) {
            if (deviceItem.getName().toUpperCase().contains(deviceType.getName())) {
                deviceType.getDeviceItems().add(deviceItem);
                isHadType = true;
                break;
            }
        }
        if (!isHadType) {
            for (DeviceType deviceType : deviceTypes) {
                if (deviceType.getName().contains("THIẾT BỊ KHÁC")) {
                    deviceType.getDeviceItems().add(deviceItem);
                    break;
                }
            }
        }
    }

    /**
     * Creation order sets matching priority in addDevice; the last type also serves as the
     * fallback group.
     */
    private void createDeviceTypes() {
        DeviceType deviceType = new DeviceType("ĐÈN");
        deviceTypes.add(deviceType);

        deviceType = new DeviceType("RÈM");
        deviceTypes.add(deviceType);

        deviceType = new DeviceType("THIẾT BỊ KHÁC");
        deviceTypes.add(deviceType);
    }

}
