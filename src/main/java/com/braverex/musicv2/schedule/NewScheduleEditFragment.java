/*
 * Drives the add/edit screen for a music schedule. It fills a form with name, start time, repeat
 * rule, song or playlist, shuffle, volume and stop-time options, and slides panels for the repeat
 * rule, weekdays and music choice over the form. On save it turns the form into the parameters of
 * a create or edit request and closes itself. Callers configure it through the setters before the
 * view is created, because init reads isCreate, isCreateFromSheet, scheduleItem and musicName
 * while building the form. Name and time results arrive through onActivityResult or the static
 * ApplicationService.musicScheduleEditHandler, both updating the same scheduleTime, dayOfWeek and
 * text fields, and two note lines are rebuilt to summarise when and how long the music plays.
 */
package com.braverex.musicv2.schedule;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.glui.FontManager;
import com.braverex.musicv2.Constant;
import com.braverex.musicv2.main.MusicV2Main;
import com.braverex.musicv2.network.RequestManager;
import com.braverex.musicv2.song.SongItem;
import com.braverex.musicv2.song.SongManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.DatetimeConvert;
import com.braverex.util.SetDateTimeAlarmDialog;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NewScheduleEditFragment extends Fragment {
    private RelativeLayout repeatLayout;
    private TextView cancel;
    private TextView song;
    private TextView playlist;
    private TextView title;
    private TextView saveSchedule;
    private RelativeLayout weeklyContainer;
    private RelativeLayout musicContainer;
    private RelativeLayout repeatContainer;
    private RelativeLayout nameLayout;
    /**
     * Marker token, the middle word of a three-token time such as "08:30 PM dd/MM/yyyy", taken
     * from the displayed time; it is empty when the time has only two tokens. Being static, it is
     * shared by every instance and is reset in init. getTimeNote swaps it into the note text, and
     * timeLayout sends it to the date-time dialog.
     */
    public static String ampmValue = "";
    private RelativeLayout timeLayout;
    private TextView noteTextView;
    private TextView noteStopTimeTextView;
    private TextView noteMusicSourceTextView;
    private ScrollView scrollView;
    private LinearLayout musicLayout;
    private RelativeLayout shuffleLayout;
    private RelativeLayout stopAfterLayout;
    private RelativeLayout playToEndLayout;
    private String musicName;
    /**
     * Repeat rule, one of "once", "daily", "weekly", "monthly" or "yearly". It doubles as the
     * language key for the repeat label and maps to codes 0 to 4 on load and on save.
     */
    private String recurrent;
    private ScheduleItem scheduleItem;
    private TextView nameTitle;
    private TextView nameValue;
    private TextView timeTitle;
    private TextView timeValue;
    private TextView repeatTitle;
    private TextView repeatValue;
    private TextView musicTitle;
    private TextView musicValue;
    private TextView shuffleTitle;
    private TextView volumeTitle;
    private TextView volumeValueText;
    private SeekBar volumeSeekBar;
    private TextView stopSetupTitle;
    private TextView stopAfterTitle;
    private TextView stopAfterValue;
    private TextView playToEndTitle;
    private SwitchButton stopSetupSwitch;
    private SwitchButton playToEndSwitch;
    private SwitchButton shuffleSwitch;
    /**
     * True when the screen adds a new schedule; false makes init and setAction read every field
     * from scheduleItem, which must then be set.
     */
    private boolean isCreate;
    private boolean isCreateFromSheet;
    /**
     * Mirrors shuffleSwitch through its listener; saved as 1 when on and 2 when off.
     */
    private boolean isShuffleOn;
    /**
     * Mirrors stopSetupSwitch; when false, save sends no stop time (null and -1) and the notes
     * describe playing to the end.
     */
    private boolean isStopSetup;
    /**
     * Mirrors playToEndSwitch and chooses between the two stop-time note texts.
     */
    private boolean isStopAfter;
    private boolean isStopTimeEnable;
    /**
     * True once a song or playlist path is known; save refuses to send a request while it is
     * false.
     */
    private boolean isMusicName;
    /**
     * Active tab of the music picker, true for songs and false for playlists; the tab handlers use
     * it to skip reloading the tab already shown.
     */
    private boolean isSongMusic;
    private RelativeLayout loadingBackground;
    private ImageView loading;
    /**
     * Comma-separated weekday names rebuilt by loadDailyDetail; for example, days [1, 3] give the
     * monday_v2 and wednesday_v2 language values joined by ", ".
     */
    private StringBuilder dailyDetailValue;
    private boolean isChanged;
    /**
     * Start date and time of the schedule; both dialog paths write into it, and getTimeNote
     * formats it for the note.
     */
    private Calendar scheduleTime;
    /**
     * Weekdays numbered 0 for Sunday to 6 for Saturday, which is Calendar.DAY_OF_WEEK minus one
     * because Calendar.SUNDAY is 1. loadDailyDetail replaces this reference with the list from
     * recurrentScheduleView.
     */
    private ArrayList<Integer> dayOfWeek;
    /**
     * Formatted start time for the note; updateNote splits it on commas and reads parts 0 and 2.
     */
    private String startTimeText;
    private RecurrentScheduleView recurrentScheduleView;
    private WeekDetailView weekDetailView;
    private ScheduleMusicView scheduleMusicView;
    private LinearLayout tabMusicLayout;
    private Animation enterRight;
    private Animation exitRight;
    private Animation enterLeft;
    private Animation exitLeft;
    /**
     * Stop-after duration in minutes; 75 is shown as "1 hour 15 minute" and sent as "01:15".
     */
    private int stopTime;
    /**
     * Volume percentage from 0 to 100, kept on multiples of ten by the seek bar listener.
     */
    private int volumeValue;
    private ArrayList<SongItem> songItems;
    private ImageView backButton;

    /**
     * Creates the fragment with an empty argument bundle. Nothing is read from the arguments, so
     * the mode and data are passed through the setters before the fragment's view is created.
     */
    public static NewScheduleEditFragment newInstance() {
        Bundle args = new Bundle();
        NewScheduleEditFragment fragment = new NewScheduleEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the form in init before setAction attaches listeners. State set in init therefore
     * does not fire the switch listeners, while the setChecked calls at the end of setAction do.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_schedule, container, false);
        init(view);
        setAction();
        return view;
    }

    /**
     * Stores a stop duration in minutes and shows it as hours and minutes, leaving out the zero
     * part, except that 0 shows "0 minute". For example, 75 gives hours 1 and minutes 15, shown as
     * "1 hour 15 minute" in the language's words; 120 gives "2 hour" and 45 gives "45 minute".
     * Only the stop-time note is refreshed here; the handler that calls this method redraws the
     * main note afterwards.
     */
    public void setTimeStop(int time) {
        stopTime = time;
        int hours = time / 60;
        int minutes = time % 60;
        String stopTimeText;
        if (hours > 0) {
            if (minutes > 0) {
                stopTimeText = String.format(Locale.US, "%d %s %d %s", hours, ApplicationService.languageManager.getValue("hour"), minutes, ApplicationService.languageManager.getValue("minute"));
            } else {
                stopTimeText = String.format(Locale.US, "%d %s", hours, ApplicationService.languageManager.getValue("hour"));
            }
        } else {
            stopTimeText = String.format(Locale.US, "%d %s", minutes, ApplicationService.languageManager.getValue("minute"));
        }

        stopAfterValue.setText(stopTimeText);
        updateNoteStopTime();
    }

    public void setCreate(boolean isCreate) {
        this.isCreate = isCreate;
    }

    public void setCreateFromSheet(boolean isCreateFromSheet) {
        this.isCreateFromSheet = isCreateFromSheet;
    }

    /**
     * Needed when isCreate is false: init and setAction read its name, time, repeat, day, music,
     * shuffle, volume and stop values directly.
     */
    public void setScheduleItem(ScheduleItem scheduleItem) {
        this.scheduleItem = scheduleItem;
    }

    /**
     * Read only when isCreate and isCreateFromSheet are both true; it becomes the path preselected
     * in the music view.
     */
    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    /**
     * Handles the two dialogs this fragment starts. Request 536 carries the new name in
     * SCHEDULE_NAME, and 537 carries year, month, day, hour, minute and am_pm. A result other than
     * RESULT_OK leaves the form unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 536) {
            if (resultCode == Activity.RESULT_OK) {
                String scheduleName = data.getStringExtra("SCHEDULE_NAME");
                nameValue.setText(scheduleName);
            }
        } else if (requestCode == 537) {
            if (resultCode == Activity.RESULT_OK) {
                // Sets the fields on a copy and then copies the instant back, so seconds and
                // milliseconds keep the values scheduleTime already had. The month extra is
                // zero-based, as it was sent from Calendar.MONTH.
                Calendar newCalendar = (Calendar) scheduleTime.clone();
                newCalendar.set(data.getIntExtra("year", 0),
                        data.getIntExtra("month", 0),
                        data.getIntExtra("day", 0),
                        data.getIntExtra("hour", 0),
                        data.getIntExtra("minute", 0));
                String ampmText = data.getStringExtra("am_pm");
                scheduleTime.setTime(newCalendar.getTime());

                // For rules other than weekly, the single weekday follows the chosen date: a
                // Wednesday has Calendar value 4 and is stored as 3. The weekly rule keeps the
                // days the user picked.
                if (!recurrent.equals("weekly")) {
                    dayOfWeek.clear();
                    dayOfWeek.add(scheduleTime.get(Calendar.DAY_OF_WEEK) - 1);
                    weekDetailView.setDayOfWeek(dayOfWeek);
                    weekDetailView.loadDayOfWeek();
                }

                String formatTime;

                // Picks the 24-hour or 12-hour display pattern from language values;
                // convertTimeText then puts the dialog's marker into the middle token.
                formatTime = ApplicationService.is24h() ? ApplicationService.languageManager.getValue("datetime_format_music_24") : ApplicationService.languageManager.getValue("datetime_format_music");
                String timeText = DatetimeConvert.getDatetime(scheduleTime, formatTime, ampmText);

                convertTimeText(timeText, ampmText);
                timeValue.setText(convertTimeText(timeText, ampmText));
            }
        }
    }

    /**
     * Replaces the middle token of a three-token time with the given marker; for example, "08:30
     * AM dd/MM/yyyy" with "PM" becomes "08:30 PM dd/MM/yyyy". Text that does not split into
     * exactly three space-separated tokens, such as a 24-hour "20:30 dd/MM/yyyy", comes back
     * unchanged.
     */
    private String convertTimeText(String text, String ampm) {
        String[] time = text.split(" ");
        Log.e("ScheduleEditFragment", "AAAAAAAAAAAAA: " + text);
        if (time.length == 3) return time[0] + " " + ampm + " " + time[2];
        return text;
    }

    /**
     * Slides the weekday panel in from the right while the repeat panel leaves to the left. The
     * back button's first branch reverses this when the repeat, form and music panels are all
     * gone.
     */
    public void showWeekLyDetail() {
        weeklyContainer.startAnimation(enterRight);
        weeklyContainer.setVisibility(View.VISIBLE);
        repeatContainer.startAnimation(exitLeft);
        repeatContainer.setVisibility(View.GONE);
        title.setText(ApplicationService.languageManager.getValue("select_day"));
    }

    /**
     * Binds views, sets translated texts and fonts, and loads the slide animations. It then fills
     * the form with defaults for a new schedule or with values from scheduleItem, and finally
     * registers the shared handler.
     */
    private void init(View view) {
        noteTextView = view.findViewById(R.id.noteTextView);
        noteStopTimeTextView = view.findViewById(R.id.noteStopTimeTextView);
        noteMusicSourceTextView = view.findViewById(R.id.noteMusicSourceTextView);
        scrollView = view.findViewById(R.id.scrollView);
        cancel = view.findViewById(R.id.cancel);
        title = view.findViewById(R.id.title);
        saveSchedule = view.findViewById(R.id.saveSchedule);
        nameLayout = view.findViewById(R.id.nameLayout);
        nameTitle = view.findViewById(R.id.nameTitle);
        nameValue = view.findViewById(R.id.nameValue);
        timeLayout = view.findViewById(R.id.timeLayout);
        timeTitle = view.findViewById(R.id.timeTitle);
        timeValue = view.findViewById(R.id.timeValue);
        repeatLayout = view.findViewById(R.id.repeatLayout);
        repeatTitle = view.findViewById(R.id.repeatTitle);
        repeatValue = view.findViewById(R.id.repeatValue);
        musicLayout = view.findViewById(R.id.musicLayout);
        musicTitle = view.findViewById(R.id.musicTitle);
        musicValue = view.findViewById(R.id.musicValue);
        musicValue.setSelected(true);
        shuffleLayout = view.findViewById(R.id.shuffleLayout);
        shuffleTitle = view.findViewById(R.id.shuffleTitle);
        shuffleSwitch = view.findViewById(R.id.shuffleSwitch);
        volumeTitle = view.findViewById(R.id.volumeTitle);
        volumeSeekBar = view.findViewById(R.id.volumeSeekBar);
        volumeValueText = view.findViewById(R.id.volumeValue);
        stopSetupTitle = view.findViewById(R.id.stopSetupTitle);
        stopSetupSwitch = view.findViewById(R.id.stopSetupSwitch);
        stopAfterLayout = view.findViewById(R.id.stopAfterLayout);
        stopAfterTitle = view.findViewById(R.id.stopAfterTitle);
        stopAfterValue = view.findViewById(R.id.stopAfterValue);
        playToEndLayout = view.findViewById(R.id.playToEndLayout);
        playToEndTitle = view.findViewById(R.id.playToEndTitle);
        playToEndSwitch = view.findViewById(R.id.playToEndSwitch);
        repeatContainer = view.findViewById(R.id.repeatContainer);
        weeklyContainer = view.findViewById(R.id.weeklyContainer);
        musicContainer = view.findViewById(R.id.musicContainer);
        backButton = view.findViewById(R.id.backButton);
        tabMusicLayout = view.findViewById(R.id.tabMusicLayout);
        song = view.findViewById(R.id.song);
        playlist = view.findViewById(R.id.playlist);
        loading = view.findViewById(R.id.loading);
        loadingBackground = view.findViewById(R.id.loadingBackground);
        // The loading overlay stays hidden until save starts its animation.
        loadingBackground.setVisibility(View.GONE);

        cancel.setText(ApplicationService.languageManager.getValue("cancel"));
        title.setText(ApplicationService.languageManager.getValue("add_schedule"));
        saveSchedule.setText(ApplicationService.languageManager.getValue("save"));
        nameTitle.setText(ApplicationService.languageManager.getValue("name"));
        nameValue.setText(ApplicationService.languageManager.getValue("no_name"));
        timeTitle.setText(ApplicationService.languageManager.getValue("time"));
        // Shows the current time in the service's display format. A three-token form such as
        // "08:30 PM dd/MM/yyyy" yields its marker for ampmValue, while a two-token 24-hour form
        // leaves ampmValue empty.
        timeValue.setText(ApplicationService.getCurrentTimeStamp());
        String[] time = ApplicationService.getCurrentTimeStamp().split(" ");
        ampmValue = "";
        if (time.length == 3) ampmValue = time[1];
        dailyDetailValue = new StringBuilder();
        repeatTitle.setText(ApplicationService.languageManager.getValue("repeat"));
        musicTitle.setText(ApplicationService.languageManager.getValue("music_source"));
        shuffleTitle.setText(ApplicationService.languageManager.getValue("shuffle"));
        volumeTitle.setText(ApplicationService.languageManager.getValue("music_schedule_volume"));
        stopSetupTitle.setText(ApplicationService.languageManager.getValue("stop_play_time_setup"));
        stopAfterTitle.setText(ApplicationService.languageManager.getValue("stop_play_after"));
        playToEndTitle.setText(ApplicationService.languageManager.getValue("playing_to_end"));
        song.setText(ApplicationService.languageManager.getValue("all_song"));
        playlist.setText(ApplicationService.languageManager.getValue("playlist"));
        noteMusicSourceTextView.setText(ApplicationService.languageManager.getValue("shuffle_mode_note"));

        title.setTypeface(FontManager.textMediumFont);
        cancel.setTypeface(FontManager.textRegularFont);
        saveSchedule.setTypeface(FontManager.textMediumFont);
        nameTitle.setTypeface(FontManager.textRegularFont);
        timeTitle.setTypeface(FontManager.textRegularFont);
        timeValue.setTypeface(FontManager.textRegularFont);
        repeatTitle.setTypeface(FontManager.textRegularFont);
        repeatValue.setTypeface(FontManager.textRegularFont);
        musicTitle.setTypeface(FontManager.textRegularFont);
        shuffleTitle.setTypeface(FontManager.textRegularFont);
        stopSetupTitle.setTypeface(FontManager.textRegularFont);
        stopAfterTitle.setTypeface(FontManager.textRegularFont);
        playToEndTitle.setTypeface(FontManager.textRegularFont);

        enterRight = AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_right);
        exitRight = AnimationUtils.loadAnimation(getContext(), R.anim.exit_to_right);
        enterLeft = AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_left);
        exitLeft = AnimationUtils.loadAnimation(getContext(), R.anim.exit_to_left);

        // The song list is read once here; for a new schedule not opened from the sheet, its first
        // item becomes the default music.
        songItems = SongManager.getSongManager().getSongItems();

        // Starts at the current moment; the edit branch overwrites it from the stored time.
        scheduleTime = Calendar.getInstance();
        dayOfWeek = new ArrayList<>();
        // Range 0 to 100, matching the saved percentage; the listener rounds values down to tens.
        volumeSeekBar.setMax(100);
        volumeSeekBar.incrementProgressBy(10);
        if (isCreate) {
            // New schedules default to a one-time repeat on today's weekday, volume 50, a
            // 15-minute stop time, and shuffle turned off and made unclickable.
            dayOfWeek.add(scheduleTime.get(Calendar.DAY_OF_WEEK) - 1);
            recurrent = "once";
            weekDetailView = new WeekDetailView(getContext(), dayOfWeek);
            recurrentScheduleView = new RecurrentScheduleView(getContext(), recurrent, dayOfWeek);
            scheduleMusicView = new ScheduleMusicView(getContext());
            // Cleared before the picker view is added, so the music panel holds only this
            // instance's view.
            musicContainer.removeAllViews();

            repeatContainer.addView(recurrentScheduleView.getView());
            weeklyContainer.addView(weekDetailView.getView());
            musicContainer.addView(scheduleMusicView.getView());

            repeatValue.setText(ApplicationService.languageManager.getValue(recurrent));
            isShuffleOn = false;
            volumeValue = 50;
            volumeSeekBar.setProgress(volumeValue);

            shuffleSwitch.setChecked(false);
            shuffleSwitch.setClickable(false);
            shuffleTitle.setAlpha(0.5f);
            stopTime = 15;

            String stopTimeText = String.format(Locale.US, "%d %s", stopTime, ApplicationService.languageManager.getValue("minute"));
            stopAfterValue.setText(stopTimeText);
            if (!isCreateFromSheet) {
                // Preselects the first song as "folder/song". With an empty song list nothing is
                // selected, isMusicName stays false, and save shows a toast instead of sending.
                if (songItems.size() > 0) {
                    isMusicName = true;
                    String musicName = songItems.get(0).getFolderName() + "/" + songItems.get(0).getSongName();
                    scheduleMusicView.setMusicName(musicName);
                    musicValue.setText(scheduleMusicView.getSong().replace(".mp3", ""));
                } else {
                    isMusicName = false;
                    musicValue.setText(ApplicationService.languageManager.getValue("music_not_found"));
                }
            } else {
                isMusicName = true;
                scheduleMusicView.setMusicName(musicName);
                musicValue.setText(scheduleMusicView.getSong().replace(".mp3", ""));

                // With a path given from the sheet, a song keeps shuffle off and unclickable,
                // while a playlist starts with shuffle on and clickable.
                if (scheduleMusicView.isSong()) {
                    shuffleSwitch.setChecked(false);
                    shuffleSwitch.setClickable(false);
                    shuffleTitle.setAlpha(0.5f);
                } else {
                    shuffleSwitch.setChecked(true);
                    // the switch's listener is not set yet
                    isShuffleOn = true;
                    shuffleSwitch.setClickable(true);
                    shuffleTitle.setAlpha(1f);
                }
            }
        } else {
            // Edit mode seeds today's weekday; the stored days replace it only for the weekly
            // rule.
            dayOfWeek.add(scheduleTime.get(Calendar.DAY_OF_WEEK) - 1);
            title.setText(ApplicationService.languageManager.getValue("edit_schedule"));
            nameValue.setText(scheduleItem.getScheduleName());
            // The stored time is "HH:mm dd/MM/yyyy", the pattern setCalendarTime parses, so token
            // 0 is the time and token 1 the date. The time is converted for the 12/24-hour setting
            // and the date is appended again. When the result has three tokens, its middle token
            // becomes ampmValue.
            String scheduleTimeStamp = scheduleItem.getTimeSchedule();
            String[] time2 = scheduleTimeStamp.split(" ");
            scheduleTimeStamp = time2[0];
            String ampmScheduleText = time2[1];
            scheduleTimeStamp = ApplicationService.convertTimeWithIs24h(scheduleTimeStamp);
            scheduleTimeStamp = scheduleTimeStamp + " " + ampmScheduleText;
            timeValue.setText(scheduleTimeStamp);
            time2 = scheduleTimeStamp.split(" ");
            ampmValue = "";
            if (time2.length == 3) ampmValue = time2[1];
            setCalendarTime(scheduleItem.getTimeSchedule());

            // Codes 0 to 3 map to once, daily, weekly and monthly, and any other value maps to
            // yearly. Save uses the reverse mapping, with 4 for yearly.
            if (scheduleItem.getRecurrent() == 0) {
                recurrent = "once";
            } else if (scheduleItem.getRecurrent() == 1) {
                recurrent = "daily";
            } else if (scheduleItem.getRecurrent() == 2) {
                recurrent = "weekly";
                dayOfWeek.clear();
                // Stored weekly days are "|"-separated numbers, so "1|3|5" becomes [1, 3, 5]; a
                // non-numeric part throws NumberFormatException.
                String[] day = scheduleItem.getDay().split("\\|");
                for (String s : day) {
                    dayOfWeek.add(Integer.valueOf(s));
                }
            } else if (scheduleItem.getRecurrent() == 3) {
                recurrent = "monthly";
            } else {
                recurrent = "yearly";
            }

            // The displayed name drops the ".mp3" suffix; the full path is given to
            // scheduleMusicView below.
            isMusicName = true;
            String musicName = scheduleItem.getNamePlay();
            musicValue.setText(musicName.replace(".mp3", ""));

            // Shuffle code 1 means on; any other code means off.
            if (scheduleItem.getShuffle() == 1) {
                shuffleSwitch.setChecked(true);
                isShuffleOn = true;

            } else {
                shuffleSwitch.setChecked(false);
                isShuffleOn = false;
            }

            // The stored volume goes onto the seek bar before its listener exists, so the
            // percentage text is written here directly.
            volumeValue = scheduleItem.getVolume();
            volumeValueText.setText(String.format(Locale.US, "%d%%", volumeValue));
            volumeSeekBar.setProgress(volumeValue);
            // The panels are built after dayOfWeek and recurrent are settled for this mode,
            // because both are passed to their constructors.
            weekDetailView = new WeekDetailView(getContext(), dayOfWeek);
            recurrentScheduleView = new RecurrentScheduleView(getContext(), recurrent, dayOfWeek);
            scheduleMusicView = new ScheduleMusicView(getContext());
            musicContainer.removeAllViews();

            repeatContainer.addView(recurrentScheduleView.getView());
            weeklyContainer.addView(weekDetailView.getView());
            musicContainer.addView(scheduleMusicView.getView());
            // Gives the picker the stored music name; isSong then decides whether the shuffle
            // switch can be used, and a song forces it off.
            scheduleMusicView.setMusicName(scheduleItem.getMusicName());

            if (scheduleMusicView.isSong()) {
                shuffleSwitch.setChecked(false);
                shuffleSwitch.setClickable(false);
                shuffleTitle.setAlpha(0.5f);
            } else {
                shuffleSwitch.setChecked(isShuffleOn);
                shuffleSwitch.setClickable(true);
                shuffleTitle.setAlpha(1f);
            }
        }
        // For the weekly rule with fewer than seven days, the label lists the day names followed
        // by the lower-cased weekly text. All seven days read as daily, and the other rules show
        // their own text.
        if (recurrent.equals("weekly")) {
            if (dayOfWeek.size() < 7) {
                loadDailyDetail();
                repeatValue.setText(dailyDetailValue.toString() + " " + ApplicationService.languageManager.getValue(recurrent).toLowerCase());
            } else {
                repeatValue.setText(ApplicationService.languageManager.getValue("daily"));
            }
        } else {
            repeatValue.setText(ApplicationService.languageManager.getValue(recurrent));
        }

        // Builds startTimeText before any note is drawn, because updateNote splits it.
        getTimeNote();
        // Registered on the application service so other screens can feed this form. Message what
        // 1 carries a stop time in minutes, SET_SCHEDULE_NAME carries a name, and
        // SET_SCHEDULE_TIME carries an Intent with the same extras as the 537 result. The
        // no-argument Handler binds to the calling thread's Looper, here the thread running
        // onCreateView. Every message, recognised or not, ends with updateNote.
        ApplicationService.musicScheduleEditHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    int timeStop = (int) msg.obj;
                    setTimeStop(timeStop);
                } else if (msg.what == Constant.SET_SCHEDULE_NAME) {
                    Log.e("AAAAAAAAAAAAA", "ApplicationService.musicScheduleEditHandler");
                    String scheduleName = (String) msg.obj;
                    nameValue.setText(scheduleName);
                } else if (msg.what == Constant.SET_SCHEDULE_TIME) {
                    // Same date-time update as the 537 result in onActivityResult, followed by
                    // getTimeNote so the note uses the new start.
                    Intent data = (Intent) msg.obj;
                    Calendar newCalendar = (Calendar) scheduleTime.clone();
                    newCalendar.set(data.getIntExtra("year", 0),
                            data.getIntExtra("month", 0),
                            data.getIntExtra("day", 0),
                            data.getIntExtra("hour", 0),
                            data.getIntExtra("minute", 0));

                    String ampmText = data.getStringExtra("am_pm");
                    scheduleTime.setTime(newCalendar.getTime());

                    if (!recurrent.equals("weekly")) {
                        dayOfWeek.clear();
                        dayOfWeek.add(scheduleTime.get(Calendar.DAY_OF_WEEK) - 1);
                        weekDetailView.setDayOfWeek(dayOfWeek);
                        weekDetailView.loadDayOfWeek();
                    }

                    String formatTime;

                    formatTime = ApplicationService.is24h() ? ApplicationService.languageManager.getValue("datetime_format_music_24") : ApplicationService.languageManager.getValue("datetime_format_music");
                    String timeText = DatetimeConvert.getDatetime(scheduleTime, formatTime, ampmText);

                    convertTimeText(timeText, ampmText);
                    timeValue.setText(convertTimeText(timeText, ampmText));
                    getTimeNote();
                }
                updateNote();
            }
        };
    }

    /**
     * Turns the displayed time into the 24-hour form sent to the server. With three
     * space-separated tokens the middle one is a marker: "CH" or "PM" gives hours 12 to 23, and any
     * other marker is dropped and gives hours 00 to 11. For example, "08:30 CH dd/MM/yyyy" becomes
     * "20:30 dd/MM/yyyy", "12:30 PM" becomes "12:30", and "12:30 SA dd/MM/yyyy" becomes "00:30
     * dd/MM/yyyy". Text with two tokens is returned unchanged.
     */
    private String convertTime(String timeText) {
        String[] content = timeText.split(" ");
        // Integer.parseInt throws NumberFormatException if the text before the first colon is not
        // a number.
        String[] time = content[0].split(":");
        int hours = Integer.parseInt(time[0]);
        if (content.length == 3) {
            if (content[1].equals("CH") || content[1].equals("PM")) {
                hours = hours % 12 + 12;
                timeText = hours + ":" + time[1] + " " + content[2];
            } else {
                timeText = String.format(Locale.US, "%02d", hours % 12) + ":" + time[1] + " " + content[2];
            }
        }

        return timeText;
    }

    /**
     * Formats scheduleTime with the language's datetime_format and adapts it to the 12/24-hour
     * setting. It then replaces the first marker kind found, checked in the order SA, AM, CH, PM,
     * with ampmValue, so the note shows the same marker as the time row. With an empty ampmValue
     * the text keeps its own marker.
     */
    private void getTimeNote() {
        String formatValue = ApplicationService.languageManager.getValue("datetime_format");
        startTimeText = DatetimeConvert.getDatetime(scheduleTime, formatValue, "");

        startTimeText = ApplicationService.convertTimeDeviceScheduleWithIs24h(startTimeText);
        if (!ampmValue.equals("")) {
            if (startTimeText.contains("SA")) {
                startTimeText = startTimeText.replace("SA", ampmValue);
            } else if (startTimeText.contains("AM")) {
                startTimeText = startTimeText.replace("AM", ampmValue);
            } else if (startTimeText.contains("CH")) {
                startTimeText = startTimeText.replace("CH", ampmValue);
            } else if (startTimeText.contains("PM")) {
                startTimeText = startTimeText.replace("PM", ampmValue);
            }
        }
    }

    /**
     * Attaches every listener and then applies the initial stop-time state. The state comes last
     * so that setChecked on the stop switches runs their listeners, which keeps isStopSetup,
     * isStopAfter and the notes in step.
     */
    private void setAction() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationService.vibrateSoundService.vibrate();
                backFragment();
            }
        });

        saveSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the request only when music is selected; otherwise it shows a toast and
                // the screen stays open.
                if (isMusicName) {
                    String name = nameValue.getText().toString();
                    String path = scheduleMusicView.getMusicName();
                    String time = timeValue.getText().toString();
                    // The displayed time passes through the service's conversion, and convertTime
                    // then turns a three-token result into the 24-hour form described on that
                    // method.
                    time = ApplicationService.convertTimeFromIs24hToTimeValue(time);
                    int shuffle = isShuffleOn ? 1 : 2;
                    int volume = volumeValue;
                    // Type 0 marks a path containing ".mp3", a single song, and 1 marks anything
                    // else, a playlist; updateNote and the music tab use the same test.
                    int type = path.contains(".mp3") ? 0 : 1;
                    // Starts at 4 so "yearly", which has no case, keeps code 4.
                    int recurrentInt = 4;
                    String day = null;
                    switch (recurrent) {
                        case "once":
                            recurrentInt = 0;
                            break;
                        case "daily":
                            recurrentInt = 1;
                            break;
                        case "weekly":
                            recurrentInt = 2;
                            break;
                        case "monthly":
                            recurrentInt = 3;
                            break;
                    }
                    // Weekly days come from weekDetailView and are joined with "|", so [1, 3, 5]
                    // gives "1|3|5", the format init parses when editing. An empty list gives an
                    // empty string, and for other rules day stays null.
                    if (recurrentInt == 2) {
                        StringBuilder dayStr = new StringBuilder();
                        dayOfWeek.clear();
                        dayOfWeek.addAll(weekDetailView.getDayOfWeek());
                        for (int i = 0; i < dayOfWeek.size(); i++) {
                            if (i == dayOfWeek.size() - 1) {
                                dayStr.append(dayOfWeek.get(i));
                            } else {
                                dayStr.append(dayOfWeek.get(i));
                                dayStr.append("|");
                            }
                        }
                        day = dayStr.toString();
                    }
                    int hours;
                    int minute;
                    String timeStop = null;
                    int stop = -1;
                    // With stop setup on, stopTime is sent as "HH:mm" (75 minutes gives "01:15"),
                    // and stop is 0 when play-to-end is checked and 1 otherwise. With it off,
                    // timeStop stays null and stop stays -1.
                    if (isStopSetup) {
                        hours = stopTime / 60;
                        minute = stopTime % 60;
                        timeStop = String.format("%02d:%02d", hours, minute);
                        stop = playToEndSwitch.isChecked() ? 0 : 1;
                    }

                    ApplicationService.vibrateSoundService.vibrate();

                    // Create and edit send the same values; edit also passes the stored schedule
                    // id.
                    if (isCreate) {
                        //set schedule
                        RequestManager.getRequestManager().setSchedule(path, name, convertTime(time), recurrentInt, type, shuffle, volume, day, timeStop, stop);
                    } else {
                        //edit schedule
                        RequestManager.getRequestManager().editSchedule(scheduleItem.getScheduleId(), path, name, convertTime(time), recurrentInt, type, shuffle, volume, day, timeStop, stop);
                    }

                    // Starts the loading animation, then closes the screen one second later
                    // through a handler on the current thread. The close is timed and is not tied
                    // to any reply from the request.
                    loadingBackground.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) loading.getDrawable()).start();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backFragment();
                        }
                    }, 1000L);
                } else {
                    MusicV2Main.showToast("No song or playlist");
                }
            }
        });

        // Opens the name dialog with the current name; its result returns through onActivityResult
        // with code 536.
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ScheduleNameDialog.class);
                intent.putExtra("SCHEDULE_NAME", nameValue.getText().toString());
                startActivityForResult(intent, 536);
            }
        });

        // When off, dims the stop-after and play-to-end rows to half opacity and blocks clicks on
        // them; when on, restores them. Both notes are then rebuilt, because the main note appends
        // the stop text only while this switch is checked.
        stopSetupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isStopSetup = isChecked;
                if (isChecked) {
                    stopAfterLayout.setAlpha(1);
                    stopAfterLayout.setClickable(true);
                    playToEndLayout.setAlpha(1);
                    playToEndLayout.setClickable(true);
                    playToEndSwitch.setClickable(true);
                } else {
                    stopAfterLayout.setAlpha(0.5f);
                    stopAfterLayout.setClickable(false);
                    playToEndLayout.setAlpha(0.5f);
                    playToEndLayout.setClickable(false);
                    playToEndSwitch.setClickable(false);
                }

                updateNote();
                updateNoteStopTime();
            }
        });

        playToEndSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isStopAfter = isChecked;
                updateNoteStopTime();
            }
        });

        // Keeps isShuffleOn in step with the switch; setChecked calls made after setAction, such
        // as in the back handler, reach it too.
        shuffleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isShuffleOn = isChecked;
            }
        });

        // Asks the app handler to show the stop-time picker with the current minutes;
        // handleMessage's what 1 branch accepts a minute count in the same unit.
        stopAfterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = Constant.SHOW_STOP_TIME;
                msg.obj = stopTime;
                ApplicationService.appHandler.sendMessage(msg);
            }
        });

        // Snaps progress down to a multiple of ten by integer division (47 becomes 40, 100 stays
        // 100) and shows it as a percentage.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progress = progress / 10 * 10;
                volumeValue = progress;
                volumeValueText.setText(String.format(Locale.US, "%d%%", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // On release, the thumb moves to the snapped value so the bar matches the saved
            // volume.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                volumeSeekBar.setProgress(volumeValue);
            }
        });

        // Sends the current date and time to the dialog. Month is Calendar's zero-based value,
        // which the result handlers pass straight back to Calendar.set. The type extra is the same
        // constant the handler's SET_SCHEDULE_TIME branch tests.
        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SetDateTimeAlarmDialog.class);
                intent.putExtra("year", scheduleTime.get(Calendar.YEAR));
                intent.putExtra("month", scheduleTime.get(Calendar.MONTH));
                intent.putExtra("day", scheduleTime.get(Calendar.DATE));
                intent.putExtra("hour", scheduleTime.get(Calendar.HOUR_OF_DAY));
                intent.putExtra("minute", scheduleTime.get(Calendar.MINUTE));
                intent.putExtra("am_pm", ampmValue);
                intent.putExtra("type", Constant.SET_SCHEDULE_TIME);
                startActivityForResult(intent, 537);
            }
        });

        // Steps back one level, choosing the branch from which panels are hidden: weekday panel to
        // repeat list, repeat list to form, or music picker to form. Each test requires three of
        // the four panels to be gone, so the branch matches the one panel still visible.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Weekday panel showing: the picked days go to the repeat view so it rebuilds its
                // summary, then the repeat list slides back in.
                if (repeatContainer.getVisibility() == View.GONE && scrollView.getVisibility() == View.GONE && musicContainer.getVisibility() == View.GONE) {
                    weeklyContainer.startAnimation(exitRight);
                    weeklyContainer.setVisibility(View.GONE);
                    repeatContainer.startAnimation(enterLeft);
                    repeatContainer.setVisibility(View.VISIBLE);
                    title.setText(ApplicationService.languageManager.getValue("schedule_repeat"));
                    recurrentScheduleView.setDayOfWeek(weekDetailView.getDayOfWeek());
                    recurrentScheduleView.loadDailyDetail();
                } else if (weeklyContainer.getVisibility() == View.GONE && scrollView.getVisibility() == View.GONE && musicContainer.getVisibility() == View.GONE) {
                    repeatContainer.startAnimation(exitRight);
                    repeatContainer.setVisibility(View.GONE);
                    scrollView.startAnimation(enterLeft);
                    scrollView.setVisibility(View.VISIBLE);
                    if (!recurrent.equals(recurrentScheduleView.getRecurrent())) {
                        isChanged = true;
                        recurrent = recurrentScheduleView.getRecurrent();
                    }
                    if (isCreate) {
                        title.setText(ApplicationService.languageManager.getValue("add_schedule"));
                    } else {
                        title.setText(ApplicationService.languageManager.getValue("edit_schedule"));
                    }
                    cancel.setVisibility(View.VISIBLE);
                    saveSchedule.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.GONE);
                } else if (weeklyContainer.getVisibility() == View.GONE && scrollView.getVisibility() == View.GONE && repeatContainer.getVisibility() == View.GONE) {
                    musicContainer.startAnimation(exitRight);
                    musicContainer.setVisibility(View.GONE);
                    scrollView.startAnimation(enterLeft);
                    scrollView.setVisibility(View.VISIBLE);
                    title.setVisibility(View.VISIBLE);
                    tabMusicLayout.setVisibility(View.GONE);
                    cancel.setVisibility(View.VISIBLE);
                    saveSchedule.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.GONE);
                    if (scheduleMusicView.getMusicName() != null) {
                        musicValue.setText(scheduleMusicView.getSong().replace(".mp3", ""));
                        isMusicName = true;
                        if (scheduleMusicView.isSong()) {
                            shuffleSwitch.setChecked(false);
                            shuffleSwitch.setClickable(false);
                            shuffleTitle.setAlpha(0.5f);
                        } else {
                            // A playlist turns shuffle on; the listener is attached by now, so
                            // isShuffleOn follows.
                            shuffleSwitch.setChecked(true);
                            shuffleSwitch.setClickable(true);
                            shuffleTitle.setAlpha(1f);
                        }
                        updateNoteStopTime();
                    }
                    if (isCreate) {
                        title.setText(ApplicationService.languageManager.getValue("add_schedule"));
                    } else {
                        title.setText(ApplicationService.languageManager.getValue("edit_schedule"));
                    }
                }
                // For the weekly rule, updateNote runs loadDailyDetail before the label below
                // reads dailyDetailValue. When no music is selected, updateNote returns early and
                // the label uses the last built day text.
                updateNote();
                if (recurrent.equals("weekly")) {
                    if (recurrentScheduleView.getDayOfWeek().size() < 7) {
                        repeatValue.setText(dailyDetailValue.toString() + " " + ApplicationService.languageManager.getValue(recurrent).toLowerCase());
                    } else {
                        repeatValue.setText(ApplicationService.languageManager.getValue("daily"));
                    }
                } else {
                    repeatValue.setText(ApplicationService.languageManager.getValue(recurrent));
                }
            }
        });

        // Slides the repeat list over the form and replaces cancel and save with the back button.
        repeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeatContainer.startAnimation(enterRight);
                repeatContainer.setVisibility(View.VISIBLE);
                scrollView.startAnimation(exitLeft);
                scrollView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.GONE);
                saveSchedule.setVisibility(View.GONE);
                title.setText(ApplicationService.languageManager.getValue("schedule_repeat"));
            }
        });

        // Opens the music picker on the tab that matches the current choice: songs when nothing is
        // chosen or the path contains ".mp3", playlists otherwise. The chosen tab is recorded in
        // isSongMusic.
        musicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                musicContainer.startAnimation(enterRight);
                musicContainer.setVisibility(View.VISIBLE);
                scrollView.startAnimation(exitLeft);
                scrollView.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                saveSchedule.setVisibility(View.GONE);
                title.setVisibility(View.GONE);
                tabMusicLayout.setVisibility(View.VISIBLE);
                if (!isMusicName) {
                    scheduleMusicView.loadSong();
                    song.setBackgroundResource(R.drawable.border_textview_left_selected);
                    song.setTextColor(getActivity().getResources().getColor(R.color.white));
                    playlist.setBackgroundResource(R.drawable.border_textview_right);
                    playlist.setTextColor(getActivity().getResources().getColor(R.color.blue_text_button));
                    isSongMusic = true;
                } else {
                    if (scheduleMusicView.getMusicName().contains(".mp3")) {
                        scheduleMusicView.loadSong();
                        song.setBackgroundResource(R.drawable.border_textview_left_selected);
                        song.setTextColor(getActivity().getResources().getColor(R.color.white));
                        playlist.setBackgroundResource(R.drawable.border_textview_right);
                        playlist.setTextColor(getActivity().getResources().getColor(R.color.blue_text_button));
                        isSongMusic = true;
                    } else {
                        scheduleMusicView.loadPlaylist();
                        song.setBackgroundResource(R.drawable.border_textview_left);
                        song.setTextColor(getActivity().getResources().getColor(R.color.blue_text_button));
                        playlist.setBackgroundResource(R.drawable.border_textview_right_selected);
                        playlist.setTextColor(getActivity().getResources().getColor(R.color.white));
                        isSongMusic = false;
                    }
                }
            }
        });

        // Switches to the songs tab only when the playlist tab is active, so repeated taps do not
        // reload the list.
        song.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSongMusic) {
                    scheduleMusicView.loadSong();
                    song.setBackgroundResource(R.drawable.border_textview_left_selected);
                    song.setTextColor(getActivity().getResources().getColor(R.color.white));
                    playlist.setBackgroundResource(R.drawable.border_textview_right);
                    playlist.setTextColor(getActivity().getResources().getColor(R.color.blue_text_button));
                    isSongMusic = true;
                }
            }
        });

        // Switches to the playlist tab only when the songs tab is active; the highlight styles are
        // swapped to match.
        playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSongMusic) {
                    scheduleMusicView.loadPlaylist();
                    playlist.setBackgroundResource(R.drawable.border_textview_right_selected);
                    playlist.setTextColor(getActivity().getResources().getColor(R.color.white));
                    song.setBackgroundResource(R.drawable.border_textview_left);
                    song.setTextColor(getActivity().getResources().getColor(R.color.blue_text_button));
                    isSongMusic = false;
                }
            }
        });

        // Sets the initial stop state. In edit mode, a stored timePlay of "100" keeps stop setup
        // off with a 15-minute default, and any other value is read as "HH:mm" by getMinute. New
        // schedules start with stop setup off.
        if (!isCreate) {
            if (scheduleItem.getTimePlay().equals("100")) {
                stopSetupSwitch.setChecked(false);
                isStopSetup = false;
                stopAfterLayout.setAlpha(0.5f);
                stopAfterLayout.setClickable(false);
                playToEndLayout.setAlpha(0.5f);
                playToEndLayout.setClickable(false);
                playToEndSwitch.setClickable(false);
                stopTime = 15;
                String stopTimeText = String.format(Locale.US, "%d %s", stopTime, ApplicationService.languageManager.getValue("minute"));
                stopAfterValue.setText(stopTimeText);
            } else {
                stopSetupSwitch.setChecked(true);
                isStopSetup = true;
                stopAfterLayout.setAlpha(1f);
                stopAfterLayout.setClickable(true);
                playToEndLayout.setAlpha(1f);
                playToEndLayout.setClickable(true);
                playToEndSwitch.setClickable(true);

                // Stop code 0 checks play-to-end, and the switch listener then sets isStopAfter.
                if (scheduleItem.getStop() == 0) {
                    playToEndSwitch.setChecked(true);
                } else {
                    playToEndSwitch.setChecked(false);
                }

                // The stored duration is formatted the same way as in setTimeStop; "01:15" gives
                // 75 minutes and "1 hour 15 minute".
                stopTime = getMinute();
                int hours = stopTime / 60;
                int minutes = stopTime % 60;
                String stopTimeText;
                if (hours > 0) {
                    if (minutes > 0) {
                        stopTimeText = String.format(Locale.US, "%d %s %d %s", hours, ApplicationService.languageManager.getValue("hour"), minutes, ApplicationService.languageManager.getValue("minute"));
                    } else {
                        stopTimeText = String.format(Locale.US, "%d %s", hours, ApplicationService.languageManager.getValue("hour"));
                    }
                } else {
                    stopTimeText = String.format(Locale.US, "%d %s", minutes, ApplicationService.languageManager.getValue("minute"));
                }

                stopAfterValue.setText(stopTimeText);
            }
        } else {
            // isStopSetup is set directly because the listener runs only when the checked state
            // changes.
            isStopSetup = false;
            stopSetupSwitch.setChecked(false);
            stopAfterLayout.setAlpha(0.5f);
            stopAfterLayout.setClickable(false);
            playToEndLayout.setAlpha(0.5f);
            playToEndLayout.setClickable(false);
            playToEndSwitch.setClickable(false);
        }

        // Draws both notes for the initial state once all values are in place.
        updateNote();
        updateNoteStopTime();
    }

    /**
     * Parses timePlay "HH:mm" into minutes, so "02:30" gives 150; text without a colon throws
     * ArrayIndexOutOfBoundsException.
     */
    private int getMinute() {
        String[] content = scheduleItem.getTimePlay().split(":");
        String hours = content[0];
        String minute = content[1];
        return Integer.valueOf(hours) * 60 + Integer.valueOf(minute);
    }

    /**
     * Formats the current time as "HH:mm dd/MM/yyyy" in the device's default locale.
     */
    private String getCurrentTimeStamp() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm dd/MM/yyyy");// HH:mm - will used for 24h format
        return dateFormat.format(new Date());
    }

    /**
     * Parses "HH:mm dd/MM/yyyy" in the English locale into scheduleTime. On ParseException the
     * stack trace is printed and scheduleTime keeps its current value.
     */
    private void setCalendarTime(String scheduleTimeStamp) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.ENGLISH);
            Date date = formatter.parse(scheduleTimeStamp);
            scheduleTime.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every NewScheduleEditFragment attached to the activity in one transaction, using the
     * top and bottom animations. After 300 ms it asks the app handler to hide the add-schedule
     * container.
     */
    private void backFragment() {
        List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_top, R.anim.exit_to_bottom);
        for (Fragment fragment : fragments) {
            if (fragment instanceof NewScheduleEditFragment) {
                ft.remove(fragment);
            }
        }
        ft.commit();
        ApplicationService.appHandler.sendEmptyMessageDelayed(Constant.HIDE_ADD_SCHEDULE, 300L);
    }

    /**
     * Builds the main summary: what plays, when it starts under the repeat rule and, while stop
     * setup is checked, when it stops. With no selection it shows no_song_selected in red and
     * returns before any split.
     */
    private void updateNote() {
        String musicName = scheduleMusicView.getMusicName();
        if (musicName == null) {
            noteTextView.setText(ApplicationService.languageManager.getValue("no_song_selected"));
            noteTextView.setTextColor(getContext().getResources().getColor(R.color.red));
            return;
        }
        noteTextView.setTextColor(getContext().getResources().getColor(R.color.text_gray_color));
        String song = "";
        // A song path is "folder/file.mp3", so part 1 without ".mp3" is the name; for a playlist
        // path, part 0 is used as the name.
        if (musicName.contains(".mp3")) {
            String[] path = musicName.split("/");
            String fileName = path[1].replace(".mp3", "");
            song = ApplicationService.languageManager.getValue("schedule_song") + " \"" + fileName + "\" ";
        } else {
            String[] path = musicName.split("/");
            String fileName = path[0];
            song = ApplicationService.languageManager.getValue("schedule_playlist") + " \"" + fileName + "\" ";
        }

        String note = song + ApplicationService.languageManager.getValue("will_play") + " ";
        // Reads parts 0 and 2 of startTimeText split on commas, and monthly also reads the second
        // space-separated word of part 2. The datetime_format language value must therefore
        // produce at least three comma-separated parts, or an ArrayIndexOutOfBoundsException
        // follows.
        String[] date = startTimeText.split(",");
        switch (recurrent) {
            case "once":
                note = note.concat(String.format(Locale.US, ApplicationService.languageManager.getValue("recurrent_once_title"), date[0] + " " + ApplicationService.languageManager.getValue("day") + date[2]));
                break;
            case "daily":
                note = note.concat(String.format(Locale.US, ApplicationService.languageManager.getValue("recurrent_day_title"), date[0]));
                break;
            case "weekly":
                // Refreshes dailyDetailValue and dayOfWeek from the repeat view, then uses the
                // listed days, or the daily wording when all seven are set.
                loadDailyDetail();
                if (recurrentScheduleView.getDayOfWeek().size() < 7) {
                    note = note.concat(String.format(Locale.US, ApplicationService.languageManager.getValue("recurrent_in_day_title"), date[0] + " " + dailyDetailValue.toString()));
                } else {
                    note = note.concat(String.format(Locale.US, ApplicationService.languageManager.getValue("recurrent_day_title"), date[0]));
                }
                break;
            case "monthly":
                note = note.concat(String.format(Locale.US, ApplicationService.languageManager.getValue("recurrent_month_title"), date[0] + " " + ApplicationService.languageManager.getValue("day") + " " + date[2].split(" ")[1]));
                break;

            default:
                note = note.concat(String.format(Locale.US, ApplicationService.languageManager.getValue("recurrent_year_title"), date[0] + " " + ApplicationService.languageManager.getValue("day") + date[2]));
        }

        // Every "." in the note so far becomes a space; then the stop_after text, filled with the
        // shown stop duration, is appended.
        if (stopSetupSwitch.isChecked()) {
            note = note.replace(".", " ");
            note = note.concat(String.format(Locale.US, ApplicationService.languageManager.getValue("stop_after"), stopAfterValue.getText().toString()));
        }

        noteTextView.setText(note);
    }

    private void updateNoteMusicSource(boolean isShuffleOn) {
    }

    /**
     * Builds the second note line. Without stop setup, it says the song or playlist plays to its
     * end, using the name without ".mp3", and it stays empty when no music is known. With stop
     * setup, it states the stop duration in the play_and_stop_after_finish or play_and_stop
     * wording, chosen by isStopAfter.
     */
    private void updateNoteStopTime() {
        String note = "";
        if (!isStopSetup) {
            if (scheduleMusicView.getSong() != null) {
                String song = String.format(Locale.US, "\"%s\"", scheduleMusicView.getSong().replace(".mp3", ""));
                if (scheduleMusicView.isSong()) {
                    note = String.format(Locale.US, ApplicationService.languageManager.getValue("play_the_end_of_song"), song);
                } else {
                    note = String.format(Locale.US, ApplicationService.languageManager.getValue("play_the_end_of_playlist"), song);
                }
            }
        } else {
            String time = String.format(Locale.US, "%s", stopAfterValue.getText());
            if (isStopAfter) {
                note = String.format(Locale.US, ApplicationService.languageManager.getValue("play_and_stop_after_finish"), time);
            } else {
                note = String.format(Locale.US, ApplicationService.languageManager.getValue("play_and_stop"), time);
            }
        }

        noteStopTimeTextView.setText(note);
    }

    /**
     * Rebuilds dailyDetailValue from the repeat view's day list and points dayOfWeek at that same
     * list. Numbers 0 to 6 map to Sunday to Saturday names joined by ", ", so [0, 6] gives
     * sunday_v2, ", ", saturday_v2. Any other number is overwritten with 1 in that list and shown
     * as Monday.
     */
    private void loadDailyDetail() {
        dailyDetailValue.setLength(0);
        dayOfWeek = recurrentScheduleView.getDayOfWeek();
        for (int i = 0; i < dayOfWeek.size(); i++) {
            switch (dayOfWeek.get(i)) {
                case 0:
                    dailyDetailValue.append(ApplicationService.languageManager.getValue("sunday_v2"));
                    break;
                case 1:
                    dailyDetailValue.append(ApplicationService.languageManager.getValue("monday_v2"));
                    break;
                case 2:
                    dailyDetailValue.append(ApplicationService.languageManager.getValue("tuesday_v2"));
                    break;
                case 3:
                    dailyDetailValue.append(ApplicationService.languageManager.getValue("wednesday_v2"));
                    break;
                case 4:
                    dailyDetailValue.append(ApplicationService.languageManager.getValue("thursday_v2"));
                    break;
                case 5:
                    dailyDetailValue.append(ApplicationService.languageManager.getValue("friday_v2"));
                    break;
                case 6:
                    dailyDetailValue.append(ApplicationService.languageManager.getValue("saturday_v2"));
                    break;

                default: {
                    dayOfWeek.set(i, 1);
                    dailyDetailValue.append(ApplicationService.languageManager.getValue("monday_v2"));
                }
            }

            // The separator goes only between names, never after the last one.
            if (i < dayOfWeek.size() - 1)
                dailyDetailValue.append(", ");
        }
    }
}
