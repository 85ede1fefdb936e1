/*
 * Lets the user choose devices for a ContextItem room by room, edit their settings, and then save
 * or discard the edits. newInstance keeps snapshots and an editable clone. onCreateView sizes the
 * device grid, builds the floor and room lists and the quick-action popups, wires Save and Cancel,
 * and registers a Handler in ApplicationService. onResume and handler message 1 rebuild the device
 * list for the static roomItemSelected, sorting the devices into three name-based groups that are
 * bound to contextItemData. Much state is static: the selection, grid size, snapshots and popups.
 * A later instance therefore replaces these values for an earlier one.
 */
package com.braverex.context;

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
import androidx.fragment.app.FragmentTransaction;

import com.braverex.context.popup.AirQuickActionContext;
import com.braverex.context.popup.FanQuickActionContext;
import com.braverex.context.popup.RelayQuickActionContext;
import com.braverex.context.popup.TVQuickActionContext;
import com.braverex.context.popup.TriacQuickActionContext;
import com.braverex.context.room.FloorItemsView;
import com.braverex.glui.FontManager;
import com.braverex.schedule.DeviceType;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.context.ContextDevice;
import com.braverex.sync.interfaces.context.ContextItem;
import com.braverex.sync.interfaces.context.ContextRoom;
import com.braverex.sync.interfaces.data.DeviceAir;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.braverex.sync.interfaces.data.FloorItem;
import com.braverex.sync.interfaces.data.RoomItem;
import com.braverex.sync.interfaces.data.Zone;
import com.smarthome.main.R;

import java.util.ArrayList;

public class ContextDeviceFragment extends Fragment {
    /**
     * Recomputed by initSizeItemView each time the view is created; 3 only holds until then.
     */
    public static int gridViewColumn = 3;
    public static int deviceItemWidth;
    /**
     * Must be set by the host before onCreateView, since initSizeItemView derives the column count
     * from it.
     */
    public static int contextDeviceFragmentWidth;
    /**
     * Snapshots filled by newInstance and copied back into contextItem when Cancel is pressed; a
     * later newInstance replaces them for every instance.
     */
    public static ArrayList<ContextDevice> contextDevices;
    public static ArrayList<ContextRoom> contextRooms;
    /**
     * The room whose devices setDeviceView lists; loadRoomItemView defaults it to the first room
     * of the first floor.
     */
    public static RoomItem roomItemSelected;
    private final int REQUEST_CONTROL = 1;
    private LinearLayout roomsListView;
    private LinearLayout devicesListView;
    private LinearLayout roomHorizontalScrollView;
    private TextView saveButton;
    private TextView cancelButton;
    private TextView title;
    private TextView subBackgroundTop;
    private ContextDeviceAdapter contextDeviceAdapter;
    private TextView noDevice;
    private boolean isFirst = true;
    private ArrayList<FloorItemsView> floorItemsViews;
    private ArrayList<DeviceItemsContextView> deviceItemsContextViews;
    private ArrayList<DeviceType> deviceTypes;
    private ArrayList<DeviceItem> currentDeviceItems;
    private ArrayList<RoomItemView> roomItemViews;
    private RoomItemView currentRoomItemView;
    private ArrayList<Zone> roomItems;
    /**
     * Editable clone: the device group views and getContextDevice work on it, while contextItem
     * stays the object the caller passed in.
     */
    private ContextItem contextItemData;
    private ContextItem contextItem;

    /**
     * Shared popups; init creates a fresh set every time the view is built and gives each a
     * dismiss listener.
     */
    public static AirQuickActionContext airQuickActionContext;
    public static RelayQuickActionContext relayQuickActionContext;
    public static TriacQuickActionContext triacQuickActionContext;
    public static TVQuickActionContext tvQuickActionContext;
    public static FanQuickActionContext fanQuickActionContext;

    public ContextDeviceFragment() {
    }

    /**
     * Keeps the caller's ContextItem and edits clones instead. contextItemData is the copy the
     * device views modify. The static lists are separate copies that cancel uses to restore the
     * original devices and rooms. If a clone fails, contextItemData stays null, or that device or
     * room is left out of the snapshot. The arguments keep the context's room and id, from which
     * onCreate finds the context again when the system re-creates the fragment.
     */
    public static ContextDeviceFragment newInstance(ContextItem contextItem) {
        Bundle args = new Bundle();
        args.putInt("roomID", contextItem.getRoomID());
        args.putLong("id", contextItem.getId());
        ContextDeviceFragment fragment = new ContextDeviceFragment();
        fragment.setArguments(args);
        fragment.contextItem = contextItem;
        contextDevices = new ArrayList<>();
        contextRooms = new ArrayList<>();
        try {
            fragment.contextItemData = (ContextItem) contextItem.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        for (ContextDevice contextDevice : contextItem.getContextDevices()) {
            try {
                contextDevices.add((ContextDevice) contextDevice.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        for (ContextRoom contextRoom : contextItem.getContextRooms()) {
            try {
                contextRooms.add((ContextRoom) contextRoom.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system: the context is found again by its room and id, with its copy to edit
        if (contextItem == null) {
            contextItem = ApplicationService.contextService.getContextItem(getArguments().getInt("roomID"),
                    getArguments().getLong("id"));
            try {
                contextItemData = (ContextItem) contextItem.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.client_context_add_device, container, false);
        // Sizing runs before init, so the static column count and width are set before any device
        // group is built.
        initSizeItemView();
        init(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The device list is rebuilt on every resume, so it follows the current roomItemSelected
        // and contextItemData.
        setDeviceView();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Only a REQUEST_CONTROL result that is RESULT_OK refreshes the list.
        if (requestCode == REQUEST_CONTROL && resultCode == Activity.RESULT_OK) {
            contextDeviceAdapter.notifyDataSetChanged();
        }
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    private void initSizeItemView() {
        // Fit as many columns as possible and spread the leftover width over the items
        int width = contextDeviceFragmentWidth - getContext().getResources().getDimensionPixelSize(R.dimen.size_180);
        deviceItemWidth = getContext().getResources().getDimensionPixelSize(R.dimen.size_100);

        // Worked case: if contextDeviceFragmentWidth minus size_180 is 350 px and size_100 is 100
        // px, that gives 3 columns and 50 px left over. Each item then grows by 50 / 3 = 16 px, to
        // 116 px. The width must be at least one item wide, because the leftover is divided by the
        // column count.
        gridViewColumn = width / deviceItemWidth;
        int padded = (width % deviceItemWidth);

        if (padded > 0) {
            deviceItemWidth += padded / gridViewColumn;
        }
    }

    private void init(View view) {
        deviceItemsContextViews = new ArrayList<>();
        devicesListView = (LinearLayout) view.findViewById(R.id.devicesListView);
        roomsListView = (LinearLayout) view.findViewById(R.id.roomsListView);
        roomHorizontalScrollView = (LinearLayout) view.findViewById(R.id.roomHorizontalScrollView);
        saveButton = (TextView) view.findViewById(R.id.saveButton);
        cancelButton = (TextView) view.findViewById(R.id.cancelButton);
        title = (TextView) view.findViewById(R.id.title);
        subBackgroundTop = (TextView) view.findViewById(R.id.subBackgroundTop);

        noDevice = (TextView) view.findViewById(R.id.noDevice);
        // Labels are looked up by key in the language manager, and fonts come from FontManager.
        cancelButton.setText(ApplicationService.languageManager.getValue("cancel"));
        saveButton.setText(ApplicationService.languageManager.getValue("save"));
        title.setText(ApplicationService.languageManager.getValue("select_device"));

        saveButton.setTypeface(FontManager.textSemiboldFont);
        title.setTypeface(FontManager.textMediumFont);
        cancelButton.setTypeface(FontManager.textRegularFont);

        roomItemViews = new ArrayList<>();
        // Builds the floor views and sets the default roomItemSelected before setDeviceView runs
        // in onResume.
        loadRoomItemView();

        // New popups bound to the activity; they replace any static ones left from an earlier
        // view.
        airQuickActionContext = new AirQuickActionContext(getActivity());
        relayQuickActionContext = new RelayQuickActionContext(getActivity());
        triacQuickActionContext = new TriacQuickActionContext(getActivity());
        tvQuickActionContext = new TVQuickActionContext(getActivity());
        fanQuickActionContext = new FanQuickActionContext(getActivity());

        // Cancel hides the fragment and puts back into contextItem the device and room copies
        // taken when newInstance ran. It then sends message 1 to deviceSelectedFragmentHandler.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
                contextItem.getContextDevices().clear();
                contextItem.getContextDevices().addAll(contextDevices);

                contextItem.getContextRooms().clear();
                contextItem.getContextRooms().addAll(contextRooms);

                ApplicationService.deviceSelectedFragmentHandler.sendEmptyMessage(1);
            }
        });

        // Save leaves the snapshots unused. After queuing message 1, it makes the edited copy
        // contextItemData this fragment's contextItem.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
                ApplicationService.deviceSelectedFragmentHandler.sendEmptyMessage(1);
                contextItem = contextItemData;
            }
        });

        // On dismissal, each popup sends message 111 to appHandler and stops its own timer; the
        // five listeners differ only in the popup they stop.
        airQuickActionContext.setOnDismissListener(new AirQuickActionContext.OnDismissListener() {
            @Override
            public void onDismiss() {
                int messageType = 111;
                ApplicationService.appHandler.sendEmptyMessage(messageType);
                airQuickActionContext.cancelTimer();
            }
        });

        triacQuickActionContext.setOnDismissListener(new TriacQuickActionContext.OnDismissListener() {
            @Override
            public void onDismiss() {
                int messageType = 111;
                ApplicationService.appHandler.sendEmptyMessage(messageType);
                triacQuickActionContext.cancelTimer();
            }
        });

        relayQuickActionContext.setOnDismissListener(new RelayQuickActionContext.OnDismissListener() {
            @Override
            public void onDismiss() {
                int messageType = 111;
                ApplicationService.appHandler.sendEmptyMessage(messageType);
                relayQuickActionContext.cancelTimer();
            }
        });

        tvQuickActionContext.setOnDismissListener(new TVQuickActionContext.OnDismissListener() {
            @Override
            public void onDismiss() {
                int messageType = 111;
                ApplicationService.appHandler.sendEmptyMessage(messageType);
                tvQuickActionContext.cancelTimer();
            }
        });

        fanQuickActionContext.setOnDismissListener(new FanQuickActionContext.OnDismissListener() {
            @Override
            public void onDismiss() {
                int messageType = 111;
                ApplicationService.appHandler.sendEmptyMessage(messageType);
                fanQuickActionContext.cancelTimer();
            }
        });

        // Registers this view's handler globally and replaces any earlier one. It captures this
        // fragment's lists, so messages reach only the most recently built view.
        ApplicationService.contextDeviceFragmentHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                switch (msg.what) {
                    // Message 0 refreshes the adapters of the current device groups without
                    // rebuilding them.
                    case 0: {
                        for (DeviceItemsContextView deviceItemsContextView : deviceItemsContextViews) {
                            deviceItemsContextView.getContextDeviceAdapter().notifyDataSetChanged();
                        }
                    }
                    break;
                    // Message 1 rebuilds the device list for roomItemSelected and then refreshes
                    // each floor's room adapter.
                    case 1: {
                        setDeviceView();
                        for (FloorItemsView floorItemsView : floorItemsViews) {
                            floorItemsView.getRoomItemAdapter().notifyDataSetChanged();
                        }
                    }
                    break;
                }
            }
        };
    }

    private void setEventRoom(RoomItemView roomItemView) {
    }

    /**
     * Builds one RoomItemView per room. With a single floor, the rooms go straight into
     * roomsListView. With several floors, each floor gets a FloorItemView, the first created with
     * true and the rest with false. The field roomItemViews collects every room, while the local
     * list of the same name holds only the current floor's rooms.
     */
    private void loadRoomItemView1() {
        roomItemViews = new ArrayList<>();
        ArrayList<FloorItem> floorItems = ApplicationService.homeDataService.getFloorItems();
        if (floorItems.size() == 0)
            return;
        for (int i = 0; i < floorItems.size(); i++) {
            FloorItem floorItem = floorItems.get(i);
            ArrayList<RoomItemView> roomItemViews = new ArrayList<>();
            for (RoomItem roomItem : floorItem.getRoomItems()) {
                RoomItemView roomItemView = new RoomItemView(getContext(), contextItem, roomItem, 0);
                roomItemViews.add(roomItemView);
                this.roomItemViews.add(roomItemView);
                setEventRoom(roomItemView);

                if (floorItems.size() == 1) {
                    roomsListView.addView(roomItemView.getView());
                }
            }
            if (floorItems.size() > 1) {
                FloorItemView floorItemView;
                if (i == 0) {
                    floorItemView = new FloorItemView(getActivity(), floorItem.getName(), roomItemViews, true);
                } else {
                    floorItemView = new FloorItemView(getActivity(), floorItem.getName(), roomItemViews, false);
                }
                // Measuring with 0, 0 uses unspecified specs, so the view takes its natural size
                // before it is added.
                floorItemView.getView().measure(0, 0);

                roomsListView.addView(floorItemView.getView());

            }

        }
    }

    private void loadRoomItemView() {
        ArrayList<FloorItem> floorItems = ApplicationService.homeDataService.getFloorItems();
        // With no floors, roomItemSelected, roomItems and floorItemsViews keep their previous
        // values and no room list is drawn.
        if (floorItems.size() == 0)
            return;
        // The top background strip is shown only when there is a single floor.
        if (floorItems.size() < 2) {
            subBackgroundTop.setVisibility(View.VISIBLE);
        } else {
            subBackgroundTop.setVisibility(View.GONE);
        }

        roomItems = new ArrayList<>();
        floorItemsViews = new ArrayList<>();

        // Defaults the selection to the first room of the first floor. If that floor has no rooms,
        // nothing is selected.
        roomItemSelected = floorItems.get(0).getRoomItems().isEmpty() ? null : floorItems.get(0).getRoomItems().get(0);

        for (int i = 0; i < floorItems.size(); i++) {
            FloorItem floorItem = floorItems.get(i);
            FloorItemsView floorItemsView = new FloorItemsView(getContext(), floorItem);
            floorItemsViews.add(floorItemsView);
            roomsListView.addView(floorItemsView.getView());

        }
    }

    /**
     * Finds the entry in contextItemData for a device by key and register. Air devices match on
     * their power register and others on their set register, in both cases against the entry's
     * on/off register. Returns null when none matches, and addDevice then creates a fresh entry.
     */
    private ContextDevice getContextDevice(DeviceItem deviceItem) {
        for (ContextDevice contextDevice : contextItemData.getContextDevices()) {
            if (deviceItem instanceof DeviceAir) {
                if (deviceItem.getKey().equals(contextDevice.getKey()) && ((DeviceAir) deviceItem).getPowerRegister() == contextDevice.getOnOffRegister()) {
                    return contextDevice;
                }
            } else {
                if (deviceItem.getKey().equals(contextDevice.getKey()) && deviceItem.getSetRegister() == contextDevice.getOnOffRegister()) {
                    return contextDevice;
                }
            }
        }

        return null;
    }

    private void setDeviceView() {
        if (deviceTypes == null) {
            deviceTypes = new ArrayList<>();
        } else {
            deviceTypes.clear();
        }
        createDeviceTypes();
        // With no room selected the list is empty, and only the no-device text shows.
        currentDeviceItems = roomItemSelected != null ? roomItemSelected.getDeviceItems() : new ArrayList<DeviceItem>();

        if (currentDeviceItems.size() == 0) {
            noDevice.setVisibility(View.VISIBLE);
        } else {
            noDevice.setVisibility(View.GONE);
        }
        // Old group views are cleared first, so repeated calls don't stack them.
        devicesListView.removeAllViews();
        deviceItemsContextViews.clear();

        for (DeviceItem deviceItem : currentDeviceItems) {
            addDevice(deviceItem);
        }

        // Only groups that received devices get a view, each bound to contextItemData.
        for (DeviceType deviceType : deviceTypes) {
            if (deviceType.getDeviceItems().size() > 0) {
                DeviceItemsContextView deviceItemsView = new DeviceItemsContextView(getContext(), deviceType, contextItemData);
                devicesListView.addView(deviceItemsView.getView());
                deviceItemsContextViews.add(deviceItemsView);

            }

        }

    }

    /**
     * Files a device and its ContextDevice into the first group whose name appears in the
     * upper-cased device name, so the order from createDeviceTypes decides ties. Both lists are
     * appended together, which keeps device and entry at the same index. A new ContextDevice made
     * here is not added to contextItemData.
     */
    private void addDevice(DeviceItem deviceItem) {

        ContextDevice contextDevice = getContextDevice(deviceItem);
        if (contextDevice == null) {
            contextDevice = new ContextDevice(deviceItem);
        }

        for (DeviceType deviceType : deviceTypes) {
            if (deviceItem.getName().toUpperCase().contains(deviceType.getName())) {
                deviceType.getDeviceItems().add(deviceItem);
                deviceType.getContextDevices().add(contextDevice);
                return;
            }
        }

        // Fallback: a device no group name matched joins the catch-all group, the third one
        // created by createDeviceTypes.
        for (DeviceType deviceType : deviceTypes) {
            if (deviceType.getName().contains("THIẾT BỊ KHÁC")) {
                deviceType.getDeviceItems().add(deviceItem);
                deviceType.getContextDevices().add(contextDevice);
                break;
            }
        }
    }

    /**
     * Order matters, because addDevice scans the groups in this order and stops at the first
     * match.
     */
    private void createDeviceTypes() {
        DeviceType light = new DeviceType("ĐÈN");
        deviceTypes.add(light);
        DeviceType air = new DeviceType("RÈM");
        deviceTypes.add(air);
        DeviceType other = new DeviceType("THIẾT BỊ KHÁC");
        deviceTypes.add(other);
    }


    /**
     * Hides the fragment rather than removing it, so its views and fields stay alive.
     */
    private void hide() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_top, R.anim.exit_to_bottom);
        ft.hide(this);
        ft.commit();
    }
}
