/*
 * Builds the schedule list screen: it reads schedule items and edit entries from
 * ApplicationService.alarmService, sorts each with its own comparator, and hands both lists to an
 * AlarmV2ItemAdapter inside a RecyclerView. Other components drive the screen through the static
 * ApplicationService.mainSchedulesHandler, which init replaces with this fragment's handler; its
 * messages refresh the list, delete a schedule, open SchedulesDetailFragment for editing, or
 * launch the ConfirmDialog activity. The add button and the edit message both put a detail
 * fragment into the addScheduleScreen container on the back stack and ask the activity to show its
 * schedule background. Positions carried in messages are indexes into the sorted lists, and the
 * edit path reads both lists at the same index.
 */
package com.braverex.schedules;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.dialog.ConfirmDialog;
import com.braverex.glui.FontManager;
import com.braverex.schedule.adapter.EditList;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.RoomItem;
import com.braverex.sync.interfaces.schedules.AlarmItem;
import com.smarthome.main.R;

import java.util.ArrayList;
import java.util.Collections;

public class SchedulesMainFragment extends Fragment {
    /**
     * Message codes for mainSchedulesHandler; code 1 (refresh) has no constant, and the value 12
     * is also sent as the MESSAGE_POPUP extra to ConfirmDialog.
     */
    public static final int CONFIRM_DELETE_SCHEDULE = 12;
    public static final int DELETE_SCHEDULE = 2;
    public static final int EDIT_SCHEDULE = 3;
    private Button accept;
    private ImageView addScheduleButton;
    private AlarmV2ItemAdapter alarmItemAdapter;
    private ArrayList<AlarmItem> alarmItems;
    private Button cancel;
    private AlertDialog deleteDialog;
    /**
     * The same ArrayList instance is kept for the fragment's life and refilled in place by
     * update(), so the adapter built in init keeps seeing current entries.
     */
    private ArrayList<EditList> editLists;
    private TextView nonData;
    private RecyclerView scheduleListView;
    /**
     * Holds the detail fragment most recently opened by the add button or the edit message; stays
     * null until one of those runs.
     */
    private SchedulesDetailFragment schedulesDetailFragment;
    private ScrollView scrollView;
    private TextView title;

    /**
     * Returns a fragment whose argument bundle is empty.
     */
    public static SchedulesMainFragment newInstance(RoomItem roomItem) {
        Bundle args = new Bundle();
        SchedulesMainFragment fragment = new SchedulesMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedules_main_fragment, container, false);
        // Raises the global flag that the schedule list is showing before the view is wired up.
        ApplicationService.isScheduleMainFragmentShow = true;
        // init must run before setAction because the click listener is attached to
        // addScheduleButton, which init looks up.
        init(view);
        setAction();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Forwards to the open detail fragment, so callers must first open one via add or edit, or
     * schedulesDetailFragment is null.
     */
    public void showWeekLyDetail() {
        this.schedulesDetailFragment.showWeekLyDetail();
    }

    private void init(View view) {
        this.nonData = (TextView) view.findViewById(R.id.nonData);
        this.scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        this.title = (TextView) view.findViewById(androidx.media.R.id.title);
        this.addScheduleButton = (ImageView) view.findViewById(R.id.addScheduleButton);
        this.scheduleListView = (RecyclerView) view.findViewById(R.id.scheduleListView);
        // With nested scrolling off, the enclosing ScrollView does the scrolling instead of the
        // RecyclerView.
        this.scheduleListView.setNestedScrollingEnabled(false);
        this.title.setTypeface(FontManager.textMediumFont);

        this.editLists = new ArrayList<>();
        // Both lists are sorted on load so that a row index from the adapter matches the same
        // entry in alarmItems and editLists.
        this.alarmItems = ApplicationService.alarmService.getScheduleItems();
        Collections.sort(this.alarmItems, new AlarmItem.CustomComparator());
        this.editLists.addAll(ApplicationService.alarmService.getEditList());
        Collections.sort(this.editLists, new EditList.CustomComparator());
        this.scheduleListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        this.alarmItemAdapter = new AlarmV2ItemAdapter(getContext(), this.alarmItems, this.editLists);
        this.scheduleListView.setAdapter(this.alarmItemAdapter);
        // An empty schedule list shows the localized "no schedule" text and hides the scrolling
        // list; otherwise the reverse.
        if (this.alarmItems.size() == 0) {
            this.nonData.setVisibility(View.VISIBLE);
            this.scrollView.setVisibility(View.GONE);
        } else {
            this.nonData.setVisibility(View.GONE);
            this.scrollView.setVisibility(View.VISIBLE);
        }
        this.title.setText(ApplicationService.languageManager.getValue("schedules"));
        this.nonData.setText(ApplicationService.languageManager.getValue("schedule_no_schedule"));
        // The confirm dialog is built once and its accept and cancel buttons are kept as fields so
        // showDeleteDialog can rebind them for each row.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.ThemeDialog));
        View dialogView = inflater.inflate(R.layout.dialog_confirm, null);
        dialog.setView(dialogView);
        TextView dialogTitle = (TextView) dialogView.findViewById(androidx.media.R.id.title);
        this.accept = (Button) dialogView.findViewById(R.id.accept);
        this.cancel = (Button) dialogView.findViewById(R.id.cancel);
        dialogTitle.setText(ApplicationService.languageManager.getValue("schedule_confirm_delete"));
        this.accept.setText(ApplicationService.languageManager.getValue("accept"));
        this.cancel.setText(ApplicationService.languageManager.getValue("cancel"));

        this.deleteDialog = dialog.create();
        this.accept.setTypeface(FontManager.textRegularFont);
        this.cancel.setTypeface(FontManager.textRegularFont);
        dialogTitle.setTypeface(FontManager.textRegularFont);
        this.nonData.setTypeface(FontManager.textRegularFont);
        // Each call to init installs a new handler in the shared static field, so messages go to
        // the most recently created view.
        ApplicationService.mainSchedulesHandler = new Handler() {

            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages arriving after the fragment is detached are dropped, which keeps
                // getActivity() and startActivity from running without an activity.
                if (!isAdded()) {
                    return;
                }
                switch (msg.what) {
                    case 1:
                        update();
                        return;
                    case DELETE_SCHEDULE:
                        // msg.obj must be an Integer index into the sorted editLists; the service
                        // receives that entry's own getPosition(), e.g. index 0 may map to stored
                        // position 3.
                        int deletePosition = (Integer) msg.obj;
                        ApplicationService.vibrateSoundService.vibrate();

                        ApplicationService.alarmService.removeSchedule(editLists.get(deletePosition).getPosition());
                        return;
                    case EDIT_SCHEDULE:

                        int position = (Integer) msg.obj;
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_top);
                        // The same index picks the AlarmItem to edit and the EditList entry whose
                        // getPosition() tells the detail screen which stored schedule it is.
                        schedulesDetailFragment = SchedulesDetailFragment.newInstance(alarmItems.get(position), editLists.get(position).getPosition());
                        transaction.replace(R.id.addScheduleScreen, schedulesDetailFragment);
                        transaction.addToBackStack("aaaa");
                        transaction.commit();
                        ApplicationService.appHandler.sendEmptyMessage(SchedulesActivity.SHOW_SCHEDULE_BACKGROUND);
                        return;
                    case CONFIRM_DELETE_SCHEDULE:
                        int confirmPosition = (Integer) msg.obj;
                        ApplicationService.vibrateSoundService.vibrate();
                        Intent intent = new Intent(getActivity(), ConfirmDialog.class);
                        // 12 equals CONFIRM_DELETE_SCHEDULE, telling ConfirmDialog which prompt to
                        // show; POSITION carries the row index to act on.
                        intent.putExtra("MESSAGE_POPUP", 12);
                        intent.putExtra("POSITION", confirmPosition);
                        // FLAG_ACTIVITY_NEW_TASK is set on the intent before it is started.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return;
                    default:
                        return;
                }
            }
        };
    }

    /**
     * Reloads and re-sorts both lists from the service, redraws the adapter and re-evaluates the
     * empty-state view; reached through handler message 1.
     */
    private void update() {

        this.editLists.clear();
        this.alarmItems = ApplicationService.alarmService.getScheduleItems();
        Collections.sort(this.alarmItems, new AlarmItem.CustomComparator());
        this.editLists.addAll(ApplicationService.alarmService.getEditList());
        Collections.sort(this.editLists, new EditList.CustomComparator());

        // A full data-set change is signalled, so every row is rebound against the re-sorted
        // lists.
        this.alarmItemAdapter.notifyDataSetChanged();

        if (this.alarmItems.size() == 0) {
            this.nonData.setVisibility(View.VISIBLE);
            this.scrollView.setVisibility(View.GONE);
        } else {
            this.nonData.setVisibility(View.GONE);
            this.scrollView.setVisibility(View.VISIBLE);
        }
    }

    private void setAction() {
        this.addScheduleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_top);
                schedulesDetailFragment = SchedulesDetailFragment.newInstance();
                transaction.replace(R.id.addScheduleScreen, schedulesDetailFragment);
                transaction.addToBackStack("aaaa");
                transaction.commit();
                ApplicationService.appHandler.sendEmptyMessage(SchedulesActivity.SHOW_SCHEDULE_BACKGROUND);
            }
        });
    }

    /**
     * Listeners are rebound on every call so the accept button deletes the row that opened the
     * dialog, not one from an earlier call.
     */
    public void showDeleteDialog(final int position) {
        this.accept.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ApplicationService.vibrateSoundService.vibrate();
                deleteDialog.dismiss();
                // As in the DELETE_SCHEDULE message, the service gets the entry's stored position
                // rather than the list index.
                ApplicationService.alarmService.removeSchedule(editLists.get(position).getPosition());
            }
        });
        this.cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ApplicationService.vibrateSoundService.vibrate();
                deleteDialog.dismiss();
            }
        });
        this.deleteDialog.show();
        // Window background and size are set after show(), once the dialog window exists; the
        // transparent background lets the layout's own shape show, sized to the size_260 by
        // size_160 dimensions.
        this.deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.deleteDialog.getWindow().setLayout(getContext().getResources().getDimensionPixelSize(R.dimen.size_260), getContext().getResources().getDimensionPixelSize(R.dimen.size_160));
    }
}
