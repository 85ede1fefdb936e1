/*
 * Runs a screen for creating or editing a music schedule: a scrolling main form plus three panels
 * (repeat choice, weekday picker, music picker) that slide in over it. The host sets create or
 * edit mode, the item to edit and any preselected music name through the setters before the view
 * is built, because init reads those fields only once, from onCreateView. Name and time results
 * come back either through onActivityResult or through the Handler that init stores in
 * ApplicationService.musicScheduleEditHandler. Both paths update the shared scheduleTime and
 * dayOfWeek state. Save turns the form into numeric codes, passes them to RequestManager, then
 * removes the fragment after a short delay.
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
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Most form state is kept in fields rather than read back from widgets. The exceptions are the
 * name and time, which save reads from their TextViews, and the music choice, which comes from
 * scheduleMusicView.
 */
public class ScheduleEditFragment extends Fragment {

    private TextView cancel;
    private TextView title;
    private TextView saveSchedule;

    private ScrollView scrollView;
    private RelativeLayout nameLayout;
    private TextView nameTitle;
    private TextView nameValue;

    private RelativeLayout timeLayout;
    private TextView timeTitle;
    /**
     * This field is static, so it holds whatever the most recently initialised instance stored.
     * That value is the middle word of a three-word time string, or an empty string when the
     * string has any other number of words.
     */
    public static String ampmValue = "";
    private TextView timeValue;

    private RelativeLayout repeatLayout;
    private TextView repeatTitle;
    private TextView repeatValue;

    private LinearLayout musicLayout;
    private TextView musicTitle;
    private TextView musicValue;

    private RelativeLayout shuffleLayout;
    private TextView shuffleTitle;
    private SwitchButton shuffleSwitch;
    /**
     * Mirrors shuffleSwitch. The switch listener only exists after setAction runs, so code that
     * runs earlier sets this field by hand.
     */
    private boolean isShuffleOn;

    private TextView volumeTitle;
    private SeekBar volumeSeekBar;
    private TextView volumeValueText;
    /**
     * Once the seek bar listener has run, this is a multiple of 10 from 0 to 100. In edit mode it
     * starts as the stored volume, unrounded.
     */
    private int volumeValue;

    private TextView stopSetupTitle;
    private SwitchButton stopSetupSwitch;
    /**
     * Decides whether save sends a play-duration limit at all. It is kept in step with
     * stopSetupSwitch by its listener and by the tail of setAction.
     */
    private boolean isStopSetup;

    private RelativeLayout stopAfterLayout;
    private TextView stopAfterTitle;
    private TextView stopAfterValue;
    /**
     * Play duration in minutes. Save sends it as HH:mm, so 75 becomes "01:15".
     */
    private int stopTime;

    private RelativeLayout playToEndLayout;
    private TextView playToEndTitle;
    private SwitchButton playToEndSwitch;

    private RelativeLayout repeatContainer;
    private RelativeLayout weeklyContainer;
    private RelativeLayout musicContainer;


    private Animation enterRight;
    private Animation exitRight;
    private Animation enterLeft;
    private Animation exitLeft;
    /**
     * Repeat key, used both as the language lookup key for repeatValue and, on save, mapped to the
     * codes 0 to 4. Only "weekly" changes how the time result and save treat dayOfWeek.
     */
    private String recurrent;

    private RecurrentScheduleView recurrentScheduleView;
    private ScheduleMusicView scheduleMusicView;
    private WeekDetailView weekDetailView;

    private ArrayList<SongItem> songItems;

    /**
     * Gates the save button. It is false only when creating with no songs available, until the
     * music panel's back path finds a chosen name.
     */
    private boolean isMusicName;
    private String musicName;

    private boolean isCreateFromSheet;
    private boolean isCreate;

    private boolean isChanged;
    private ScheduleItem scheduleItem;

    private ImageView backButton;

    /**
     * The Calendar object itself is sent to the time picker, and the picker's result is written
     * back into it.
     */
    private Calendar scheduleTime;

    /**
     * Weekday indices computed as Calendar.DAY_OF_WEEK minus 1, so Sunday is 0 and Saturday is 6.
     * The same list object is passed to the WeekDetailView and RecurrentScheduleView constructors.
     */
    private ArrayList<Integer> dayOfWeek;
    private ImageView loading;

    private RelativeLayout loadingBackground;

    private LinearLayout tabMusicLayout;

    private TextView song;
    private TextView playlist;
    /**
     * True while the music panel's song tab is selected and false while the playlist tab is. The
     * tab listeners use it to skip reloading a list that is already shown.
     */
    private boolean isSongMusic;

    /**
     * The Bundle stays empty. Mode, item and music name must be set through the setters after
     * creation and before the view is created.
     */
    public static ScheduleEditFragment newInstance() {
        Bundle args = new Bundle();
        ScheduleEditFragment fragment = new ScheduleEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init must run before setAction. The listeners use the views and fields that init fills,
        // and attaching them afterwards keeps init's setChecked calls from firing them.
        View view = inflater.inflate(R.layout.add_schedule, container, false);
        init(view);
        setAction();
        return view;
    }

    /**
     * Updates the stored minutes and the label, for example 30 and the localized minute word. Save
     * later converts the minutes to HH:mm.
     */
    public void setTimeStop(int minute) {
        stopTime = minute;
        String stopAfter = String.format(Locale.US, "%d %s", stopTime, ApplicationService.languageManager.getValue("minute"));
        stopAfterValue.setText(stopAfter);
    }

    public void setCreate(boolean isCreate) {
        this.isCreate = isCreate;
    }

    public void setCreateFromSheet(boolean isCreateFromSheet) {
        this.isCreateFromSheet = isCreateFromSheet;
    }

    public void setScheduleItem(ScheduleItem scheduleItem) {
        this.scheduleItem = scheduleItem;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("MusicV2Activity", "ScheduleEditFragment");
        // Request code 536 returns a schedule name and 537 returns a date and time. Any other
        // code, or any result other than RESULT_OK, is ignored.
        if (requestCode == 536) {
            if (resultCode == Activity.RESULT_OK) {
                String name = data.getStringExtra("SCHEDULE_NAME");
                nameValue.setText(name);
            }
        } else if (requestCode == 537) {
            if (resultCode == Activity.RESULT_OK) {
                // The clone keeps the fields that set does not touch, such as seconds and time
                // zone, from the current scheduleTime. Missing extras default to 0, and the month
                // is zero-based as in Calendar.set.
                Calendar calendar = (Calendar) scheduleTime.clone();
                calendar.set(data.getIntExtra("year", 0),
                        data.getIntExtra("month", 0),
                        data.getIntExtra("day", 0),
                        data.getIntExtra("hour", 0),
                        data.getIntExtra("minute", 0));

                String amPmResult = data.getStringExtra("am_pm");
                scheduleTime.setTime(calendar.getTime());
                // A non-weekly schedule follows the chosen date's weekday. For example, a Monday
                // gives DAY_OF_WEEK 2, stored as 1. Weekly schedules keep the days the user
                // ticked.
                if (!recurrent.equals("weekly")) {
                    dayOfWeek.clear();
                    dayOfWeek.add(scheduleTime.get(Calendar.DAY_OF_WEEK) - 1);
                    weekDetailView.setDayOfWeek(dayOfWeek);
                    weekDetailView.loadDayOfWeek();
                }
                // The pattern is a localized string picked by the 24-hour setting. DatetimeConvert
                // then formats scheduleTime with it, using the picker's am/pm text.
                String timeSet;
                if (ApplicationService.is24h()) {
                    timeSet = ApplicationService.languageManager.getValue("datetime_format_music_24");
                } else {
                    timeSet = ApplicationService.languageManager.getValue("datetime_format_music");
                }
                String time = DatetimeConvert.getDatetime(scheduleTime, timeSet, amPmResult);
                convertTimeText(time, amPmResult);
                timeValue.setText(convertTimeText(time, amPmResult));
            }
        }
    }

    /**
     * Splits on single spaces and rewrites only a three-word string: "a b c" becomes "a amPm c".
     * Any other word count, such as a two-word 24-hour time, is returned unchanged.
     */
    private String convertTimeText(String time, String amPm) {
        String array[] = time.split(" ");
        Log.e("ScheduleEditFragment", "AAAAAAAAAAAAA: " + time);
        if (array.length == 3) {
            time = array[0] + " " + amPm + " " + array[2];
        }
        return time;
    }

    /**
     * Replaces the repeat panel with the weekday panel. The back button's first branch reverses
     * this and passes the ticked days back to the repeat view.
     */
    public void showWeekLyDetail() {
        weeklyContainer.startAnimation(enterRight);
        weeklyContainer.setVisibility(View.VISIBLE);
        repeatContainer.startAnimation(exitLeft);
        repeatContainer.setVisibility(View.GONE);
        title.setText(ApplicationService.languageManager.getValue("select_day"));
    }

    private void init(View view) {
        scrollView = view.findViewById(R.id.scrollView);
        cancel = view.findViewById(R.id.cancel);
        title = view.findViewById(androidx.media.R.id.title);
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
        // The spinner overlay stays hidden until save is pressed.
        loadingBackground.setVisibility(View.GONE);

        cancel.setText(ApplicationService.languageManager.getValue("cancel"));
        title.setText(ApplicationService.languageManager.getValue("add_schedule"));
        saveSchedule.setText(ApplicationService.languageManager.getValue("save"));

        nameTitle.setText(ApplicationService.languageManager.getValue("name"));
        nameValue.setText(ApplicationService.languageManager.getValue("no_name"));

        timeTitle.setText(ApplicationService.languageManager.getValue("time"));
        // If the current timestamp splits into three words, its middle word becomes ampmValue. A
        // two-word timestamp leaves it empty.
        timeValue.setText(ApplicationService.getCurrentTimeStamp());
        String[] time = ApplicationService.getCurrentTimeStamp().split(" ");
        ampmValue = "";

        if (time.length == 3) {
            ampmValue = time[1];
        }

        repeatTitle.setText(ApplicationService.languageManager.getValue("repeat"));

        musicTitle.setText(ApplicationService.languageManager.getValue("music"));
        shuffleTitle.setText(ApplicationService.languageManager.getValue("shuffle"));
        volumeTitle.setText(ApplicationService.languageManager.getValue("music_schedule_volume"));
        stopSetupTitle.setText(ApplicationService.languageManager.getValue("stop_play_time_setup"));
        stopAfterTitle.setText(ApplicationService.languageManager.getValue("stop_play_after"));
        playToEndTitle.setText(ApplicationService.languageManager.getValue("playing_to_end"));
        song.setText(ApplicationService.languageManager.getValue("music_schedule_song"));
        playlist.setText(ApplicationService.languageManager.getValue("playlist"));

        title.setTypeface(FontManager.textMediumFont);
        cancel.setTypeface(FontManager.textRegularFont);
        saveSchedule.setTypeface(FontManager.textRegularFont);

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


        // The song list supplies the default music choice when a schedule is created outside the
        // sheet.
        songItems = SongManager.getSongManager().getSongItems();
        scheduleTime = Calendar.getInstance();
        dayOfWeek = new ArrayList<>();
        // The range is 0 to 100. The progress listener then rounds every value down to a multiple
        // of ten.
        volumeSeekBar.setMax(100);
        volumeSeekBar.incrementProgressBy(10);


        // Create mode starts as a one-time schedule on today's weekday. The sub-views are built
        // only after dayOfWeek holds that day.
        if (isCreate) {
            dayOfWeek.add(scheduleTime.get(Calendar.DAY_OF_WEEK) - 1);
            recurrent = "once";
            weekDetailView = new WeekDetailView(getContext(), dayOfWeek);
            recurrentScheduleView = new RecurrentScheduleView(getContext(), recurrent, dayOfWeek);
            scheduleMusicView = new ScheduleMusicView(getContext());
            musicContainer.removeAllViews();
            repeatContainer.addView(recurrentScheduleView.getView());
            weeklyContainer.addView(weekDetailView.getView());
            musicContainer.addView(scheduleMusicView.getView());

            repeatValue.setText(ApplicationService.languageManager.getValue(recurrent));

            // Shuffle starts off, and it is disabled and dimmed. It only becomes usable once a
            // playlist, not a single song, is chosen.
            isShuffleOn = false;
            volumeValue = 50;
            volumeSeekBar.setProgress(50);
            shuffleSwitch.setChecked(false);
            shuffleSwitch.setClickable(false);
            shuffleTitle.setAlpha(0.5f);

            // Default duration is 5 minutes. It is shown even though the stop-limit rows start
            // disabled.
            stopTime = 5;
            String stopAfter = String.format(Locale.US, "%d %s", stopTime, ApplicationService.languageManager.getValue("minute"));
            stopAfterValue.setText(stopAfter);

            // Without a sheet, the first song becomes the choice as "folder/song". With no songs,
            // isMusicName stays false and save shows a toast instead of sending anything.
            if (!isCreateFromSheet) {
                if (songItems.size() > 0) {
                    isMusicName = true;
                    String musicName = songItems.get(0).getFolderName() + "/" + songItems.get(0).getSongName();
                    scheduleMusicView.setMusicName(musicName);
                    musicValue.setText(scheduleMusicView.getSong());
                } else {
                    isMusicName = false;
                    musicValue.setText(ApplicationService.languageManager.getValue("music_not_found"));
                }

            } else {
                // From the sheet, the name given to setMusicName is used. Shuffle is turned on and
                // enabled only when that choice is not a single song.
                isMusicName = true;
                scheduleMusicView.setMusicName(musicName);
                musicValue.setText(scheduleMusicView.getSong());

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

            // Edit mode also starts with today's weekday. Only a weekly item replaces it with its
            // stored days.
            dayOfWeek.add(scheduleTime.get(Calendar.DAY_OF_WEEK) - 1);
            title.setText(ApplicationService.languageManager.getValue("edit_schedule"));
            nameValue.setText(scheduleItem.getScheduleName());

            // The stored time is expected as "HH:mm dd/MM/yyyy". Only its clock word goes through
            // convertTimeWithIs24h. If that result contains a space, timeText has three words, and
            // the middle one becomes ampmValue.
            String[] timeString = scheduleItem.getTimeSchedule().split(" ");
            String timeText = ApplicationService.convertTimeWithIs24h(timeString[0]) + " " + timeString[1];
            timeValue.setText(timeText);
            String[] split = timeText.split(" ");
            ampmValue = "";
            if (split.length == 3){
                ampmValue = split[1];
            }

            setCalendarTime(scheduleItem.getTimeSchedule());
            // Codes 0 to 3 map to once, daily, weekly and monthly. Any other code becomes yearly,
            // the same way save maps any unknown key to 4.
            if (scheduleItem.getRecurrent() == 0) {
                recurrent = "once";
            } else if (scheduleItem.getRecurrent() == 1) {
                recurrent = "daily";
            } else if (scheduleItem.getRecurrent() == 2) {
                recurrent = "weekly";
                dayOfWeek.clear();
                // The pipe is escaped because split takes a regex, so "1|3|5" gives [1, 3, 5]. A
                // non-numeric part makes Integer.valueOf throw.
                String[] dayOfWeekArray = scheduleItem.getDay().split("\\|");
                for (String day : dayOfWeekArray) {
                    dayOfWeek.add(Integer.valueOf(day));
                }
            } else if (scheduleItem.getRecurrent() == 3) {
                recurrent = "monthly";
            } else {
                recurrent = "yearly";
            }

            repeatValue.setText(ApplicationService.languageManager.getValue(recurrent));
            isMusicName = true;
            // The label shows the item's play name, while scheduleMusicView receives the raw music
            // name. Save and the music panel work from the latter.
            musicValue.setText(scheduleItem.getNamePlay());


            // Shuffle code 1 means on and anything else means off. Save writes 1 or 2.
            if (scheduleItem.getShuffle() == 1) {
                shuffleSwitch.setChecked(true);
                isShuffleOn = true;
            } else {
                shuffleSwitch.setChecked(false);
                isShuffleOn = false;
            }

            // Shown with a percent sign, so 40 becomes "40%". setProgress may fire the listener,
            // but only later, once it is attached.
            volumeValue = scheduleItem.getVolume();
            volumeValueText.setText(String.format(Locale.US, "%d%%", volumeValue));
            volumeSeekBar.setProgress(volumeValue);

            // The sub-views are built after dayOfWeek and recurrent are filled, so they open
            // showing the saved days and repeat mode.
            weekDetailView = new WeekDetailView(getContext(), dayOfWeek);
            recurrentScheduleView = new RecurrentScheduleView(getContext(), recurrent, dayOfWeek);
            scheduleMusicView = new ScheduleMusicView(getContext());
            musicContainer.removeAllViews();
            repeatContainer.addView(recurrentScheduleView.getView());
            weeklyContainer.addView(weekDetailView.getView());
            musicContainer.addView(scheduleMusicView.getView());

            scheduleMusicView.setMusicName(scheduleItem.getMusicName());
        }

        // The new handler replaces whatever handler the static field held before. Its time branch
        // repeats the 537 logic of onActivityResult step for step, so both paths update
        // scheduleTime, dayOfWeek and the label the same way.
        ApplicationService.musicScheduleEditHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == Constant.SET_SCHEDULE_NAME) {
                    Intent data = (Intent) msg.obj;
                    String name = data.getStringExtra("SCHEDULE_NAME");
                    nameValue.setText(name);
                } else if (msg.what == Constant.SET_SCHEDULE_TIME) {
                    Intent data = (Intent) msg.obj;
                    // As in onActivityResult, the clone carries the untouched calendar fields, and
                    // missing extras default to 0.
                    Calendar calendar = (Calendar) scheduleTime.clone();
                    calendar.set(data.getIntExtra("year", 0),
                            data.getIntExtra("month", 0),
                            data.getIntExtra("day", 0),
                            data.getIntExtra("hour", 0),
                            data.getIntExtra("minute", 0));

                    String amPmResult = data.getStringExtra("am_pm");
                    scheduleTime.setTime(calendar.getTime());
                    if (!recurrent.equals("weekly")) {
                        dayOfWeek.clear();
                        dayOfWeek.add(scheduleTime.get(Calendar.DAY_OF_WEEK) - 1);
                        weekDetailView.setDayOfWeek(dayOfWeek);
                        weekDetailView.loadDayOfWeek();
                    }
                    String timeSet;
                    if (ApplicationService.is24h()) {
                        timeSet = ApplicationService.languageManager.getValue("datetime_format_music_24");
                    } else {
                        timeSet = ApplicationService.languageManager.getValue("datetime_format_music");
                    }
                    String time = DatetimeConvert.getDatetime(scheduleTime, timeSet, amPmResult);
                    convertTimeText(time, amPmResult);
                    timeValue.setText(convertTimeText(time, amPmResult));
                }
            }
        };


    }

    // "CH" marks an afternoon time; it is turned into 24-hour form
    private String convertTime(String timeString) {
        // Only a three-word string is changed, and the middle marker is always dropped. With "CH"
        // the hour is raised by 12, so "03:20 CH d" becomes "15:20 d". Any other marker leaves
        // "03:20 d". The hour is parsed even for two-word input, so a non-numeric hour throws
        // NumberFormatException.
        String array[] = timeString.split(" ");
        String[] times = array[0].split(":");
        int hours = Integer.parseInt(times[0]);
        if (array.length == 3) {
            if (array[1].equals("CH")) {
                hours = hours + 12;
                timeString = hours + ":" + times[1] + " " + array[2];
            } else {
                timeString = array[0] + " " + array[2];
            }
        }
        return timeString;
    }

    private void setAction() {
        // Vibrates, then removes the fragment without sending anything.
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
                // The form is only sent when a music choice exists. Otherwise only a toast is
                // shown.
                if (isMusicName) {
                    String schedulename = nameValue.getText().toString();
                    String musicName = scheduleMusicView.getMusicName();
                    String timeSchedule = timeValue.getText().toString();
                    // The label text is first turned into its stored form, and convertTime is
                    // applied again at the request call.
                    timeSchedule = ApplicationService.convertTimeFromIs24hToTimeValue(timeSchedule);
                    int shuffle;
                    // Shuffle is sent as 1 for on and 2 for off, matching the getShuffle check in
                    // init.
                    if (isShuffleOn) {
                        shuffle = 1;
                    } else {
                        shuffle = 2;
                    }

                    int volume = volumeValue;

                    int isSong;
                    // The music kind is inferred from the name: anything containing ".mp3" is a
                    // song (0), and everything else is sent as 1.
                    if (musicName.contains(".mp3")) {
                        isSong = 0;
                    } else {
                        isSong = 1;
                    }

                    int recurrentValue;
                    // The inverse of init's mapping. Any key other than the four named ones
                    // becomes 4.
                    switch (recurrent) {
                        case "once":
                            recurrentValue = 0;
                            break;
                        case "daily":
                            recurrentValue = 1;
                            break;
                        case "weekly":
                            recurrentValue = 2;
                            break;
                        case "monthly":
                            recurrentValue = 3;
                            break;
                        default:
                            recurrentValue = 4;
                            break;
                    }

                    String day;
                    // For weekly schedules, the days ticked in weekDetailView replace dayOfWeek
                    // and are joined with pipes: [1, 3, 5] becomes "1|3|5", the form init parses.
                    // An empty selection gives "". Other modes send null.
                    if (recurrentValue == 2) {
                        StringBuilder dayTemp = new StringBuilder();
                        dayOfWeek.clear();
                        dayOfWeek.addAll(weekDetailView.getDayOfWeek());
                        for (int i = 0; i < dayOfWeek.size(); i++) {
                            if (i == dayOfWeek.size() - 1) {
                                dayTemp.append(dayOfWeek.get(i).intValue());
                            } else {
                                dayTemp.append(dayOfWeek.get(i).intValue());
                                dayTemp.append("|");
                            }
                        }
                        day = dayTemp.toString();
                    } else {
                        day = null;
                    }

                    String timePlay;
                    int stop;

                    // With a stop limit, 75 minutes becomes "01:15". stop is 0 when play-to-end is
                    // checked and 1 when it is not. Without a limit, timePlay is null and stop is
                    // -1.
                    if (isStopSetup) {
                        int hour = stopTime / 60;
                        int minute = stopTime % 60;
                        timePlay = String.format("%02d:%02d", hour, minute);
                        if (playToEndSwitch.isChecked()) {
                            stop = 0;
                        } else {
                            stop = 1;
                        }
                    } else {
                        timePlay = null;
                        stop = -1;
                    }

                    ApplicationService.vibrateSoundService.vibrate();

                    // Create sends no id. Edit passes the existing item's id so the same schedule
                    // is changed.
                    if (isCreate) {
                        RequestManager.getRequestManager().setSchedule(musicName, schedulename, convertTime(timeSchedule), recurrentValue, isSong, shuffle, volume, day, timePlay, stop);
                    } else {
                        RequestManager.getRequestManager().editSchedule(scheduleItem.getScheduleId(), musicName, schedulename, convertTime(timeSchedule), recurrentValue, isSong, shuffle, volume, day, timePlay, stop);
                    }
                    // The cast requires the loading image's drawable to be an AnimationDrawable.
                    loadingBackground.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) loading.getDrawable()).start();

                    // Removal runs 200 ms later on this thread's looper. Nothing here waits for
                    // the request to finish.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backFragment();
                        }
                    }, 200);
                } else {
                    MusicV2Main.showToast("No song or playlist");
                }

            }
        });

        // Sends the current name to the app handler. The edited name comes back through
        // musicScheduleEditHandler or request code 536.
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                message.what = Constant.SHOW_MUSICS_SCHEDULE_NAME;
                message.obj = nameValue.getText().toString();
                ApplicationService.appHandler.sendMessage(message);
            }
        });

        // Switching off dims the duration and play-to-end rows to half opacity and makes them
        // unclickable. Switching on restores them. Save reads isStopSetup, not the switch.
        stopSetupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                isStopSetup = b;
                if (b) {
                    stopAfterLayout.setAlpha(1f);
                    stopAfterLayout.setClickable(true);
                    playToEndLayout.setAlpha(1f);
                    playToEndLayout.setClickable(true);
                    playToEndSwitch.setClickable(true);
                } else {
                    stopAfterLayout.setAlpha(0.5f);
                    stopAfterLayout.setClickable(false);
                    playToEndLayout.setAlpha(0.5f);
                    playToEndLayout.setClickable(false);
                    playToEndSwitch.setClickable(false);
                }
            }
        });

        shuffleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isShuffleOn = b;
            }
        });

        // Passes the current minutes as a boxed Integer, so the picker can start from the shown
        // value.
        stopAfterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                message.what = Constant.SHOW_STOP_TIME;
                message.obj = stopTime;
                ApplicationService.appHandler.sendMessage(message);
            }
        });

        // Integer division rounds down to tens, so 47 becomes 40. Both 100 and 0 stay as they are.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                i = i / 10;
                i = i * 10;
                volumeValue = i;
                volumeValueText.setText(String.format(Locale.US, "%d%%", i));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The Calendar object itself is sent, not a copy, so code that receives it shares this
        // fragment's time state.
        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message message = new Message();
                message.what = Constant.SHOW_MUSICS_SCHEDULE_TIME;
                message.obj = scheduleTime;
                ApplicationService.appHandler.sendMessage(message);
            }
        });

        // The open panel is worked out from which containers are hidden. The weekday panel is
        // tested first because the repeat container is also hidden while it shows. Coming back
        // from weekdays pushes the ticked days into the repeat view. Coming back from repeat
        // adopts its chosen mode.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                        repeatValue.setText(ApplicationService.languageManager.getValue(recurrent));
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
                    // Third branch: the music panel is open. Returning restores the title, hides
                    // the tabs and brings back cancel and save.
                    musicContainer.startAnimation(exitRight);
                    musicContainer.setVisibility(View.GONE);

                    scrollView.startAnimation(enterLeft);
                    scrollView.setVisibility(View.VISIBLE);

                    title.setVisibility(View.VISIBLE);
                    tabMusicLayout.setVisibility(View.GONE);

                    cancel.setVisibility(View.VISIBLE);
                    saveSchedule.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.GONE);
                    // Nothing is updated if no music name was chosen. Checking the switch here
                    // fires its listener, so isShuffleOn follows the song or playlist rule.
                    if (scheduleMusicView.getMusicName() != null) {
                        musicValue.setText(scheduleMusicView.getSong());
                        isMusicName = true;
                        if (scheduleMusicView.isSong()) {
                            shuffleSwitch.setChecked(false);
                            shuffleSwitch.setClickable(false);
                            shuffleTitle.setAlpha(0.5f);
                        } else {
                            shuffleSwitch.setChecked(true);
                            shuffleSwitch.setClickable(true);
                            shuffleTitle.setAlpha(1f);
                        }
                    }
                    if (isCreate) {
                        title.setText(ApplicationService.languageManager.getValue("add_schedule"));
                    } else {
                        title.setText(ApplicationService.languageManager.getValue("edit_schedule"));
                    }
                }
            }
        });

        // Cancel and save are hidden while a sub-panel is open, so a panel can only be left
        // through the back button.
        repeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        // The title is replaced by the song and playlist tabs. The open tab matches the current
        // choice: ".mp3" names and the case with no choice open on songs, and everything else
        // opens on playlists.
        musicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                    song.setTextColor(getActivity().getResources().getColor(R.color.blue));
                    playlist.setBackgroundResource(R.drawable.border_textview_right);
                    playlist.setTextColor(getActivity().getResources().getColor(R.color.black));
                    isSongMusic = true;
                } else {
                    if (scheduleMusicView.getMusicName().contains(".mp3")) {
                        scheduleMusicView.loadSong();
                        song.setBackgroundResource(R.drawable.border_textview_left_selected);
                        song.setTextColor(getActivity().getResources().getColor(R.color.blue));
                        playlist.setBackgroundResource(R.drawable.border_textview_right);
                        playlist.setTextColor(getActivity().getResources().getColor(R.color.black));
                        isSongMusic = true;
                    } else {
                        scheduleMusicView.loadPlaylist();
                        song.setBackgroundResource(R.drawable.border_textview_left);
                        song.setTextColor(getActivity().getResources().getColor(R.color.black));
                        playlist.setBackgroundResource(R.drawable.border_textview_right_selected);
                        playlist.setTextColor(getActivity().getResources().getColor(R.color.blue));
                        isSongMusic = false;
                    }
                }
            }
        });
        // Reloads the song list only when switching away from the playlist tab.
        song.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isSongMusic) {
                    scheduleMusicView.loadSong();
                    song.setBackgroundResource(R.drawable.border_textview_left_selected);
                    song.setTextColor(getActivity().getResources().getColor(R.color.blue));
                    playlist.setBackgroundResource(R.drawable.border_textview_right);
                    playlist.setTextColor(getActivity().getResources().getColor(R.color.black));
                    isSongMusic = true;
                }
            }
        });
        // Reloads the playlists only when switching away from the song tab.
        playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSongMusic) {
                    scheduleMusicView.loadPlaylist();
                    playlist.setBackgroundResource(R.drawable.border_textview_right_selected);
                    playlist.setTextColor(getActivity().getResources().getColor(R.color.blue));
                    song.setBackgroundResource(R.drawable.border_textview_left);
                    song.setTextColor(getActivity().getResources().getColor(R.color.black));
                    isSongMusic = false;
                }
            }
        });

        // An edited item whose timePlay is exactly "100" has no stop limit, so the rows start
        // disabled with a 15-minute default. Any other value is parsed as HH:mm. These calls run
        // after the listeners exist, so setChecked also fires the stop switch listener.
        if (!isCreate) {
            if (!scheduleItem.getTimePlay().equals("100")) {
                stopSetupSwitch.setChecked(true);
                isStopSetup = true;
                stopAfterLayout.setAlpha(1f);
                stopAfterLayout.setClickable(true);
                playToEndLayout.setAlpha(1f);
                playToEndLayout.setClickable(true);
                playToEndSwitch.setClickable(true);

                if (scheduleItem.getStop() == 0) {
                    playToEndSwitch.setChecked(true);
                } else {
                    playToEndSwitch.setChecked(false);
                }

                stopTime = getMinute();
                String stopAfter = String.format(Locale.US, "%d %s", stopTime, ApplicationService.languageManager.getValue("minute"));
                stopAfterValue.setText(stopAfter);
            } else {
                stopSetupSwitch.setChecked(false);
                isStopSetup = false;
                stopAfterLayout.setAlpha(0.5f);
                stopAfterLayout.setClickable(false);
                playToEndLayout.setAlpha(0.5f);
                playToEndLayout.setClickable(false);
                playToEndSwitch.setClickable(false);
                stopTime = 15;
                String stopAfter = String.format(Locale.US, "%d %s", stopTime, ApplicationService.languageManager.getValue("minute"));
                stopAfterValue.setText(stopAfter);
            }
        } else {
            // In create mode the stop limit starts off, and stopTime keeps the 5 minutes set in
            // init.
            isStopSetup = false;
            stopSetupSwitch.setChecked(false);
            stopAfterLayout.setAlpha(0.5f);
            stopAfterLayout.setClickable(false);
            playToEndLayout.setAlpha(0.5f);
            playToEndLayout.setClickable(false);
            playToEndSwitch.setClickable(false);
        }
    }

    /**
     * Turns "HH:mm" into minutes, so "01:15" gives 75. A value without a colon throws
     * ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
     */
    private int getMinute() {
        String[] time = scheduleItem.getTimePlay().split(":");
        String hourTimePlay = time[0];
        String minuteTimePlay = time[1];
        return Integer.valueOf(hourTimePlay) * 60 + Integer.valueOf(minuteTimePlay);
    }

    private String getCurrentTimeStamp() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm dd/MM/yyyy");
        return dateFormat.format(new Date());
    }

    /**
     * Parses the "HH:mm dd/MM/yyyy" form with English rules. If parsing fails, scheduleTime keeps
     * the current time and only a stack trace is printed.
     */
    private void setCalendarTime(String time) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.ENGLISH);
            Date timeSelected = sdf.parse(time);
            scheduleTime.setTime(timeSelected);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every ScheduleEditFragment held by the activity's fragment manager in one
     * transaction, using the top and bottom animations. This needs the fragment to still be
     * attached, because it calls getActivity.
     */
    private void backFragment() {
        List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_top, R.anim.exit_to_bottom);
        for (Fragment fragment : fragments) {
            if (fragment instanceof ScheduleEditFragment) {
                fragmentTransaction.remove(fragment);
            }
        }
        fragmentTransaction.commit();
    }

}
