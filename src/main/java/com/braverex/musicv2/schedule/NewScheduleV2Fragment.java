/*
 * Shows the sorted list of music schedules from ScheduleManager, with an empty-state message and
 * divider lines. To create or edit a schedule, it opens a NewScheduleEditFragment in the
 * activity's addScheduleFragment container. Each open first posts SHOW_ADD_SCHEDULE to the app
 * handler, and the done button posts HIDE_SCHEDULE. The item list is the same instance handed to
 * the adapter, so reloads refill it in place and then notify. The latest edit fragment is kept so
 * that setTimeStop and showWeekLyDetail can forward to it.
 */
package com.braverex.musicv2.schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

public class NewScheduleV2Fragment extends Fragment{
    private TextView title;
    public static boolean isShowScheduleList = false;
    private TextView noSchedule;
    private ImageView addSchedule;
    private ArrayList<ScheduleItem> scheduleItems;
    private RecyclerView scheduleList;
    private ScheduleItemAdapter scheduleItemAdapter;
    private TextView doneTextView;
    private NewScheduleEditFragment scheduleEditFragment;
    /**
     * If this is set before the view is created, together with setMusicName, init opens the add
     * form for that music straight away.
     */
    private boolean isShowAddSchedule = false;
    private String musicName;
    private ImageView lineView;
    private ImageView lineViewEnd;

    public static NewScheduleV2Fragment newInstance() {
        Bundle args = new Bundle();
        NewScheduleV2Fragment fragment = new NewScheduleV2Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedule_v2_fragment,container,false);
        init(view);
        setAction();
        return view;
    }
    //xóa danh sách hẹn giờ đang hiển thị
    public void resetData() {
        if(scheduleItems == null){
            scheduleItems = new ArrayList<>();
        }
        // Clearing keeps the list instance the adapter holds, so notifyDataSetChanged sees the
        // empty list.
        scheduleItems.clear();
        noSchedule.setVisibility(View.VISIBLE);
        lineView.setVisibility(View.GONE);
        lineViewEnd.setVisibility(View.GONE);
        if (scheduleItemAdapter != null) {
            scheduleItemAdapter.notifyDataSetChanged();
        }
    }

    //reload danh sách hẹn giờ
    public void reloadData(){
        if(scheduleItems == null){
            scheduleItems = new ArrayList<>();
        }
        scheduleItems.clear();
        // Refills from the manager and re-sorts with CustomComparator, so positions match what
        // getScheduleItem returns.
        scheduleItems.addAll(ScheduleManager.getScheduleManager().getScheduleItems());
        Collections.sort(scheduleItems, new ScheduleItem.CustomComparator());
        // Because of this check, the method can run before the view exists; the list is refreshed
        // either way. lineView and lineViewEnd are set in the same init as noSchedule.
        if(noSchedule!=null) {
            if (scheduleItems.size() == 0) {
                noSchedule.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.GONE);
                lineViewEnd.setVisibility(View.GONE);
            }else {
                noSchedule.setVisibility(View.GONE);
                lineView.setVisibility(View.VISIBLE);
                lineViewEnd.setVisibility(View.VISIBLE);
            }
        }
        if (scheduleItemAdapter != null) {
            scheduleItemAdapter.notifyDataSetChanged();
            scheduleItemAdapter.closeAllItems();
        }
    }

    /**
     * Forwards to the edit fragment most recently created here; init creates one, so the view must
     * have been created first.
     */
    public void setTimeStop(int timeStopMusic){
        scheduleEditFragment.setTimeStop(timeStopMusic);
    }

    //hiển thị chi tiết lặp lại theo tuần của lịch đang sửa
    public void showWeekLyDetail(){
        scheduleEditFragment.showWeekLyDetail();
    }

    //sửa thông tin của một lịch hẹn giờ
    public void showEditSchedule(ScheduleItem scheduleItem) {
        // The message is posted first. The transaction then replaces whatever is in the container
        // with a new edit fragment, in non-create mode, for this item.
        ApplicationService.appHandler.sendEmptyMessage(Constant.SHOW_ADD_SCHEDULE);
        scheduleEditFragment = NewScheduleEditFragment.newInstance();
        scheduleEditFragment.setCreate(false);
        scheduleEditFragment.setScheduleItem(scheduleItem);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_top);
        transaction.replace(R.id.addScheduleFragment, scheduleEditFragment);
        transaction.commit();
    }

    //thêm lịch hẹn giờ cho bài nhạc đã chọn
    public void addSchedule(String musicName) {
        ApplicationService.appHandler.sendEmptyMessage(Constant.SHOW_ADD_SCHEDULE);
        scheduleEditFragment = NewScheduleEditFragment.newInstance();
        scheduleEditFragment.setCreate(true);
        // Marked as created from the sheet and given the music name, unlike the add button, which
        // sets neither.
        scheduleEditFragment.setCreateFromSheet(true);
        scheduleEditFragment.setMusicName(musicName);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_top);
        transaction.replace(R.id.addScheduleFragment, scheduleEditFragment);
        transaction.commit();
    }

    //lấy về thông tin của một lịch hẹn giờ tại vị trí position
    public ScheduleItem getScheduleItem(int position) {
        // Indexes the sorted list and throws IndexOutOfBoundsException for a position outside it.
        return scheduleItems.get(position);
    }

    public void setShowAddSchedule(boolean showAddSchedule) {
        isShowAddSchedule = showAddSchedule;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    private void init(View view) {
        title = (TextView) view.findViewById(androidx.media.R.id.title);
        noSchedule = (TextView) view.findViewById(R.id.noSchedule);
        addSchedule = (ImageView) view.findViewById(R.id.addSchedule);
        scheduleList = (RecyclerView) view.findViewById(R.id.scheduleList);
        scheduleList.setNestedScrollingEnabled(false);
        doneTextView = (TextView) view.findViewById(R.id.doneTextView);
        lineView = (ImageView) view.findViewById(R.id.lineView);
        lineViewEnd = (ImageView) view.findViewById(R.id.lineViewEnd);
        title.setText(ApplicationService.languageManager.getValue("schedule_list"));
        noSchedule.setText(ApplicationService.languageManager.getValue("music_not_schedule"));
        doneTextView.setText(ApplicationService.languageManager.getValue("complete"));
        title.setTypeface(FontManager.textMediumFont);
        noSchedule.setTypeface(FontManager.textRegularFont);
        // A fresh edit fragment is made here so the forwarding methods have a target before any
        // form is opened.
        scheduleEditFragment = NewScheduleEditFragment.newInstance();
        // The list can survive from an earlier view of this same fragment, so it is cleared, not
        // replaced, before refilling.
        if(scheduleItems == null){
            scheduleItems = new ArrayList<>();
        }else {
            scheduleItems.clear();
        }
        scheduleList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        scheduleItems.addAll(ScheduleManager.getScheduleManager().getScheduleItems());
        Collections.sort(scheduleItems, new ScheduleItem.CustomComparator());
        scheduleItemAdapter = new ScheduleItemAdapter(getContext(),scheduleItems);
        scheduleList.setAdapter(scheduleItemAdapter);
        // Same empty-state rule as reloadData: the message when empty, the divider lines
        // otherwise.
        if(scheduleItems.size() == 0){
            noSchedule.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.GONE);
            lineViewEnd.setVisibility(View.GONE);
        }else {
            noSchedule.setVisibility(View.GONE);
            lineView.setVisibility(View.VISIBLE);
            lineViewEnd.setVisibility(View.VISIBLE);
        }
        // Runs at the end of init, after the adapter is set, with the name given by setMusicName,
        // which is null if that was never called.
        if(isShowAddSchedule){
            addSchedule(musicName);
        }
    }

    private void setAction() {
        addSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationService.appHandler.sendEmptyMessage(Constant.SHOW_ADD_SCHEDULE);
                // Only the button taps vibrate; the programmatic open paths do not.
                ApplicationService.vibrateSoundService.vibrate();
                scheduleEditFragment = NewScheduleEditFragment.newInstance();
                scheduleEditFragment.setCreate(true);
                scheduleEditFragment.setCreateFromSheet(false);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_top);
                transaction.replace(R.id.addScheduleFragment, scheduleEditFragment);
                transaction.commit();
            }
        });
        doneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationService.vibrateSoundService.vibrate();
                // Done only posts HIDE_SCHEDULE; the hiding itself is left to the app handler.
                ApplicationService.appHandler.sendEmptyMessage(Constant.HIDE_SCHEDULE);
            }
        });
    }
}
