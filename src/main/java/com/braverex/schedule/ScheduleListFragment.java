/*
 * Shows the schedules of one device: a header with its name and a type-specific state view, a
 * RecyclerView of schedule rows, an add button and a delete confirmation dialog. The device type
 * string picks the state view, the row adapter and the add or edit screen, so the same type names
 * are matched in several switches. The lists scheduleItems and editList are created once in init
 * and handed to the adapter; updateSchedule refills those same lists in place and updateUI then
 * notifies the adapter. Row actions arrive as Messages through a Handler published in
 * ApplicationService.scheduleListFragmentHandler, with the row position in msg.obj.
 */
package com.braverex.schedule;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.dialog.ConfirmDialog;
import com.braverex.glui.FontManager;
import com.braverex.schedule.adapter.EditList;
import com.braverex.schedule.add_schedule.ScheduleAirFragment;
import com.braverex.schedule.add_schedule.ScheduleRelayFragment;
import com.braverex.schedule.add_schedule.ScheduleTVFragment;
import com.braverex.schedule.add_schedule.ScheduleTriacFragment;
import com.braverex.schedule.state.AirStateView;
import com.braverex.schedule.state.CurtainStateView;
import com.braverex.schedule.state.RelayStateView;
import com.braverex.schedule.state.TVStateView;
import com.braverex.schedule.state.TriacStateView;
import com.braverex.schedule.swipe_adapter.ScheduleListAirV2Adapter;
import com.braverex.schedule.swipe_adapter.ScheduleListRelayV2Adapter;
import com.braverex.schedule.swipe_adapter.ScheduleListTVV2Adapter;
import com.braverex.schedule.swipe_adapter.ScheduleListTriacV2Adapter;
import com.braverex.schedule.swipe_adapter.ScheduleListV2Adapter;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceAir;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.braverex.sync.interfaces.device.DeviceSchedule;
import com.braverex.sync.interfaces.device.DeviceScheduleItem;
import com.smarthome.main.R;

import java.util.ArrayList;
import java.util.Collections;

public class ScheduleListFragment extends Fragment {
    private RelativeLayout backButton;
    private ImageView addButton;
    private TextView title;
    private TextView noSchedule;
    private RelativeLayout triacStateLayout;
    private RelativeLayout relayStateLayout;
    private LinearLayout stateView;

    private Button accept;
    private Button cancel;
    private AlertDialog deleteDialog;

    private DeviceItem deviceItem;
    private RecyclerView scheduleListView;
    private ArrayList<DeviceScheduleItem> scheduleItems;
    private ArrayList<EditList> editList;
    /**
     * Add or edit screen opened most recently by showSchedule or onAddScheduleClick; the back
     * button removes it while it is visible.
     */
    private Fragment fragment;

    /**
     * Looked up once on the first updateSchedule call that finds it; after that, refreshes read
     * this same object and do not query the map again.
     */
    private DeviceSchedule deviceSchedule;
    private ScheduleListV2Adapter scheduleDeviceAdapter;
    private Handler handler;
    /**
     * These three values are the msg.what codes the handler understands; CONFIRM_DELETE_SCHEDULE
     * is also sent to ConfirmDialog as the MESSAGE_POPUP extra.
     */
    public static final int CONFIRM_DELETE_SCHEDULE = 11;
    public static final int DELETE_SCHEDULE = 1;
    public static final int EDIT_SCHEDULE = 2;

    /**
     * deviceItem goes into a field; the arguments bundle keeps its room id and key, from which
     * onCreate finds the device again when the system re-creates the fragment.
     */
    public static ScheduleListFragment newInstance(DeviceItem deviceItem) {
        Bundle args = new Bundle();
        args.putInt("roomID", deviceItem.getRoomID());
        args.putString("key", deviceItem.getKey());

        ScheduleListFragment fragment = new ScheduleListFragment();
        fragment.setArguments(args);
        fragment.deviceItem = deviceItem;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system: the device is looked up in the home data by its room and key
        if (deviceItem == null) {
            deviceItem = ApplicationService.homeDataService.getDevice(getArguments().getInt("roomID") + "",
                    getArguments().getString("key"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: init creates the lists and the adapter before updateUI fills them, and
        // setAction then installs the handler that row clicks use.
        View view = inflater.inflate(R.layout.schedule_list_fragment, container, false);
        init(view);
        updateUI();
        setAction();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The shared reference is cleared only if it still points to this fragment's handler, so a
        // handler registered later by another instance is left alone; pending messages are dropped
        // so none reach a destroyed view.
        if (ApplicationService.scheduleListFragmentHandler == handler) {
            handler.removeCallbacksAndMessages(null);
            ApplicationService.scheduleListFragmentHandler = null;
        }
    }

    /**
     * Refreshes rows from the schedule service; does nothing when init matched no adapter for the
     * device type.
     */
    public void updateUI() {
        if (scheduleDeviceAdapter != null) {
            updateSchedule();
            scheduleDeviceAdapter.notifyDataSetChanged();
        }
    }

    private void init(View view) {

        // The title id comes from androidx.media's R class; the dialog's title below is found with
        // the same id.
        title = (TextView) view.findViewById(androidx.media.R.id.title);
        noSchedule = (TextView) view.findViewById(R.id.noSchedule);
        scheduleListView = (RecyclerView) view.findViewById(R.id.scheduleListView);
        // Turns off nested scrolling, so the list does not pass scroll events to a scrolling
        // parent.
        scheduleListView.setNestedScrollingEnabled(false);
        addButton = (ImageView) view.findViewById(R.id.addButton);
        backButton = (RelativeLayout) view.findViewById(R.id.backButton);
        title.setText(deviceItem.getName());
        relayStateLayout = (RelativeLayout) view.findViewById(R.id.relayStateLayout);
        triacStateLayout = (RelativeLayout) view.findViewById(R.id.triacStateLayout);
        stateView = (LinearLayout) view.findViewById(R.id.stateView);
        noSchedule.setText(ApplicationService.languageManager.getValue("schedule_no_schedule"));

        scheduleListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // These list objects are shared with the adapter, so later refreshes must clear and refill
        // them rather than assign new lists.
        scheduleItems = new ArrayList<>();
        editList = new ArrayList<>();
        initDeviceState();

        // "kts" rows use the TV adapter and "curtain" rows use the triac adapter; any other type
        // leaves the adapter null, so setAdapter receives null and the list stays empty.
        switch (deviceItem.getType()) {
            case "relay":
                scheduleDeviceAdapter = new ScheduleListRelayV2Adapter(getActivity(), scheduleItems, editList, deviceItem);

                break;
            case "kts":
            case "tv":
                scheduleDeviceAdapter = new ScheduleListTVV2Adapter(getActivity(), scheduleItems, editList, deviceItem);
                break;
            case "air conditioner":
                scheduleDeviceAdapter = new ScheduleListAirV2Adapter(getActivity(), scheduleItems, editList, deviceItem);
                break;
            case "triac":
            case "curtain":
                scheduleDeviceAdapter = new ScheduleListTriacV2Adapter(getActivity(), scheduleItems, editList, deviceItem);
                break;
        }


        scheduleListView.setAdapter(scheduleDeviceAdapter);

        // Tạo popup xác nhận xóa lịch hẹn giờ.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout is inflated with no parent because the dialog supplies its own window.
        View alertLayout = inflater.inflate(R.layout.dialog_confirm, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.ThemeDialog));
        builder.setView(alertLayout);

        // This local title shadows the field, which is why the header is styled through this.title
        // below.
        TextView title = (TextView) alertLayout.findViewById(androidx.media.R.id.title);
        accept = (Button) alertLayout.findViewById(R.id.accept);
        cancel = (Button) alertLayout.findViewById(R.id.cancel);
        title.setText(ApplicationService.languageManager.getValue("schedule_confirm_delete"));
        accept.setText(ApplicationService.languageManager.getValue("accept"));
        cancel.setText(ApplicationService.languageManager.getValue("cancel"));

        // The dialog is built once and reused; showDeleteDialog rebinds its buttons each time it
        // is shown.
        deleteDialog = builder.create();

        this.title.setTypeface(FontManager.textMediumFont);
        noSchedule.setTypeface(FontManager.textRegularFont);
        accept.setTypeface(FontManager.textRegularFont);
        cancel.setTypeface(FontManager.textRegularFont);
        title.setTypeface(FontManager.textRegularFont);

    }

    /**
     * Adds exactly one state view for each recognised type; unlike the adapter switch, "curtain"
     * gets its own CurtainStateView here. Unmatched types leave stateView empty.
     */
    private void initDeviceState() {
        switch (deviceItem.getType()) {
            case "triac":
                TriacStateView triacStateView = new TriacStateView(getContext(), deviceItem);
                stateView.addView(triacStateView.getView());
                break;
            case "relay":
                RelayStateView relayStateView = new RelayStateView(getContext(), deviceItem);
                stateView.addView(relayStateView.getView());
                Log.e("ScheduleListFragment", "TYPE_RELAY");
                break;
            case "air conditioner":
                AirStateView airStateView = new AirStateView(getContext(), deviceItem);
                stateView.addView(airStateView.getView());
                Log.e("ScheduleListFragment", "TYPE_AIR");
                break;
            case "tv":
            case "kts":
                TVStateView tvStateView = new TVStateView(getContext(), deviceItem);
                stateView.addView(tvStateView.getView());
                Log.e("ScheduleListFragment", "TYPE_TV");
                break;
            case "curtain":
                Log.e("ScheduleListFragment", "TYPE_TRIAC");
                CurtainStateView curtainStateView = new CurtainStateView(getContext(), deviceItem);
                stateView.addView(curtainStateView.getView());
                break;
        }
    }

    private void setAction() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationService.vibrateSoundService.vibrate();
                // If the add or edit screen is showing, only that fragment is removed; otherwise
                // the app handler receives message 76.
                if (fragment != null && fragment.isVisible()) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.remove(fragment);
                    fragmentTransaction.commit();
                } else {
                    ApplicationService.appHandler.sendEmptyMessage(76);
                }

            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationService.vibrateSoundService.vibrate();
                onAddScheduleClick();
            }
        });

        // The handler is stored in the field and in the static slot so onDestroyView can compare
        // them. The no-argument Handler constructor binds it to the current thread's Looper, which
        // is the main thread during onCreateView.
        ApplicationService.scheduleListFragmentHandler = handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.obj is unboxed to an int before the switch, so every sender must attach an
                // Integer row position, whatever the message code.
                int position = (int) msg.obj;
                switch (msg.what) {
                    case DELETE_SCHEDULE:
                        ApplicationService.vibrateSoundService.vibrate();
                        // The position indexes the sorted editList, and getPosition turns that row
                        // into the schedule index that removeSchedule expects; for example, row 0
                        // may map to stored schedule 3.
                        ApplicationService.deviceScheduleService.removeSchedule(deviceItem.getDevice(), editList.get(position).getPosition());

                        break;
                    case EDIT_SCHEDULE:
                        showSchedule(position);
                        break;
                    case CONFIRM_DELETE_SCHEDULE:
                        ApplicationService.vibrateSoundService.vibrate();

                        // Confirmation is handled by the ConfirmDialog activity, which gets the
                        // message code and the row position as extras. FLAG_ACTIVITY_NEW_TASK
                        // starts it as a new task.
                        Intent intent = new Intent(getActivity(), ConfirmDialog.class);
                        intent.putExtra("MESSAGE_POPUP", CONFIRM_DELETE_SCHEDULE);
                        intent.putExtra("POSITION", position);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        break;
                }
            }
        };
    }

    /**
     * Opens the edit screen for the schedule behind the row at position, passing the schedule
     * index from editList to the type's fragment.
     */
    private void showSchedule(int position) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_top);

        switch (deviceItem.getType()) {
            case "triac":
            case "curtain":
                // The fragment is assigned inside the call so the back button can later find and
                // remove it; each case then adds a back stack entry named after the device and
                // sends message 77.
                fragmentTransaction.replace(R.id.addScheduleScreen, fragment = ScheduleTriacFragment.newInstance(deviceItem, editList.get(position).getPosition()));
                fragmentTransaction.addToBackStack(deviceItem.getDevice());
                fragmentTransaction.commit();
                ApplicationService.appHandler.sendEmptyMessage(77);
                break;
            case "fan":
            case "relay":
                fragmentTransaction.replace(R.id.addScheduleScreen, fragment = ScheduleRelayFragment.newInstance(deviceItem, editList.get(position).getPosition()));
                fragmentTransaction.addToBackStack(deviceItem.getDevice());
                fragmentTransaction.commit();
                ApplicationService.appHandler.sendEmptyMessage(77);
                break;
            case "kts":
            case "tv":
                fragmentTransaction.replace(R.id.addScheduleScreen, fragment = ScheduleTVFragment.newInstance(deviceItem, editList.get(position).getPosition()));
                fragmentTransaction.addToBackStack(deviceItem.getDevice());
                fragmentTransaction.commit();
                ApplicationService.appHandler.sendEmptyMessage(77);
                break;
            case "air conditioner":
                fragmentTransaction.replace(R.id.addScheduleScreen, fragment = ScheduleAirFragment.newInstance(deviceItem, editList.get(position).getPosition()));
                fragmentTransaction.addToBackStack(deviceItem.getDevice());
                fragmentTransaction.commit();
                ApplicationService.appHandler.sendEmptyMessage(77);
                break;
        }
    }

    /**
     * Rebuilds both lists from the device's DeviceSchedule. Air conditioners are filtered by their
     * power register and every other type by its set register; each list is then sorted with its
     * own comparator.
     */
    private void updateSchedule() {
        int setRegister, powerRegister;
        if (deviceSchedule == null) {
            deviceSchedule = (DeviceSchedule) ApplicationService.deviceScheduleService.scheduleMap.getValue(deviceItem.getDevice());
        }

        scheduleItems.clear();
        editList.clear();

        // With no schedule the lists were just cleared, so the size check always shows the empty
        // label here.
        if (deviceSchedule == null) {
            noSchedule.setVisibility(scheduleItems.size() > 0 ? View.GONE : View.VISIBLE);
            return;
        }

        switch (deviceItem.getType()) {
            case "air conditioner":
                // Relies on every "air conditioner" item being a DeviceAir, which the cast needs.
                powerRegister = ((DeviceAir) deviceItem).getPowerRegister();

                scheduleItems.addAll(deviceSchedule.getDeviceScheduleItems(powerRegister));
                Collections.sort(scheduleItems, new DeviceScheduleItem.CustomComparator());

                // editList takes every entry from getEditList; no register is passed, unlike
                // scheduleItems.
                editList.addAll(deviceSchedule.getEditList());
                Collections.sort(editList, new EditList.CustomComparator());
                break;
            default:
                setRegister = deviceItem.getSetRegister();
                scheduleItems.addAll(deviceSchedule.getDeviceScheduleItems(setRegister));
                Collections.sort(scheduleItems, new DeviceScheduleItem.CustomComparator());

                editList.addAll(deviceSchedule.getEditList());
                Collections.sort(editList, new EditList.CustomComparator());
                break;
        }

        // The empty label is hidden as soon as at least one schedule item matched the register.
        noSchedule.setVisibility(scheduleItems.size() > 0 ? View.GONE : View.VISIBLE);
    }


    /**
     * Opens a blank add screen for the device type. The fragment is created without a schedule
     * index, unlike the edit path.
     */
    private void onAddScheduleClick() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_top);

        switch (deviceItem.getType()) {
            case "triac":
            case "curtain":
                fragment = ScheduleTriacFragment.newInstance(deviceItem);
                break;
            case "relay":
            case "fan":
                fragment = ScheduleRelayFragment.newInstance(deviceItem);
                break;
            case "kts":
            case "tv":
                fragment = ScheduleTVFragment.newInstance(deviceItem);
                break;
            case "air conditioner":
                fragment = ScheduleAirFragment.newInstance(deviceItem);
                break;
        }

        // The transaction repeats the edit path: replace addScheduleScreen, add a back stack entry
        // named after the device, then send message 77 to the app handler.
        if (fragment != null) {
            fragmentTransaction.replace(R.id.addScheduleScreen, fragment);
            fragmentTransaction.addToBackStack(deviceItem.getDevice());
            fragmentTransaction.commit();
            ApplicationService.appHandler.sendEmptyMessage(77);
        }
    }

    /**
     * The listeners are rebound on every call so Accept deletes the row captured in position,
     * mapped through editList to the stored schedule index.
     */
    public void showDeleteDialog(final int position) {
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationService.vibrateSoundService.vibrate();
                deleteDialog.dismiss();
                ApplicationService.deviceScheduleService.removeSchedule(deviceItem.getDevice(), editList.get(position).getPosition());
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationService.vibrateSoundService.vibrate();
                deleteDialog.dismiss();
            }
        });

        deleteDialog.show();

        // Window background and size are set after show(), once the dialog window exists; the size
        // is size_260 by size_160 converted to pixels.
        deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        deleteDialog.getWindow().setLayout(
                getContext().getResources().getDimensionPixelSize(R.dimen.size_260),
                getContext().getResources().getDimensionPixelSize(R.dimen.size_160));
    }
}
