/*
 * Shows the sorted list of music schedules with an empty-state message, and swaps a
 * ScheduleEditFragment into R.id.scheduleFrame to create or edit one. init loads the list from
 * ScheduleManager and sorts it, and reloadData repeats that load into the same list instance the
 * adapter was built with. The host talks to this fragment through public methods.
 * setShowAddSchedule and setMusicName must come before the view is created, while setTimeStop and
 * showWeekLyDetail forward to whichever edit fragment was created last. The done button closes
 * nothing itself; it posts HIDE_SCHEDULE to the app handler.
 */
package com.braverex.musicv2.schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.braverex.musicv2.Constant;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.ArrayList;
import java.util.Collections;

public class ScheduleV2Fragment extends Fragment {
    private TextView title;
    private TextView noSchedule;
    private ImageView addSchedule;
    private RecyclerView scheduleList;
    private ScheduleEditFragment scheduleEditFragment;
    /**
     * init reassigns this once before building the adapter; after that it is only cleared and
     * refilled, so it stays the list handed to the adapter.
     */
    private ArrayList<ScheduleItem> scheduleItems = new ArrayList<>();
    private TextView doneTextView;
    private ImageView lineView;
    private ImageView lineViewEnd;
    private ScheduleItemAdapter scheduleItemAdapter;
    private boolean isShowAddSchedule = false;
    private String musicName;
    public static boolean isShowScheduleList = false;

    public static ScheduleV2Fragment newInstance() {
        Bundle args = new Bundle();
        ScheduleV2Fragment fragment = new ScheduleV2Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.schedule_v2_fragment, container, false);

        init(v);
        setAction();

        return v;
    }

    /**
     * Can run before the view exists. The list is still refreshed, but the empty-state views and
     * the adapter are touched only once init has found noSchedule.
     */
    public void reloadData() {
        scheduleItems.clear();
        scheduleItems.addAll(ScheduleManager.getScheduleManager().getScheduleItems());
        Collections.sort(scheduleItems, new ScheduleItem.CustomComparator());
        if (noSchedule != null) {
            if (scheduleItems.size() == 0) {
                noSchedule.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.GONE);
                lineViewEnd.setVisibility(View.GONE);
            } else {
                noSchedule.setVisibility(View.GONE);
                lineView.setVisibility(View.VISIBLE);
                lineViewEnd.setVisibility(View.VISIBLE);
            }
            if (scheduleItemAdapter != null) {
                scheduleItemAdapter.notifyDataSetChanged();
                scheduleItemAdapter.closeAllItems();
            }
        }
    }

    /**
     * Must not be called before onCreateView, since scheduleEditFragment is null until init runs.
     */
    public void setTimeStop(int time) {
        scheduleEditFragment.setTimeStop(time);
    }

    public void showWeekLyDetail() {
        scheduleEditFragment.showWeekLyDetail();
    }

    /**
     * Opens the editor for an existing schedule. The new instance replaces the field so later
     * setTimeStop and showWeekLyDetail calls reach it. The fragment must be attached, because
     * getActivity supplies the fragment manager.
     */
    public void showEditSchedule(ScheduleItem scheduleItem) {
        scheduleEditFragment = ScheduleEditFragment.newInstance();
        scheduleEditFragment.setCreate(false);
        scheduleEditFragment.setScheduleItem(scheduleItem);

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_top);
        fragmentTransaction.replace(R.id.scheduleFrame, scheduleEditFragment);
        fragmentTransaction.commit();
    }

    /**
     * Opens the editor in create mode with the given music name; createFromSheet true separates
     * this path from the add button, which passes false and no name.
     */
    public void addSchedule(String musicName) {
        scheduleEditFragment = ScheduleEditFragment.newInstance();
        scheduleEditFragment.setCreate(true);
        scheduleEditFragment.setCreateFromSheet(true);
        scheduleEditFragment.setMusicName(musicName);

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_top);
        fragmentTransaction.replace(R.id.scheduleFrame, scheduleEditFragment);
        fragmentTransaction.commit();
    }

    /**
     * Positions refer to the sorted order built by init or reloadData.
     */
    public ScheduleItem getScheduleItem(int position) {
        return scheduleItems.get(position);
    }

    public void setShowAddSchedule(boolean showAddSchedule) {
        isShowAddSchedule = showAddSchedule;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    private void init(View v) {
        title = v.findViewById(androidx.media.R.id.title);
        noSchedule = v.findViewById(R.id.noSchedule);
        addSchedule = v.findViewById(R.id.addSchedule);
        scheduleList = v.findViewById(R.id.scheduleList);
        doneTextView = v.findViewById(R.id.doneTextView);
        lineView = v.findViewById(R.id.lineView);
        lineViewEnd = v.findViewById(R.id.lineViewEnd);

        title.setText(ApplicationService.languageManager.getValue("schedule_list"));
        noSchedule.setText(ApplicationService.languageManager.getValue("music_not_schedule"));
        doneTextView.setText(ApplicationService.languageManager.getValue("complete"));

        title.setTypeface(FontManager.textMediumFont);
        noSchedule.setTypeface(FontManager.textRegularFont);

        // A default editor instance, so the forwarding methods have a target before the user opens
        // one.
        scheduleEditFragment = ScheduleEditFragment.newInstance();
        scheduleItems = new ArrayList<>();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        scheduleList.setLayoutManager(linearLayoutManager);

        scheduleItems.addAll(ScheduleManager.getScheduleManager().getScheduleItems());

        // Sorting with ScheduleItem.CustomComparator happens before the adapter is set, so the
        // first layout already shows the final order.
        Collections.sort(scheduleItems, new ScheduleItem.CustomComparator());
        scheduleItemAdapter = new ScheduleItemAdapter(getContext(), scheduleItems);
        scheduleList.setAdapter(scheduleItemAdapter);

        // An empty list shows the message and hides both divider lines; any schedule does the
        // reverse. reloadData repeats this check.
        if (scheduleItems.size() == 0) {
            noSchedule.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.GONE);
            lineViewEnd.setVisibility(View.GONE);
        } else {
            noSchedule.setVisibility(View.GONE);
            lineView.setVisibility(View.VISIBLE);
            lineViewEnd.setVisibility(View.VISIBLE);
        }

        // Runs only when the host called setShowAddSchedule(true) before the view was created, and
        // opens the editor straight away with the stored musicName.
        if (isShowAddSchedule) {
            addSchedule(musicName);
        }
    }

    private void setAction() {
        addSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationService.vibrateSoundService.vibrate();

                // A fresh editor on each tap, so no state from an earlier edit carries over.
                scheduleEditFragment = ScheduleEditFragment.newInstance();
                scheduleEditFragment.setCreate(true);
                scheduleEditFragment.setCreateFromSheet(false);

                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_top);
                fragmentTransaction.replace(R.id.scheduleFrame, scheduleEditFragment);
                fragmentTransaction.commit();
            }
        });

        doneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationService.vibrateSoundService.vibrate();

                ApplicationService.appHandler.sendEmptyMessage(Constant.HIDE_SCHEDULE);
            }
        });
    }
}
