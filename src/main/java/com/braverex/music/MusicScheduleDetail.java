/*
 * Fragment that creates a music schedule (index -1) or edits the stored one at a given index.
 * onCreateView runs getData, init and setAction in that order: init shows the values getData
 * loads, and setAction wires the views init finds. The main form (scrollView) and a side panel
 * (musicContainer) slide in and out; the panel shows either the repeat picker or the song picker,
 * and the isRecurrent and isSong flags record which one is open, so the back button reads the
 * choice from that one. Saving formats the fields into one XML item element, passes it to the
 * schedule service's add or edit call and removes the fragment.
 */
package com.braverex.music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.media.MediaScheduleItem;
import com.braverex.util.DatetimeConvert;
import com.braverex.util.RecurrentView;
import com.braverex.util.SetDateTimeDialog;
import com.smarthome.main.R;

import java.util.Calendar;
import java.util.Locale;

public class MusicScheduleDetail extends Fragment {

    /**
     * Request code for the date-time dialog; onActivityResult applies a result only when this code
     * comes back with RESULT_OK.
     */
    public static final int SCHEDULE_SET_TIME = 100;
    protected Animation enterLeft;
    protected Animation exitLeft;
    private RecurrentView recurrentView;
    private SongsView songsView;
    private RelativeLayout musicContainer;
    private ScrollView scrollView;

    private TextView saveButton, cancel, scheduleMusicTitle;
    private ImageView backButton;

    private Animation enterRight, exitRight;

    private String recurrent, song;
    private Calendar dateTime;
    private int index, volume;
    private boolean isRecurrent; // đang chọn lặp lại
    private boolean isSong; // đang chọn bài hát
    private boolean isSetTime; // đang setTime
    private boolean isCreate; // có tạo mới
    private MediaScheduleItem scheduleItem;
    private View volumeLayout, timeLayout, songLayout, recurrentLayout;

    private TextView timeText, recurrentText, songText, timeTitle, recurrentTitle, songTitle,
            volumeTitle, percent;

    private SeekBar volumeSeekBar;

    /**
     * Edit mode: index is the schedule's position in mediaScheduleService. It is written both to
     * the field and to the arguments bundle, and onCreateView prefers the bundle copy, which the
     * system keeps when it recreates the fragment.
     */
    public static MusicScheduleDetail newInstance(int index) {
        Bundle args = new Bundle();
        MusicScheduleDetail fragment = new MusicScheduleDetail();
        fragment.setArguments(args);
        fragment.index = index;
        // Writing after setArguments still works because the same Bundle object is attached.
        args.putInt("index", index);

        return fragment;
    }

    /**
     * Create mode, marked by index -1 for getData, init and the save handler.
     */
    public static MusicScheduleDetail newInstance() {
        Bundle args = new Bundle();
        MusicScheduleDetail fragment = new MusicScheduleDetail();
        fragment.setArguments(args);
        fragment.index = -1;
        args.putInt("index", -1);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null root, so the root element's layout params are not resolved against
        // the container; the lint warning for that is suppressed.
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.music_schedule_detail, null);

        if (getArguments() != null) {
            // The field is only the fallback when the bundle has no "index" key.
            index = getArguments().getInt("index", index);
        }
        getData();

        init(view);

        setAction();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared for every result, cancelled ones included, so the time row can open the dialog
        // again.
        isSetTime = false;
        if (requestCode == SCHEDULE_SET_TIME && resultCode == Activity.RESULT_OK) {
            // Fields are set one by one on the existing Calendar, so seconds and milliseconds keep
            // their old values; a missing extra becomes 0.
            dateTime.set(Calendar.YEAR, data.getIntExtra("year", 0));
            dateTime.set(Calendar.MONTH, data.getIntExtra("month", 0));
            dateTime.set(Calendar.DAY_OF_MONTH, data.getIntExtra("day", 0));
            dateTime.set(Calendar.HOUR_OF_DAY, data.getIntExtra("hour", 0));
            dateTime.set(Calendar.MINUTE, data.getIntExtra("minute", 0));

            timeText.setText(DatetimeConvert.getDatetime(dateTime,
                    ApplicationService.languageManager.getValue("datetime_format"), ""));

        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // transit and nextAnim are ignored: the fragment always slides in from and out to the
        // bottom.
        Animation anim;
        if (enter) {
            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_from_bottom);
        } else {
            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.exit_to_bottom);
        }
        return anim;
    }

    /**
     * Tải dữ liệu lịch phát nhạc từ service
     */
    private void getData() {
        // Create-mode defaults: play once, at the current time, at volume 50.
        if (index == -1) {
            recurrent = "once";
            // In create mode the first media item is the default song; with an empty media list
            // the song stays blank.
            song = ApplicationService.mediaService.getMediaItems().isEmpty() ? ""
                    : ApplicationService.mediaService.getMediaItems().get(0).getName();
            dateTime = Calendar.getInstance();
            volume = 50;
        } else {
            // Edit mode copies the stored item; only its begin time is read, because saving always
            // recomputes the end as begin plus one hour.
            scheduleItem = ApplicationService.mediaScheduleService.getScheduleFromIndex(index);
            recurrent = scheduleItem.getRecurrent();
            song = scheduleItem.getSong();
            dateTime = DatetimeConvert.stringToDate(scheduleItem.getBegin());
            volume = scheduleItem.getVolume();
        }
    }

    /**
     * Khởi tạo các giá trị thuộc tính lịch phát nhạc
     * @param view . View được inflater
     */
    private void init(View view) {
        // tìm view theo id
        musicContainer = view.findViewById(R.id.musicContainer);

        scrollView = view.findViewById(R.id.scrollView);
        scheduleMusicTitle = view.findViewById(R.id.scheduleMusicTitle);
        backButton = view.findViewById(R.id.backButton);
        saveButton = view.findViewById(R.id.saveButton);
        cancel = view.findViewById(R.id.cancel);

        songLayout = view.findViewById(R.id.songLayout);
        // Each row layout reuses the same child ids title and value, so the lookups are scoped to
        // the row view to tell the rows apart.
        songTitle = songLayout.findViewById(R.id.title);
        songText = songLayout.findViewById(R.id.value);

        timeLayout = view.findViewById(R.id.timeLayout);
        timeTitle = timeLayout.findViewById(R.id.title);
        timeText = timeLayout.findViewById(R.id.value);

        recurrentLayout = view.findViewById(R.id.repeatLayout);
        recurrentTitle = recurrentLayout.findViewById(R.id.title);
        recurrentText = recurrentLayout.findViewById(R.id.value);

        volumeLayout = view.findViewById(R.id.volumeLayout);
        volumeTitle = volumeLayout.findViewById(R.id.title);
        volumeSeekBar = volumeLayout.findViewById(R.id.seekBar);
        percent = volumeLayout.findViewById(R.id.value);
        volumeSeekBar.incrementProgressBy(10);

        // set thời gian
        timeText.setText(DatetimeConvert.getDatetime(dateTime,
                ApplicationService.languageManager.getValue("datetime_format"), ""));

        //set cho title
        if (index == -1) {
            // Kept so the back button can restore the right title after a panel closes.
            isCreate = true;
            scheduleMusicTitle.setText(ApplicationService.languageManager.getValue("add_schedule"));
        } else {
            isCreate = false;
            scheduleMusicTitle.setText(ApplicationService.languageManager.getValue("edit_schedule"));
        }

        recurrentText.setText(ApplicationService.languageManager.getValue(recurrent));
        // A blank or whitespace-only song shows the translated "music_not_found" text instead of
        // an empty row.
        if ("".equals(song.trim())) {
            //noinspection SpellCheckingInspection
            songText.setText(ApplicationService.languageManager.getValue("music_not_found"));
        } else {
            songText.setText(song);
        }

        // Runs before setAction attaches the seek bar listener, so a stored volume such as 55 is
        // shown as is and not rounded.
        volumeSeekBar.setProgress(volume);
        percent.setText(String.format(Locale.getDefault(), "%d%%", volume));

        recurrentView = new RecurrentView(getContext(), recurrent);
        // Both pickers are built once with the current values and reused; opening a panel only
        // puts the existing view back into the container.
        songsView = new SongsView(getContext(), song);

        // khởi tạo animation
        enterRight = AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_right);
        // The right pair moves the side panel and the left pair moves the main form, always in
        // opposite directions.
        exitRight = AnimationUtils.loadAnimation(getContext(), R.anim.exit_to_right);
        enterLeft = AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_left);
        exitLeft = AnimationUtils.loadAnimation(getContext(), R.anim.exit_to_left);

        //set font chữ cho các text view
        Typeface typeface = FontManager.textRegularFont;
        saveButton.setTypeface(typeface);
        cancel.setTypeface(typeface);
        songTitle.setTypeface(typeface);
        songText.setTypeface(typeface);
        timeTitle.setTypeface(typeface);
        timeText.setTypeface(typeface);
        recurrentTitle.setTypeface(typeface);
        recurrentText.setTypeface(typeface);
        volumeTitle.setTypeface(typeface);
        percent.setTypeface(typeface);

        timeTitle.setText(ApplicationService.languageManager.getValue("set_time"));
        recurrentTitle.setText(ApplicationService.languageManager.getValue("repeat"));
        songTitle.setText(ApplicationService.languageManager.getValue("music_schedule_song"));
        volumeTitle.setText(ApplicationService.languageManager.getValue("music_schedule_volume"));
    }

    /**
     * Các sự kiện nút bấm: backButton, cancel, saveButton, timeLayout,
     * recurrentLayout, songLayout, volumeSeekBar.
     */
    private void setAction() {
        // The back button is visible only while a panel is open (see showCustom). It slides the
        // form back in and takes the choice from whichever panel was open, so a pick becomes the
        // field value only here.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.startAnimation(enterLeft);
                scrollView.setVisibility(View.VISIBLE);

                if (isRecurrent) {
                    musicContainer.startAnimation(exitRight);
                    musicContainer.setVisibility(View.GONE);
                    recurrent = recurrentView.getRecurrent();
                    recurrentText.setText(ApplicationService.languageManager.getValue(recurrent));

                    isRecurrent = false;
                } else if (isSong) {
                    musicContainer.startAnimation(exitRight);
                    musicContainer.setVisibility(View.GONE);
                    // A blank choice shows the not-found text, and once exitRight finishes the
                    // save button stays hidden.
                    song = songsView.getActiveSong();

                    if ("".equals(song.trim())) {
                        songText.setText(ApplicationService.languageManager.getValue("music_not_found"));
                    } else {
                        songText.setText(song);
                    }

                    isSong = false;
                }

                if (isCreate) {
                    scheduleMusicTitle.setText(ApplicationService.languageManager.getValue("add_schedule"));
                } else {
                    scheduleMusicTitle.setText(ApplicationService.languageManager.getValue("edit_schedule"));
                }

                backButton.setVisibility(View.GONE);
            }
        });

        // Runs when the panel's slide-out ends and brings back the buttons showCustom hid; save
        // comes back only when a non-blank song is chosen.
        exitRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if ("".equals(song.trim())) {
                    saveButton.setVisibility(View.GONE);
                } else {
                    saveButton.setVisibility(View.VISIBLE);
                }

                cancel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Closes the fragment without sending anything to the schedule service.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String begin = DatetimeConvert.getDatetime(dateTime);

                // thời điểm kết thúc = bắt đầu + 1 giờ, không làm thay đổi dateTime
                Calendar endTime = (Calendar) dateTime.clone();
                // Calendar.add carries over into the date, so a 23:30 start gives an end of 00:30
                // on the next day.
                endTime.add(Calendar.HOUR, 1);

                String end = DatetimeConvert.getDatetime(endTime);

                // Creating a schedule needs a song: with none, a toast is shown and the fragment
                // stays open.
                if (index == -1) {
                    if ("".equals(song)) {
                        Toast.makeText(getContext(), "Chưa chọn bài hát", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Locale.US keeps the numbers in ASCII digits, and htmlEncode escapes quotes,
                    // ampersands and angle brackets in the song name so the attribute stays well
                    // formed. enable="1" turns the schedule on whatever its earlier switch state.
                    String message = String.format(Locale.US, "<item begin=\"%s\" end=\"%s\" recurrent=\"%s\"" +
                                    " name=\"%s\" volume=\"%d\" enable=\"1\"/>",
                            begin, end, recurrent, TextUtils.htmlEncode(song), volume);

                    ApplicationService.mediaScheduleService.addSchedule(message);
                } else {
                    // The edit request carries the same attributes plus the index that identifies
                    // which stored schedule to replace.
                    String message = String.format(Locale.US, "<item index=\"%d\" begin=\"%s\" end=\"%s\" recurrent=\"%s\"" +
                                    " name=\"%s\" volume=\"%d\" enable=\"1\"/>",
                            index, begin, end, recurrent, TextUtils.htmlEncode(song), volume);
                    ApplicationService.mediaScheduleService.editSchedule(message);
                }

                // The fragment is removed right after the request is handed to the service; no
                // reply is awaited.
                hide();
            }
        });

        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Blocks a second tap from starting another dialog before onActivityResult clears
                // the flag.
                if (isSetTime) {
                    return;
                }

                Intent intent = new Intent(getActivity(), SetDateTimeDialog.class);
                // The current values are sent so the dialog opens at the current time; the month
                // is Calendar's zero-based value.
                intent.putExtra("year", dateTime.get(Calendar.YEAR));
                intent.putExtra("month", dateTime.get(Calendar.MONTH));
                intent.putExtra("day", dateTime.get(Calendar.DAY_OF_MONTH));
                intent.putExtra("hour", dateTime.get(Calendar.HOUR_OF_DAY));
                intent.putExtra("minute", dateTime.get(Calendar.MINUTE));

                startActivityForResult(intent, SCHEDULE_SET_TIME);
                isSetTime = true;
            }
        });

        recurrentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the panel opens so the back button knows to read the repeat choice.
                isRecurrent = true;

                // Clears whichever picker was shown before, so the container holds one panel at a
                // time.
                musicContainer.removeAllViews();
                musicContainer.addView(recurrentView.getView());

                musicContainer.startAnimation(enterRight);
                musicContainer.setVisibility(View.VISIBLE);

                scheduleMusicTitle.setText(ApplicationService.languageManager.getValue("schedule_repeat"));

                scrollView.startAnimation(exitLeft);
                scrollView.setVisibility(View.GONE);

                // Swaps save and cancel for the back button while the panel is open.
                showCustom();
            }
        });

        songLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the panel opens so the back button and the enterRight listener know
                // the song picker is open.
                isSong = true;

                musicContainer.removeAllViews();
                musicContainer.addView(songsView.getView());

                musicContainer.startAnimation(enterRight);
                musicContainer.setVisibility(View.VISIBLE);

                scheduleMusicTitle.setText(ApplicationService.languageManager.getValue("device_media_song_select"));

                scrollView.startAnimation(exitLeft);
                scrollView.setVisibility(View.GONE);

                showCustom();
            }
        });

        enterRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // enterRight is shared by both pickers, so the song list is refreshed only when
                // the song panel is the one sliding in, after the slide ends.
                if (isSong) {
                    songsView.updateUI();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer division rounds down to a multiple of 10: 47 gives 40, 99 gives 90 and
                // 100 stays 100. The bar itself keeps the raw value; only the label and the saved
                // volume are rounded.
                int progressChanged = progress / 10 * 10;
                percent.setText(String.format(Locale.getDefault(), "%d%%", progressChanged));
                volume = progressChanged;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Ẩn nút lưu, nút hủy và hiện nút quay lại.
     */
    private void showCustom() {
        // Undone when the panel is closed: the exitRight listener shows cancel again and shows
        // save only when a song is chosen.
        saveButton.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
    }

    private void hide() {
        // Needs the fragment to be attached, since getActivity is null otherwise; hide and remove
        // go into one transaction, which commit schedules instead of running at once.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.hide(this);
        fragmentTransaction.remove(this);
        fragmentTransaction.commit();
    }
}
