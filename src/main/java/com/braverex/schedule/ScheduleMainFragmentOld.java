/*
 * Shows the selected room's devices in a GridView backed by ScheduleMainAdapter, with room views
 * built into roomsListView and grouped by floor. It keeps its own roomItemViews list and
 * identifies rooms by index throughout: newInstance stores the index in the arguments, onCreate
 * restores it, and messages to the handler published as ApplicationService.mainScheduleHandler
 * carry an Integer index in msg.obj. A room click or such a message deactivates the old room and
 * calls setDeviceView, which installs a fresh adapter. Clicking a device forwards it to
 * ApplicationService.appHandler.
 */
package com.braverex.schedule;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.braverex.sync.interfaces.data.FloorItem;
import com.braverex.sync.interfaces.data.RoomItem;
import com.smarthome.main.R;

import java.util.ArrayList;

public class ScheduleMainFragmentOld extends Fragment {
    private TextView title;
    private TextView noDevice;
    private LinearLayout roomsListView;
    private GridView deviceGridView;
    private HorizontalScrollView roomHorizontalScrollView;

    /**
     * Index into roomItemViews; -1 means none chosen, so the first room view registered becomes
     * selected.
     */
    private int currentRoom = -1;
    private ArrayList<RoomItemView> roomItemViews;
    private ArrayList<DeviceItem> currentDeviceItems;

    private ScheduleMainAdapter scheduleMainAdapter;
    private Handler mainScheduleHandler;

    /**
     * The index is written both to the arguments and to the field; onCreate reads it back from the
     * arguments, which is what survives when the system recreates the fragment.
     */
    public static ScheduleMainFragmentOld newInstance(int currentRoomItem) {
        Bundle args = new Bundle();
        args.putInt("currentRoom", currentRoomItem);
        ScheduleMainFragmentOld fragment = new ScheduleMainFragmentOld();
        fragment.setArguments(args);

        fragment.currentRoom = currentRoomItem;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key yields -1, leaving the choice to setEventRoom.
        if (getArguments() != null) {
            currentRoom = getArguments().getInt("currentRoom", -1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedule_main_fragment_old, container, false);
        ApplicationService.isScheduleMainFragmentShow = true;
        init(view);
        return view;
    }

    /**
     * Redraws the grid from the adapter's current data; a no-op before any room has been shown.
     */
    public void updateUI() {
        if (scheduleMainAdapter != null) {
            scheduleMainAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // setDeviceView installs a new adapter, so updateUI only asks that adapter to redraw.
        setDeviceView();
        updateUI();
    }

    @Override
    public void onDestroyView() {
        // Clears the global only when it still holds this fragment's handler; pending messages are
        // not removed here.
        if (ApplicationService.mainScheduleHandler == mainScheduleHandler) {
            ApplicationService.mainScheduleHandler = null;
        }
        mainScheduleHandler = null;
        super.onDestroyView();
    }

    private void init(View view) {
        title = view.findViewById(androidx.media.R.id.title);
        roomsListView = view.findViewById(R.id.roomsListView);
        deviceGridView = view.findViewById(R.id.deviceGridView);
        noDevice = view.findViewById(R.id.noDevice);
        roomHorizontalScrollView = view.findViewById(R.id.roomHorizontalScrollView);
        noDevice.setText(ApplicationService.languageManager.getValue("no_device"));
        title.setText(ApplicationService.languageManager.getValue("schedule_title"));

        // Column count is the full screen width divided by size_120, rounded down: 1080 px over
        // 240 px gives 4 columns.
        int numberColumn = getResources().getDisplayMetrics().widthPixels / getResources().getDimensionPixelSize(R.dimen.size_120);
        deviceGridView.setNumColumns(numberColumn);
        loadRoomItemView();
        // The font is loaded from assets on every view creation, and the same face is applied to
        // both texts.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaWorld-Regular.ttf");
        title.setTypeface(font);
        noDevice.setTypeface(font);
        roomsListView.setVisibility(View.GONE);
        // msg.obj is cast and unboxed as an int room index, so it must hold an Integer; anything
        // else throws.
        mainScheduleHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);

                int newRoom = (int) msg.obj;
                if (currentRoom == newRoom) {
                    return;
                }
                roomItemViews.get(currentRoom).setActivated(false);
                currentRoom = newRoom;
                setDeviceView();
            }
        };
        ApplicationService.mainScheduleHandler = mainScheduleHandler;
    }

    /**
     * Every room view gets one width, widened to split the space between two size_75 margins when
     * the natural total is narrower: with 1770 px available and four rooms of 300 px (1200 px),
     * each becomes 1770 / 4 = 442 px. One floor puts rooms straight into roomsListView, showing
     * the scroll view only for more than one room; several floors wrap each floor's rooms in a
     * FloorItemView, the first flagged true.
     */
    private void loadRoomItemView() {
        //check tổng chiều rộng các roomItem xem có nhỏ hơn width còn lại không
        //nếu có thì đặt roomItem với width bằng width còn lại chia sẻ đều các item
        int requiredRoomItemWidth = ApplicationService.screenWidth
                - getContext().getResources().getDimensionPixelSize(R.dimen.size_75) * 2;
        // Replaced on every view creation, so indexes restart at 0.
        roomItemViews = new ArrayList<>();

        ArrayList<FloorItem> floorItems = ApplicationService.homeDataService.getFloorItems();
        if (floorItems.size() == 0) {
            return;
        }
        View roomView = View.inflate(getContext(), R.layout.room_item, null);
        // UNSPECIFIED measure specs give the natural width of a single room layout, used as the
        // width of every room.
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
                roomItemViews.add(roomItemView);
                // indexOf right after add gives this view's position, which the click listener
                // captures.
                setEventRoom(roomItemViews.indexOf(roomItemView));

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
     * Sizes rooms from each room's own measured view instead of one sample layout. With a single
     * floor it sizes by the first room, adds rooms directly to roomsListView at an equal share of
     * the available width when they all fit (otherwise at their own width), and returns. With
     * several floors, totalRoomItem sums measured pixel widths rather than counting rooms.
     */
    private void loadRoomItemView1() {
        //check tổng chiều rộng các roomItem xem có nhỏ hơn width còn lại không
        //nếu có thì đặt roomItem với width bằng width còn lại chia sẻ đều các item
        int requiredRoomItemWidth = ApplicationService.screenWidth
                - getContext().getResources().getDimensionPixelSize(R.dimen.size_75) * 2;
        roomItemViews = new ArrayList<>();

        if (ApplicationService.homeDataService.getFloorItems().size() == 1) {//tuong ung 1 tang
            ArrayList<RoomItem> roomItems = ApplicationService.homeDataService.getFloorItems().get(0).getRoomItems();
            int roomItemWidth = 0;
            if (roomItems.size() > 0) {
                // The first room is measured through com.braverex.context.RoomItemView, a
                // different class from the RoomItemView put in the list.
                com.braverex.context.RoomItemView roomItemView = new com.braverex.context.RoomItemView(getContext(), roomItems.get(0));
                roomItemView.getView().measure(0, 0);
                roomItemWidth = roomItemView.getView().getMeasuredWidth();
            }
            if (roomItemWidth * roomItems.size() < requiredRoomItemWidth) {
                roomItemWidth = requiredRoomItemWidth / roomItems.size();
                for (RoomItem roomItem : roomItems) {
                    RoomItemView roomItemView = new RoomItemView(getContext(), roomItem, roomItemWidth);
                    roomItemViews.add(roomItemView);
                    roomsListView.addView(roomItemView.getView());
                    setEventRoom(roomItemViews.indexOf(roomItemView));
                }
            } else {
                for (RoomItem roomItem : roomItems) {
                    RoomItemView roomItemView = new RoomItemView(getContext(), roomItem);
                    roomItemViews.add(roomItemView);
                    roomsListView.addView(roomItemView.getView());
                    setEventRoom(roomItemViews.indexOf(roomItemView));
                }
            }
            return;
        }
        ArrayList<FloorItem> floorItems = ApplicationService.homeDataService.getFloorItems();
        if (floorItems.size() == 0) {
            return;
        }
        int totalRoomItem = 0;

        for (int i = 0; i < floorItems.size(); i++) {
            FloorItem floorItem = floorItems.get(i);
            for (RoomItem roomItem : floorItem.getRoomItems()) {
                RoomItemView roomItemView = new RoomItemView(getContext(), roomItem);
                roomItemView.getView().measure(0, 0);
                totalRoomItem += roomItemView.getView().getMeasuredWidth();
                roomItemViews.add(roomItemView);
            }
        }

        // When the summed natural widths fit, the first-pass views are dropped and every room is
        // rebuilt at an equal share, then wrapped per floor: 1770 px over six rooms gives 295 px
        // each.
        if (totalRoomItem < requiredRoomItemWidth) {
            //tăng width đều các item
            int roomItemWidth = requiredRoomItemWidth / roomItemViews.size();
            roomItemViews.clear();
            for (int i = 0; i < floorItems.size(); i++) {
                FloorItem floorItem = floorItems.get(i);
                ArrayList<RoomItemView> itemViews = new ArrayList<>();
                for (RoomItem roomItem : floorItem.getRoomItems()) {
                    RoomItemView roomItemView = new RoomItemView(getContext(), roomItem, roomItemWidth);
                    itemViews.add(roomItemView);
                    roomItemViews.add(roomItemView);
                    setEventRoom(roomItemViews.indexOf(roomItemView));
                }
                FloorItemView floorItemView;
                if (i == 0) {
                    floorItemView = new FloorItemView(getActivity(), floorItem.getName(), itemViews, true);
                } else {
                    floorItemView = new FloorItemView(getActivity(), floorItem.getName(), itemViews, false);
                }
                floorItemView.getView().measure(0, 0);
                roomsListView.addView(floorItemView.getView());
            }
        } else {
            // Rooms keep their natural width here, and these floor views are added without a
            // measure call.
            for (int i = 0; i < floorItems.size(); i++) {
                FloorItem floorItem = floorItems.get(i);
                ArrayList<RoomItemView> itemViews = new ArrayList<>();
                for (RoomItem roomItem : floorItem.getRoomItems()) {
                    RoomItemView roomItemView = new RoomItemView(getContext(), roomItem);
                    itemViews.add(roomItemView);
                    roomItemViews.add(roomItemView);
                    setEventRoom(roomItemViews.indexOf(roomItemView));
                }
                FloorItemView floorItemView;
                if (i == 0) {
                    floorItemView = new FloorItemView(getActivity(), floorItem.getName(), itemViews, true);
                } else {
                    floorItemView = new FloorItemView(getActivity(), floorItem.getName(), itemViews, false);
                }
                roomsListView.addView(floorItemView.getView());
            }
        }
    }

    /**
     * Clicking a different room deactivates the old one, stores the captured position and rebuilds
     * the grid; clicking the shown room does nothing. While no room is chosen, the first view
     * registered becomes the selection at once.
     */
    private void setEventRoom(int position) {
        roomItemViews.get(position).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentRoom == position) {
                    return;
                }
                roomItemViews.get(currentRoom).setActivated(false);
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
     * Activates the chosen room view, installs a new adapter over that room's device list and
     * titles the screen with the room name; the no-device text follows the room's isDevice flag
     * rather than the list size.
     */
    private void setDeviceView() {
        if (currentRoom == -1) {
            return;
        }

        //set lai activated rooms item va khoi tao currentDeviceItems
        RoomItemView roomItemView = roomItemViews.get(currentRoom);
        roomItemView.setActivated(true);
        currentDeviceItems = roomItemView.getRoomItem().getDeviceItems();

        scheduleMainAdapter = new ScheduleMainAdapter(getContext(), currentDeviceItems);
        deviceGridView.setAdapter(scheduleMainAdapter);
        title.setText(roomItemViews.get(currentRoom).getRoomItem().getName());
        noDevice.setVisibility(roomItemView.getRoomItem().isDevice() ? View.GONE : View.VISIBLE);
        // The listener reads currentDeviceItems at click time, so it refers to whichever room is
        // shown then.
        deviceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sends the clicked DeviceItem with what 75 to ApplicationService.appHandler and
                // marks this screen as no longer shown.
                Message msg = new Message();
                msg.what = 75;
                msg.obj = currentDeviceItems.get(position);
                ApplicationService.appHandler.sendMessage(msg);
                ApplicationService.isScheduleMainFragmentShow = false;
            }
        });
    }

}
