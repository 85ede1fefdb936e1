/*
 * Lets the user create or edit one schedule: a name, a trigger time, a repeat mode with weekdays,
 * an optional start/stop time limit, and a list of device register writes. On save it formats
 * these into an item string and passes it to ApplicationService.alarmService.addSchedule or
 * editSchedule. onCreateView runs init, which binds views, loads state through initData and
 * installs a message handler, and then action, which wires the click listeners. Picker and name
 * results arrive as messages on ApplicationService.musicScheduleEditHandler. Each message updates
 * the calendars and their serialized strings, then rebuilds the summary texts. The public static
 * deviceAlarms list and the isDetailDevice flag are shared with other classes that can read or
 * change them.
 */
package com.braverex.schedules;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.glui.FontManager;
import com.braverex.schedules.device.AirDeviceAlarm;
import com.braverex.schedules.device.AlarmDeviceFragment;
import com.braverex.schedules.device.DeviceAlarm;
import com.braverex.schedules.device.DeviceSelectedFragment;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceAir;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.braverex.sync.interfaces.data.RoomItem;
import com.braverex.sync.interfaces.schedules.AlarmItem;
import com.braverex.sync.interfaces.schedules.DeviceAlarmItem;
import com.braverex.util.DatetimeConvert;
import com.braverex.util.SetDateTimeAlarmDialog;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SchedulesDetailFragment extends Fragment {
    /**
     * Template for a new schedule. The arguments are the HTML-escaped name, the trigger time, the
     * repeat code from 0 to 4, the weekdays joined by "|", the start and stop strings, the enable
     * flag, and then all device elements as the body. A weekly schedule on Monday and Wednesday
     * gives recurrent="2" days="2|4".
     */
    private static final String SCHEDULE_INFO = "<item name=\"%s\" time=\"%s\" recurrent=\"%d\" days=\"%s\" start=\"%s\" stop=\"%s\" enable=\"%d\">%s</item>";
    /**
     * One element per register write. Each ends in a newline, so getDevicesData produces one
     * element per line when it concatenates them.
     */
    private static final String DEVICE_INFO = "<device device=\"%s\" register=\"%d\" value=\"%d\" /> \n";
    /**
     * Same as SCHEDULE_INFO with a leading index attribute, filled from position when an existing
     * schedule is edited.
     */
    private static final String EDIT_SCHEDULE_INFO = "<item index=\"%d\" name=\"%s\" time=\"%s\" recurrent=\"%d\" days=\"%s\" start=\"%s\" stop=\"%s\" enable=\"%d\">%s</item>";
    /**
     * These three codes serve twice. They are the "type" extra sent to the date/time picker and
     * the msg.what values the handler in init switches on. They must stay distinct from the 536
     * code used for the name dialog.
     */
    public static final int SET_TIME = 0;
    public static final int START_TIME = 1;
    public static final int END_TIME = 2;
    private TextView cancelButton;
    private TextView saveButton;
    private Animation enterRight;
    private Animation exitLeft;
    private Animation exitRight;
    private Animation enterLeft;
    private TextView scheduleTitle;
    private ImageView backButton;
    private ImageView addButton;
    /**
     * Mirrors the time-limit switch. While it is false, getScheduleData and getScheduleDataEdit
     * blank the start and stop strings before formatting.
     */
    private boolean isEnableSwitchCompat;
    private View repeatLayout;
    private TextView timeValueTextView;
    /**
     * The trigger time. It is shown in timeValueTextView and serialized into timeSet.
     */
    private Calendar timeCalendar;
    private RelativeLayout repeatContainer;
    /**
     * Calendar.DAY_OF_WEEK values, 1 for Sunday through 7 for Saturday. The same list object is
     * handed to both the weekday view and the repeat view when they are built in initData.
     */
    private ArrayList<Integer> dayOfWeek;
    /**
     * One of "once", "daily", "weekly", "monthly" or "yearly". It also serves directly as the
     * language key for the repeat row text, and getRecurrent maps it to the numeric code that gets
     * saved.
     */
    private String recurrent;
    private View timeLayout;
    private View nameLayout;
    private View deviceLayout;
    private TextView nameTitleTextView;
    private TextView timeTitleTextView;
    private TextView deviceTitleTextView;
    private TextView repeatTitleTextView;
    private TextView nameValueTextView;
    private TextView deviceValueTextView;
    private TextView repeatValueTextView;
    private Calendar startTimeCalendar;
    private Calendar endTimeCalendar;
    private View startTimeLayout;
    private TextView startTimeTitleTextView;
    private View endTimeLayout;
    private TextView endTimeTitleTextView;
    private LinearLayout timeOffLayout;
    /**
     * Chooses between addSchedule and editSchedule on save, and between the "add" and "edit"
     * titles. Each newInstance overload sets it explicitly.
     */
    private boolean isCreate = true;
    private RecurrentAlarmView recurrentScheduleView;
    private WeekDetailAlarmView weekDetailView;
    private RelativeLayout weeklyContainer;
    /**
     * The same instance is kept so that backFragment can remove exactly the fragment this screen
     * added.
     */
    private DeviceSelectedFragment deviceSelectedFragment;
    private View addTimeOnOffLayout;
    private SwitchButton addTimeOnOffSwitchCompat;
    private TextView startTimeValueTextView;
    private TextView endTimeValueTextView;
    private TextView addTimeOnOffTitleTextView;
    /**
     * Cleared at the start of every initData, so it only holds the actions of the schedule
     * currently on screen. The save button stays disabled while it is empty.
     */
    public static ArrayList<DeviceAlarm> deviceAlarms = new ArrayList<>();
    /**
     * Set as a side effect of isAirDevice and read right after that call in initData.
     */
    private DeviceAir deviceAir;
    private String timeTextValue;
    /**
     * Time markers for the three times. They are empty in 24-hour mode and before the first
     * setTimeText call. Picker results overwrite them with the "am_pm" extra.
     */
    private String ampmValueTime = "";
    private String ampmValueStartTime = "";
    private String ampmValueEndTime = "";
    private ScrollView scrollView;
    private TextView confirm;
    private TextView title;
    private TextView detailTextView;
    private TextView noteTextView;
    /**
     * Strings in "yyyy-MM-dd HH:mm:ss" form, as parsed by the check methods and written into the
     * saved item.
     */
    private String timeSet = "";
    private String startTimeSet = "";
    private String endTimeSet = "";
    private AlertDialog alertDialog;
    private AlarmItem alarmItem;
    /**
     * Index of the edited item, written as the index attribute on save.
     */
    private int position;
    /**
     * Defaults to 1 for a new schedule. In edit mode it is copied from alarmItem, and this class
     * does not change it afterwards.
     */
    private int enable = 1;

    /**
     * True while the device-selection sub-screen is open. The back button uses it to choose
     * between closing that sub-screen and stepping back through the repeat screens.
     */
    public static boolean isDetailDevice = false;

    /**
     * Edit mode. The schedule and its index are stored in fields on the instance, and the argument
     * Bundle stays empty.
     */
    public static SchedulesDetailFragment newInstance(AlarmItem alarmItem, int position) {

        Bundle args = new Bundle();
        SchedulesDetailFragment fragment = new SchedulesDetailFragment();
        fragment.setArguments(args);
        fragment.alarmItem = alarmItem;
        fragment.position = position;
        fragment.isCreate = false;
        return fragment;
    }

    /**
     * Create mode. It has no schedule to load, so initData starts from the current time.
     */
    public static SchedulesDetailFragment newInstance() {
        Bundle args = new Bundle();
        SchedulesDetailFragment fragment = new SchedulesDetailFragment();
        fragment.setArguments(args);
        fragment.isCreate = true;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedules_detail_fragment, container, false);
        init(view);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (AlarmDeviceFragment.alarmDeviceFragmentWidth == 0) {
                    AlarmDeviceFragment.alarmDeviceFragmentWidth = view.getMeasuredWidth();
                    Log.e("SchedulesDetailFragment", "W: " + view.getMeasuredWidth());
                }
            }
        });
        action();
        return view;
    }

    /**
     * Slides the weekday picker in from the right and the repeat list out to the left. The back
     * button's first branch reverses this when both the repeat list and the main scroll view are
     * gone.
     */
    public void showWeekLyDetail() {
        weeklyContainer.startAnimation(enterRight);
        weeklyContainer.setVisibility(View.VISIBLE);
        repeatContainer.startAnimation(exitLeft);
        repeatContainer.setVisibility(View.GONE);
        scheduleTitle.setText(ApplicationService.languageManager.getValue("select_day"));
    }

    /**
     * Returns the first entry with the same device id and the matching register, or null. For a
     * DeviceAir item the register compared is its power register; for any other item it is the set
     * register. getDeviceFromAlarm makes the same comparison with the operands swapped.
     */
    public static DeviceAlarm checkDeivce(DeviceItem item, ArrayList<DeviceAlarm> deviceAlarms) {
        for (DeviceAlarm deviceAlarm : deviceAlarms) {
            if (item instanceof DeviceAir) {
                if (deviceAlarm.getDevice().equals(item.getDevice()) && deviceAlarm.getRegister() == ((DeviceAir) item).getPowerRegister()) {
                    return deviceAlarm;
                }
            } else {
                if (deviceAlarm.getDevice().equals(item.getDevice()) && deviceAlarm.getRegister() == item.getSetRegister()) {
                    return deviceAlarm;
                }
            }
        }
        return null;
    }

    /**
     * Skips the add when an entry with the same device and register already exists, so the
     * existing entry and its value are kept and the new one is dropped.
     */
    public static void addDevice(DeviceAlarm deviceAlarm, ArrayList<DeviceAlarm> deviceAlarms) {
        for (DeviceAlarm alarm : deviceAlarms) {
            if (deviceAlarm.getDevice().equals(alarm.getDevice()) && deviceAlarm.getRegister() == alarm.getRegister()) {
                return;
            }
        }
        deviceAlarms.add(deviceAlarm);
    }

    /**
     * Same lookup as checkDeivce. It compares the power register for a DeviceAir item and the set
     * register otherwise, and returns null when nothing matches.
     */
    public static DeviceAlarm getDeviceFromAlarm(DeviceItem item, ArrayList<DeviceAlarm> deviceAlarms) {
        for (DeviceAlarm deviceAlarm : deviceAlarms) {
            if (item instanceof DeviceAir) {
                if (item.getDevice().equals(deviceAlarm.getDevice()) && ((DeviceAir) item).getPowerRegister() == deviceAlarm.getRegister()) {
                    return deviceAlarm;
                }
            } else {
                if (item.getDevice().equals(deviceAlarm.getDevice()) && item.getSetRegister() == deviceAlarm.getRegister()) {
                    return deviceAlarm;
                }
            }
        }
        return null;
    }

    /**
     * Matches entries by device id and register, and removes each match from the list by object.
     */
    public static void deleteDevice(DeviceAlarm deviceAlarm, ArrayList<DeviceAlarm> deviceAlarms) {
        for (int i = 0; i < deviceAlarms.size(); i++) {
            DeviceAlarm deviceAlarm1 = deviceAlarms.get(i);
            if (deviceAlarm.getDevice().equals(deviceAlarm1.getDevice()) && deviceAlarm.getRegister() == deviceAlarm1.getRegister()) {
                deviceAlarms.remove(deviceAlarm1);
            }
        }
    }

    /**
     * Writes the value into the first entry that matches the item's power register (for DeviceAir)
     * or set register, then stops. If nothing matches, the list is left unchanged.
     */
    public static void setDeviceValue(DeviceItem item, int value, ArrayList<DeviceAlarm> deviceAlarms) {
        for (DeviceAlarm deviceAlarm : deviceAlarms) {
            if (item instanceof DeviceAir) {
                if (deviceAlarm.getDevice().equals(item.getDevice()) && ((DeviceAir) item).getPowerRegister() == deviceAlarm.getRegister()) {
                    deviceAlarm.setValue(value);
                    break;
                }
            } else {
                if (deviceAlarm.getDevice().equals(item.getDevice()) && item.getSetRegister() == deviceAlarm.getRegister()) {
                    deviceAlarm.setValue(value);
                    break;
                }
            }
        }
    }

    /**
     * Matches on the temperature register instead of the power register. In initData this only
     * takes effect if the air entry for the same device was added earlier in the loop; otherwise
     * nothing matches and the stored temperature is dropped.
     */
    public static void setTemperatureAirValue(String device, int temperatureRegister, int value, ArrayList<DeviceAlarm> deviceAlarms) {
        for (DeviceAlarm deviceAlarm : deviceAlarms) {
            if (deviceAlarm.getDevice().equals(device) && deviceAlarm.getTemperatureRegister() == temperatureRegister) {
                deviceAlarm.setTemperatureValue(value);
                break;
            }
        }
    }

    /**
     * Compares the room id as text, case-insensitively, against "" + roomItem.getId(). It then
     * compares the device name case-insensitively within that room. Returns the first match, or
     * null when no room or device matches.
     */
    public static DeviceItem getDevice(String roomId, String device) {
        for (RoomItem roomItem : ApplicationService.homeDataService.getRoomItems()) {
            if (roomId.equalsIgnoreCase("" + roomItem.getId())) {
                for (DeviceItem deviceItem : roomItem.getDeviceItems()) {
                    if (device.equalsIgnoreCase(deviceItem.getDevice())) {
                        return deviceItem;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ApplicationService.appHandler.sendEmptyMessage(SchedulesActivity.HIDE_SCHEDULE_BACKGROUND);
                    }
                }, 200);
            }
        });
    }

    /**
     * Binds all views, builds the notification dialog once, loads the schedule through initData,
     * fills the three time rows and the summary, and then installs the result handler. The order
     * matters: the time rows need the calendars that initData creates.
     */
    private void init(View view) {
        cancelButton = view.findViewById(R.id.cancelButton);
        saveButton = view.findViewById(R.id.saveButton);
        scheduleTitle = view.findViewById(R.id.scheduleTitle);
        backButton = view.findViewById(R.id.backButton);
        addButton = view.findViewById(R.id.addButton);
        noteTextView = view.findViewById(R.id.noteTextView);
        detailTextView = view.findViewById(R.id.detailTextView);
        nameLayout = view.findViewById(R.id.nameLayout);
        // Each row layout repeats the same child ids, so the title and value views are looked up
        // inside their own row rather than in the whole view.
        nameTitleTextView = nameLayout.findViewById(androidx.media.R.id.title);
        nameValueTextView = nameLayout.findViewById(R.id.value);
        timeLayout = view.findViewById(R.id.timeLayout);
        timeTitleTextView = timeLayout.findViewById(androidx.media.R.id.title);
        timeValueTextView = timeLayout.findViewById(R.id.value);
        deviceLayout = view.findViewById(R.id.deviceLayout);
        deviceTitleTextView = deviceLayout.findViewById(androidx.media.R.id.title);
        deviceValueTextView = deviceLayout.findViewById(R.id.value);
        repeatLayout = view.findViewById(R.id.repeatLayout);
        repeatTitleTextView = repeatLayout.findViewById(androidx.media.R.id.title);
        repeatValueTextView = repeatLayout.findViewById(R.id.value);
        addTimeOnOffLayout = view.findViewById(R.id.addTimeOnOffLayout);
        addTimeOnOffTitleTextView = addTimeOnOffLayout.findViewById(androidx.media.R.id.title);
        addTimeOnOffSwitchCompat = addTimeOnOffLayout.findViewById(R.id.switchCompat);
        timeOffLayout = view.findViewById(R.id.timeOffLayout);
        startTimeLayout = view.findViewById(R.id.startTimeLayout);
        startTimeTitleTextView = startTimeLayout.findViewById(androidx.media.R.id.title);
        startTimeValueTextView = startTimeLayout.findViewById(R.id.value);
        endTimeLayout = view.findViewById(R.id.endTimeLayout);
        endTimeTitleTextView = endTimeLayout.findViewById(androidx.media.R.id.title);
        endTimeValueTextView = endTimeLayout.findViewById(R.id.value);
        repeatContainer = view.findViewById(R.id.repeatContainer);
        weeklyContainer = view.findViewById(R.id.weeklyContainer);
        scrollView = view.findViewById(R.id.scrollView);

        scheduleTitle.setTypeface(FontManager.textMediumFont);
        cancelButton.setTypeface(FontManager.textRegularFont);
        saveButton.setTypeface(FontManager.textMediumFont);

        saveButton.setText(ApplicationService.languageManager.getValue("save"));
        cancelButton.setText(ApplicationService.languageManager.getValue("cancel"));

        nameTitleTextView.setText(ApplicationService.languageManager.getValue("schedule_name"));
        nameTitleTextView.setTypeface(FontManager.textRegularFont);
        nameValueTextView.setText(ApplicationService.languageManager.getValue("no_name"));
        nameValueTextView.setTypeface(FontManager.textRegularFont);

        timeTitleTextView.setText(ApplicationService.languageManager.getValue("schedule_set_time"));
        timeTitleTextView.setTypeface(FontManager.textRegularFont);
        timeValueTextView.setTypeface(FontManager.textRegularFont);

        deviceTitleTextView.setText(ApplicationService.languageManager.getValue("devices"));
        // Starting label of 0 devices. initData and the back button replace it with the real
        // count.
        deviceValueTextView.setText("0" + " " + ApplicationService.languageManager.getValue("device").toLowerCase());
        deviceTitleTextView.setTypeface(FontManager.textRegularFont);
        deviceValueTextView.setTypeface(FontManager.textRegularFont);

        repeatTitleTextView.setText(ApplicationService.languageManager.getValue("repeat"));
        repeatTitleTextView.setTypeface(FontManager.textRegularFont);
        repeatValueTextView.setTypeface(FontManager.textRegularFont);

        addTimeOnOffTitleTextView.setText(ApplicationService.languageManager.getValue("time_limit"));

        startTimeTitleTextView.setText(ApplicationService.languageManager.getValue("response_start_time"));
        startTimeTitleTextView.setTypeface(FontManager.textRegularFont);
        startTimeValueTextView.setTypeface(FontManager.textRegularFont);

        endTimeTitleTextView.setText(ApplicationService.languageManager.getValue("response_end_time"));
        endTimeTitleTextView.setTypeface(FontManager.textRegularFont);
        endTimeValueTextView.setTypeface(FontManager.textRegularFont);

        // Created before initData, which adds the starting weekday or the saved weekdays to it.
        dayOfWeek = new ArrayList<>();
        enterRight = AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_right);
        exitRight = AnimationUtils.loadAnimation(getContext(), R.anim.exit_to_right);
        enterLeft = AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_left);
        exitLeft = AnimationUtils.loadAnimation(getContext(), R.anim.exit_to_left);
        // The dialog is built once here and reused. showAlert only changes its text and shows it.
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(getContext(), R.style.ThemeDialog));

        View dialogView = layoutInflater.inflate(R.layout.dialog_notify, null);

        builder.setView(dialogView);
        confirm = dialogView.findViewById(R.id.confirm);
        title = dialogView.findViewById(androidx.media.R.id.title);

        title.setTypeface(FontManager.textMediumFont);
        title.setText(ApplicationService.languageManager.getValue("notification"));

        confirm.setTypeface(FontManager.textRegularFont);
        Button okButton = dialogView.findViewById(R.id.okButton);
        okButton.setTypeface(FontManager.textRegularFont);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        // Touching outside does not close the dialog. The OK button dismisses it.
        alertDialog.setCanceledOnTouchOutside(false);

        // Must come before the setTimeText calls below, because it is the place where the three
        // calendars are created.
        initData();

        // The markers are still empty here. In 12-hour mode setTimeText therefore reads each
        // marker out of the formatted text and returns it, and the result is stored for later
        // picker launches.
        ampmValueTime = setTimeText(timeValueTextView, timeCalendar, ampmValueTime);
        ampmValueStartTime = setTimeText(startTimeValueTextView, startTimeCalendar, ampmValueStartTime);
        ampmValueEndTime = setTimeText(endTimeValueTextView, endTimeCalendar, ampmValueEndTime);

        // Needs recurrentScheduleView and the filled time rows, so it runs only after initData and
        // setTimeText.
        showDetailTextView();
        // Stored in a static field on ApplicationService, so whoever posts there reaches the
        // fragment that ran init most recently. A new instance replaces the handler of an older
        // one.
        ApplicationService.musicScheduleEditHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Reads back the same extra keys the time row sent. The month is 0-based like
                    // Calendar.MONTH. In 12-hour mode the hour is 0 to 11 and goes into the
                    // clone's hour-of-day field as is; the marker is passed along to
                    // convertTimeFromAPPMTo24h when the string is built.
                    case SET_TIME:
                        Intent timeIntent = (Intent) msg.obj;
                        // Working on a clone keeps the existing seconds and time zone. Only the
                        // instant is copied back into timeCalendar.
                        Calendar timeTemp = (Calendar) timeCalendar.clone();
                        timeTemp.set(timeIntent.getIntExtra("year", 0),
                                timeIntent.getIntExtra("month", 0),
                                timeIntent.getIntExtra("day", 0),
                                timeIntent.getIntExtra("hour", 0),
                                timeIntent.getIntExtra("minute", 0));
                        ampmValueTime = timeIntent.getStringExtra("am_pm");

                        timeCalendar.setTime(timeTemp.getTime());


                        // Until the user edits the weekdays by hand, the selected weekday follows
                        // the chosen date. Picking a Wednesday resets the list to [4] and reloads
                        // both views.
                        if (!weekDetailView.isSelectChange()) {
                            dayOfWeek.clear();
                            dayOfWeek.add(timeCalendar.get(Calendar.DAY_OF_WEEK));
                            weekDetailView.setDayOfWeek(dayOfWeek);
                            weekDetailView.loadDayOfWeek();
                            recurrentScheduleView.setDayOfWeek(weekDetailView.getDayOfWeek());
                            recurrentScheduleView.loadDailyDetail();
                        }

                        // Rebuilt from the updated calendar so that what is saved and what the
                        // check methods parse match the new pick.
                        timeSet = DatetimeConvert.getDatetime(timeCalendar);
                        timeSet = ApplicationService.convertTimeFromAPPMTo24h(timeSet, ampmValueTime);
                        // The returned marker is ignored here because ampmValueTime was already
                        // taken from the intent.
                        setTimeText(timeValueTextView, timeCalendar, ampmValueTime);
                        break;
                    // Applies a new start time. checkStartTime then moves the end time to the
                    // following day if the new start falls after the current end.
                    case START_TIME:
                        Intent startTimeIntent = (Intent) msg.obj;
                        Calendar startTemp = (Calendar) startTimeCalendar.clone();
                        startTemp.set(startTimeIntent.getIntExtra("year", 0),
                                startTimeIntent.getIntExtra("month", 0),
                                startTimeIntent.getIntExtra("day", 0),
                                startTimeIntent.getIntExtra("hour", 0),
                                startTimeIntent.getIntExtra("minute", 0));
                        ampmValueStartTime = startTimeIntent.getStringExtra("am_pm");

                        startTimeCalendar.setTime(startTemp.getTime());
                        startTimeSet = DatetimeConvert.getDatetime(startTimeCalendar);
                        startTimeSet = ApplicationService.convertTimeFromAPPMTo24h(startTimeSet, ampmValueStartTime);
                        // Compares the new startTimeSet with the end string as it stands before
                        // any adjustment, and may rewrite endTimeSet and the end row.
                        checkStartTime(startTimeCalendar, startTimeSet, endTimeSet);

                        setTimeText(startTimeValueTextView, startTimeCalendar, ampmValueStartTime);
                        break;
                    // The candidate end time is converted and checked before anything is
                    // committed. A rejected end leaves endTimeCalendar, endTimeSet and the row
                    // text unchanged and shows the warning dialog.
                    case END_TIME:
                        Intent endTimeIntent = (Intent) msg.obj;
                        Calendar endTemp = (Calendar) endTimeCalendar.clone();
                        endTemp.set(endTimeIntent.getIntExtra("year", 0),
                                endTimeIntent.getIntExtra("month", 0),
                                endTimeIntent.getIntExtra("day", 0),
                                endTimeIntent.getIntExtra("hour", 0),
                                endTimeIntent.getIntExtra("minute", 0));
                        ampmValueEndTime = endTimeIntent.getStringExtra("am_pm");

                        String newEndTime = ApplicationService.convertTimeFromAPPMTo24h(
                                DatetimeConvert.getDatetime(endTemp), ampmValueEndTime);
                        if (checkEndTime(startTimeSet, newEndTime)) {
                            endTimeCalendar.setTime(endTemp.getTime());
                            endTimeSet = DatetimeConvert.getDatetime(endTimeCalendar);
                            endTimeSet = ApplicationService.convertTimeFromAPPMTo24h(endTimeSet, ampmValueEndTime);
                            setTimeText(endTimeValueTextView, endTimeCalendar, ampmValueEndTime);
                        } else {
                            showAlert(ApplicationService.languageManager.getValue("schedule_end_warning"));
                        }
                        break;
                    // Result of the name dialog, which the name row starts with request code 536.
                    // msg.obj carries the new name text.
                    case 536:
                        String name_schedule = (String) msg.obj;
                        nameValueTextView.setText(name_schedule);
                        break;
                }
                // Runs after every message, including codes no case handles, so the summary and
                // limit texts always reflect the latest values.
                showDetailTextView();
            }
        };
    }

    /**
     * Returns true when the time limit is off. Otherwise the trigger must fall between start and
     * stop, both ends included, compared to the millisecond. If a string fails to parse, that
     * calendar and any later ones in the try keep the current time from getInstance.
     */
    private boolean checkOnceTimeAvailable(String now, String start, String stop) {
        if (!addTimeOnOffSwitchCompat.isChecked()) {
            return true;
        }

        Calendar cNow = Calendar.getInstance();
        Calendar cStart = Calendar.getInstance();
        Calendar cStop = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        try {
            // Setting the date to the given date
            cNow.setTime(format.parse(now));
            cStart.setTime(format.parse(start));
            cStop.setTime(format.parse(stop));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return cNow.getTimeInMillis() >= cStart.getTimeInMillis() && cNow.getTimeInMillis() <= cStop.getTimeInMillis();
    }

    /**
     * Returns true when the limit is off, or when the limit touches three or more calendar days,
     * since every time of day then lies inside it. With two days, a trigger minute after the start
     * minute or before the stop minute passes. For example, a 22:00 start with a 06:00 stop lets
     * 23:00 (1380 > 1320) pass but rejects 07:00 (420).
     */
    private boolean checkDailyTimeAvailable(String now, String start, String stop) {
        if (!addTimeOnOffSwitchCompat.isChecked()) {
            return true;
        }

        Calendar cNow = Calendar.getInstance();
        Calendar cStart = Calendar.getInstance();
        Calendar cStop = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        try {
            // Setting the date to the given date
            cNow.setTime(format.parse(now));
            cStart.setTime(format.parse(start));
            cStop.setTime(format.parse(stop));
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Counts the calendar days the limit touches, both ends included. Each day is keyed as
        // YEAR * 372 + MONTH * 31 + DAY_OF_MONTH, so within a year 5 March (MONTH 2) adds 67 to
        // the year part, and the key keeps growing across a year end.
        int count = 0;
        Calendar cDay = (Calendar) cStart.clone();
        while (cDay.get(Calendar.YEAR) * 372 + cDay.get(Calendar.MONTH) * 31 + cDay.get(Calendar.DAY_OF_MONTH) <= cStop.get(Calendar.YEAR) * 372 + cStop.get(Calendar.MONTH) * 31 + cStop.get(Calendar.DAY_OF_MONTH)) {
            count++;
            cDay.add(Calendar.DAY_OF_MONTH, 1);
        }

        if (count >= 3) {
            return true;
        } else {
            Log.e("SchedulesDetail", " Số ngày: " + count);
            // Minutes since midnight. For example 07:30 gives 450, and this makes times on
            // different dates comparable.
            int timeNow = cNow.get(Calendar.HOUR_OF_DAY) * 60 + cNow.get(Calendar.MINUTE);
            int startNow = cStart.get(Calendar.HOUR_OF_DAY) * 60 + cStart.get(Calendar.MINUTE);
            int stopNow = cStop.get(Calendar.HOUR_OF_DAY) * 60 + cStop.get(Calendar.MINUTE);
            // A two-day limit with neither condition met falls through to the same-day range test
            // below, which then also fails unless the start minute is at or before the stop
            // minute.
            if (count == 2) {
                if (timeNow > startNow) {
                    return true;
                } else if (timeNow < stopNow) {
                    return true;
                }
            }
            // Covers a single-day limit, and any case where cStop's day comes before cStart's so
            // that count stays 0.
            return timeNow >= startNow && timeNow <= stopNow;
        }
    }

    /**
     * Lists the weekday of every calendar day from start to stop. Seven or more days cover the
     * whole week and pass. Otherwise each selected weekday is looked up: an inside day passes
     * outright, the first day needs trigger ≥ start minute, the last day needs trigger ≤ stop
     * minute, and a one-day limit needs both. For example, Friday 20:00 to Sunday 08:00 gives
     * [6,7,1], where Saturday passes and Sunday at 09:00 does not.
     */
    private boolean checkWeeklyTimeAvailable(String now, String start, String stop) {
        if (!addTimeOnOffSwitchCompat.isChecked()) {
            return true;
        }

        Calendar cNow = Calendar.getInstance();
        Calendar cStart = Calendar.getInstance();
        Calendar cStop = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        try {
            // Setting the date to the given date
            cNow.setTime(format.parse(now));
            cStart.setTime(format.parse(start));
            cStop.setTime(format.parse(stop));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        ArrayList<Integer> array = new ArrayList<>();
        int count = 0;
        Calendar cDay = (Calendar) cStart.clone();
        while (cDay.get(Calendar.YEAR) * 372 + cDay.get(Calendar.MONTH) * 31 + cDay.get(Calendar.DAY_OF_MONTH) <= cStop.get(Calendar.YEAR) * 372 + cStop.get(Calendar.MONTH) * 31 + cStop.get(Calendar.DAY_OF_MONTH)) {
            count++;
            array.add(cDay.get(Calendar.DAY_OF_WEEK));
            cDay.add(Calendar.DAY_OF_MONTH, 1);
        }

        if (count >= 7) {
            return true;
        }

        for (Integer date : recurrentScheduleView.getDayOfWeek()
        ) {
            // This local shadows the position field. indexOf gives the first occurrence, or -1
            // when the weekday is not in the limit, and no branch below accepts -1.
            int position = array.indexOf(date);
            if (count >= 2) {
                if (position >= 1 && position < array.size() - 1) {
                    return true;
                } else {
                    if (position == 0) {
                        int timeNow = cNow.get(Calendar.HOUR_OF_DAY) * 60 + cNow.get(Calendar.MINUTE);
                        int startNow = cStart.get(Calendar.HOUR_OF_DAY) * 60 + cStart.get(Calendar.MINUTE);
                        if (timeNow >= startNow) {
                            return true;
                        }
                    } else if (position == array.size() - 1) {
                        int timeNow = cNow.get(Calendar.HOUR_OF_DAY) * 60 + cNow.get(Calendar.MINUTE);
                        int stopNow = cStop.get(Calendar.HOUR_OF_DAY) * 60 + cStop.get(Calendar.MINUTE);
                        if (timeNow <= stopNow) {
                            return true;
                        }
                    }
                }
            } else if (count > 0) {
                if (position >= 0) {
                    int timeNow = cNow.get(Calendar.HOUR_OF_DAY) * 60 + cNow.get(Calendar.MINUTE);
                    int startNow = cStart.get(Calendar.HOUR_OF_DAY) * 60 + cStart.get(Calendar.MINUTE);
                    int stopNow = cStop.get(Calendar.HOUR_OF_DAY) * 60 + cStop.get(Calendar.MINUTE);
                    if (timeNow >= startNow && timeNow <= stopNow) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Keys dates as MONTH * 31 + DAY_OF_MONTH and ignores the year, so 5 March is 2 * 31 + 5 = 67.
     * The trigger date must fall inside the key range. After that, a limit of three or more days
     * passes, a two-day limit applies the same minute test as the daily check, and a one-day limit
     * needs the trigger minute inside start and stop.
     */
    private boolean checkMonthlyTimeAvailable(String now, String start, String stop) {
        if (!addTimeOnOffSwitchCompat.isChecked()) {
            return true;
        }
        Calendar cNow = Calendar.getInstance();
        Calendar cStart = Calendar.getInstance();
        Calendar cStop = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        try {
            // Setting the date to the given date
            cNow.setTime(format.parse(now));
            cStart.setTime(format.parse(start));
            cStop.setTime(format.parse(stop));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int count = 0;
        Calendar cDay = (Calendar) cStart.clone();
        while (cDay.get(Calendar.YEAR) * 372 + cDay.get(Calendar.MONTH) * 31 + cDay.get(Calendar.DAY_OF_MONTH) <= cStop.get(Calendar.YEAR) * 372 + cStop.get(Calendar.MONTH) * 31 + cStop.get(Calendar.DAY_OF_MONTH)) {
            count++;
            cDay.add(Calendar.DAY_OF_MONTH, 1);
        }

        int nowCount = cNow.get(Calendar.MONTH) * 31 + cNow.get(Calendar.DAY_OF_MONTH);
        int startCount = cStart.get(Calendar.MONTH) * 31 + cStart.get(Calendar.DAY_OF_MONTH);
        int stopCount = cStop.get(Calendar.MONTH) * 31 + cStop.get(Calendar.DAY_OF_MONTH);

        if (nowCount >= startCount && nowCount <= stopCount) {
            if (count >= 3) {
                return true;
            } else if (count == 2) {
                int timeNow = cNow.get(Calendar.HOUR_OF_DAY) * 60 + cNow.get(Calendar.MINUTE);
                int startNow = cStart.get(Calendar.HOUR_OF_DAY) * 60 + cStart.get(Calendar.MINUTE);
                int stopNow = cStop.get(Calendar.HOUR_OF_DAY) * 60 + cStop.get(Calendar.MINUTE);
                if (timeNow > startNow) {
                    return true;
                } else if (timeNow < stopNow) {
                    return true;
                }
            } else {
                int timeNow = cNow.get(Calendar.HOUR_OF_DAY) * 60 + cNow.get(Calendar.MINUTE);
                int startNow = cStart.get(Calendar.HOUR_OF_DAY) * 60 + cStart.get(Calendar.MINUTE);
                int stopNow = cStop.get(Calendar.HOUR_OF_DAY) * 60 + cStop.get(Calendar.MINUTE);
                if (timeNow >= startNow && timeNow <= stopNow) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same month-and-day key as the monthly check, ignoring the year, and then a minute test on
     * every day of the range. For example, with 10 June 08:00 to 12 June 18:00, a trigger on 11
     * June at 20:00 is inside the dates but 1200 > 1080, so it fails.
     */
    private boolean checkYearlyTimeAvailable(String now, String start, String stop) {
        if (!addTimeOnOffSwitchCompat.isChecked()) {
            return true;
        }

        Calendar cNow = Calendar.getInstance();
        Calendar cStart = Calendar.getInstance();
        Calendar cStop = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        try {
            // Setting the date to the given date
            cNow.setTime(format.parse(now));
            cStart.setTime(format.parse(start));
            cStop.setTime(format.parse(stop));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int nowCount = cNow.get(Calendar.MONTH) * 31 + cNow.get(Calendar.DAY_OF_MONTH);
        int startCount = cStart.get(Calendar.MONTH) * 31 + cStart.get(Calendar.DAY_OF_MONTH);
        int stopCount = cStop.get(Calendar.MONTH) * 31 + cStop.get(Calendar.DAY_OF_MONTH);

        if (nowCount >= startCount && nowCount <= stopCount) {
            int timeNow = cNow.get(Calendar.HOUR_OF_DAY) * 60 + cNow.get(Calendar.MINUTE);
            int startNow = cStart.get(Calendar.HOUR_OF_DAY) * 60 + cStart.get(Calendar.MINUTE);
            int stopNow = cStop.get(Calendar.HOUR_OF_DAY) * 60 + cStop.get(Calendar.MINUTE);
            if (timeNow >= startNow && timeNow <= stopNow) {
                return true;
            }
        }
        return false;
    }

    /**
     * When the start is later than the end, the end calendar takes the start's date plus one day.
     * It keeps its own hour and minute and gains 15 seconds on top of the start's seconds, so a
     * 23:00 start with a 09:00 end gives an end at 09:00:15 the next day. The end string and row
     * are rebuilt, and a toast tells the user.
     */
    private boolean checkStartTime(Calendar calendar, String startTimeSet, String endTimeSet) {

        Calendar startTimeTemp = Calendar.getInstance();
        Calendar endTimeTemp = Calendar.getInstance();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            startTimeTemp.setTime(simpleDateFormat.parse(startTimeSet));
            endTimeTemp.setTime(simpleDateFormat.parse(endTimeSet));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (startTimeTemp.getTimeInMillis() > endTimeTemp.getTimeInMillis()) {
            int hour = endTimeCalendar.get(Calendar.HOUR_OF_DAY);
            int minute = endTimeCalendar.get(Calendar.MINUTE);
            endTimeCalendar.setTime(calendar.getTime());
            endTimeCalendar.add(Calendar.DATE, 1);
            endTimeCalendar.set(Calendar.HOUR_OF_DAY, hour);
            endTimeCalendar.set(Calendar.MINUTE, minute);
            endTimeCalendar.add(Calendar.SECOND, 15);
            this.endTimeSet = DatetimeConvert.getDatetime(endTimeCalendar);
            this.endTimeSet = ApplicationService.convertTimeFromAPPMTo24h(this.endTimeSet, ampmValueEndTime);
            setTimeText(endTimeValueTextView, endTimeCalendar, ampmValueEndTime);
            Toast.makeText(getActivity(), ApplicationService.languageManager.getValue("change_endtime"), Toast.LENGTH_LONG).show();
        }
        return true;
    }

    /**
     * Strictly later is required, so an end equal to the start is rejected. A string that fails to
     * parse leaves its calendar at the current time.
     */
    private boolean checkEndTime(String startTimeSet, String endTimeSet) {
        Calendar startTimeTemp = Calendar.getInstance();
        Calendar endTimeTemp = Calendar.getInstance();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            startTimeTemp.setTime(simpleDateFormat.parse(startTimeSet));
            endTimeTemp.setTime(simpleDateFormat.parse(endTimeSet));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return endTimeTemp.getTimeInMillis() > startTimeTemp.getTimeInMillis();
    }

    /**
     * When the text splits on spaces into exactly three parts, the middle part is replaced by the
     * marker, so "a b c" becomes "a <marker> c". Any other text is returned as it is.
     */
    private String convertTimeText(String time, String ampm) {
        String[] timeText = time.split(" ");
        if (timeText.length == 3) {
            return timeText[0] + " " + ampm + " " + timeText[2];
        }
        return time;
    }

    /**
     * Resets the shared device list and fills every field for either a new or an edited schedule.
     * It ends by building the three serialized strings. At this point in init the marker fields
     * are still empty, so those strings are converted without a marker.
     */
    private void initData() {
        if (deviceAlarms != null) {
            deviceAlarms.clear();
        }
        if (isCreate) {
            timeCalendar = Calendar.getInstance();
            startTimeCalendar = Calendar.getInstance();
            endTimeCalendar = Calendar.getInstance();
            // A new schedule gets a default limit window of one hour, starting now. The window
            // stays hidden until the switch is turned on.
            endTimeCalendar.add(Calendar.HOUR, 1);

            timeOffLayout.setVisibility(View.GONE);
            detailTextView.setVisibility(View.GONE);
            // Save stays disabled until at least one device action exists. The back button
            // re-enables it after the device screen is closed.
            saveButton.setAlpha(0.5f);
            saveButton.setEnabled(false);
            dayOfWeek.add(timeCalendar.get(Calendar.DAY_OF_WEEK));
            recurrent = "once";
            weekDetailView = new WeekDetailAlarmView(getContext(), dayOfWeek);
            recurrentScheduleView = new RecurrentAlarmView(getContext(), recurrent, dayOfWeek);
            repeatContainer.addView(recurrentScheduleView.getView());
            weeklyContainer.addView(weekDetailView.getView());
            scheduleTitle.setText(ApplicationService.languageManager.getValue("add_schedule"));
            // Code 0 maps to "once", which is also the language key for the repeat row.
            repeatValueTextView.setText(ApplicationService.languageManager.getValue(getRecurrentString(0)));
        } else {
            timeCalendar = DatetimeConvert.stringToDate(alarmItem.getTime());
            String start = alarmItem.getStart();
            startTimeCalendar = DatetimeConvert.stringToDate(start);
            endTimeCalendar = DatetimeConvert.stringToDate(alarmItem.getStop());
            nameValueTextView.setText(alarmItem.getName());
            enable = alarmItem.getEnable();
            // An empty stored start means the schedule was saved without a limit, so the switch is
            // turned off. The end calendar is moved one hour later to give the window a default
            // length if the user turns the limit on.
            if (start.equals("")) {
                addTimeOnOffSwitchCompat.setChecked(false);
                isEnableSwitchCompat = false;
                timeOffLayout.setVisibility(View.GONE);
                detailTextView.setVisibility(View.GONE);
                endTimeCalendar.add(Calendar.HOUR_OF_DAY, 1);
            } else {
                addTimeOnOffSwitchCompat.setChecked(true);
                isEnableSwitchCompat = true;
                timeOffLayout.setVisibility(View.VISIBLE);
                detailTextView.setVisibility(View.VISIBLE);
            }


            repeatValueTextView.setText(ApplicationService.languageManager.getValue(getRecurrentString(alarmItem.getRecurrent())));
            // Stored weekdays look like "2|4|6" and become [2, 4, 6]. Integer.parseInt throws on a
            // part that is not a number. With no stored days, the trigger date's weekday is used.
            if (!alarmItem.getDays().equals("")) {
                String[] arrayDay = alarmItem.getDays().replace("|", " ").split(" ");
                for (int i = 0; i < arrayDay.length; i++) {
                    dayOfWeek.add(Integer.parseInt(arrayDay[i]));
                }
            } else {
                dayOfWeek.add(timeCalendar.get(Calendar.DAY_OF_WEEK));
            }
            recurrent = getRecurrentString(alarmItem.getRecurrent());

            weekDetailView = new WeekDetailAlarmView(getContext(), dayOfWeek);
            recurrentScheduleView = new RecurrentAlarmView(getContext(), recurrent, dayOfWeek);
            repeatContainer.addView(recurrentScheduleView.getView());
            weeklyContainer.addView(weekDetailView.getView());
            // Rebuilds the action list from the stored register writes, which come in three kinds.
            // A power-register write of a known air device becomes a type 1 entry. A
            // temperature-register write is folded into that device's existing entry. Any other
            // write becomes a type 0 entry, but only if homeDataService returned a device for it.
            for (DeviceAlarmItem deviceAlarmItem : alarmItem.getDeviceAlarmItems()) {
                DeviceItem deviceItem = ApplicationService.homeDataService.getRoomID(deviceAlarmItem.getDevice(), deviceAlarmItem.getRegister());
                // isAirDevice also sets the deviceAir field that the next line reads.
                if (isAirDevice(deviceAlarmItem)) {
                    DeviceAlarm deviceAlarm = new DeviceAlarm(deviceAir.getRoomID(), deviceAlarmItem.getDevice(), deviceAlarmItem.getRegister(), deviceAlarmItem.getValue(), 1, deviceAir);
                    deviceAlarms.add(deviceAlarm);
                } else if (isAirDeviceTempValue(deviceAlarmItem)) {
                    setTemperatureAirValue(deviceAlarmItem.getDevice(), deviceAlarmItem.getRegister(), deviceAlarmItem.getValue(), deviceAlarms);
                } else {
                    if (deviceItem != null) {
                        DeviceAlarm deviceAlarm = new DeviceAlarm(deviceItem.getRoomID(), deviceAlarmItem.getDevice(), deviceAlarmItem.getRegister(), deviceAlarmItem.getValue(), 0, deviceItem);
                        deviceAlarms.add(deviceAlarm);
                    }
                }
            }
            // Label such as "3 " followed by the lower-cased "device" text. Save is enabled only
            // when the list is non-empty.
            deviceValueTextView.setText(deviceAlarms.size() + " " + ApplicationService.languageManager.getValue("device").toLowerCase());
            if (deviceAlarms.size() > 0) {
                saveButton.setAlpha(1f);
                saveButton.setEnabled(true);
            } else {
                saveButton.setAlpha(0.5f);
                saveButton.setEnabled(false);
            }
            scheduleTitle.setText(ApplicationService.languageManager.getValue("edit_schedule"));
        }

        timeSet = DatetimeConvert.getDatetime(timeCalendar);
        timeSet = ApplicationService.convertTimeFromAPPMTo24h(timeSet, ampmValueTime);

        startTimeSet = DatetimeConvert.getDatetime(startTimeCalendar);
        startTimeSet = ApplicationService.convertTimeFromAPPMTo24h(startTimeSet, ampmValueStartTime);

        endTimeSet = DatetimeConvert.getDatetime(endTimeCalendar);
        endTimeSet = ApplicationService.convertTimeFromAPPMTo24h(endTimeSet, ampmValueEndTime);
    }

    /**
     * The main time row uses a pattern without the year, while the start and end rows add the
     * year. When a marker is given, the first token found among "SA", "AM", "CH" and "PM", checked
     * in that order, is replaced by it everywhere. Without a marker in 12-hour mode, the marker is
     * read as the second word of the first comma part, so "08:30 PM" gives "PM". Returns the
     * marker it was given or the one it read.
     */
    protected String setTimeText(TextView timeValueTextView, Calendar calendar, String ampmValue) {
        String timeText = DatetimeConvert.getDatetime(calendar, timeValueTextView == this.timeValueTextView
                ? "HH:mm, EEEE, dd MMMM" : "HH:mm, EEEE, dd MMMM, yyyy", "");
        timeText = ApplicationService.convertTimeDeviceScheduleWithIs24h(timeText);
        if (!ampmValue.equals("")) {
            if (timeText.contains("SA")) {
                timeText = timeText.replace("SA", ampmValue);
            } else if (timeText.contains("AM")) {
                timeText = timeText.replace("AM", ampmValue);
            } else if (timeText.contains("CH")) {
                timeText = timeText.replace("CH", ampmValue);
            } else if (timeText.contains("PM")) {
                timeText = timeText.replace("PM", ampmValue);
            }
        } else {
            if (!ApplicationService.is24h()) {
                String[] temp = timeText.split(",");
                String timeValue = temp[0].split(" ")[1];
                ampmValue = timeValue;
            } else {
                ampmValue = "";
            }
        }
        timeValueTextView.setText(timeText);

        return ampmValue;
    }

    /**
     * Matches on device id and power register against SchedulesActivity.airDeviceAlarms. On a
     * match it also stores the device in deviceAir.
     */
    private boolean isAirDevice(DeviceAlarmItem deviceAlarmItem) {
        for (AirDeviceAlarm airDeviceAlarm : SchedulesActivity.airDeviceAlarms) {
            if (airDeviceAlarm.getDevice().equals(deviceAlarmItem.getDevice()) && airDeviceAlarm.getPowerRegister() == deviceAlarmItem.getRegister()) {
                deviceAir = (DeviceAir) airDeviceAlarm.getDeviceItem();
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as isAirDevice but on the temperature register. It has no side effect.
     */
    private boolean isAirDeviceTempValue(DeviceAlarmItem deviceAlarmItem) {
        for (AirDeviceAlarm airDeviceAlarm : SchedulesActivity.airDeviceAlarms) {
            if (airDeviceAlarm.getDevice().equals(deviceAlarmItem.getDevice()) && airDeviceAlarm.getTemperatureRegister() == deviceAlarmItem.getRegister()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sub-screens are shown by hiding the main scroll view and swapping the header buttons. The
     * back button reverses whichever sub-screen is open.
     */
    private void action() {

        // Puts a fresh DeviceSelectedFragment in deviceSelectedContainer, shows back and add, and
        // hides cancel and save. It sets isDetailDevice so that back removes this fragment.
        deviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDetailDevice = true;
                deviceSelectedFragment = DeviceSelectedFragment.newInstance(null);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                transaction.replace(R.id.deviceSelectedContainer, deviceSelectedFragment);
                transaction.commit();
                scrollView.startAnimation(exitLeft);
                scrollView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                scheduleTitle.setText(ApplicationService.languageManager.getValue("device_list"));
            }
        });

        // Opens AlarmDeviceFragment in deviceContainer, sliding in from the bottom.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlarmDeviceFragment fragment = AlarmDeviceFragment.newInstance(null);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_top);
                transaction.replace(R.id.deviceContainer, fragment);
                transaction.commit();
            }
        });

        // Sends the current date and time to the picker activity. The hour is hour-of-day in
        // 24-hour mode and 0 to 11 with the marker otherwise. The handler's SET_TIME case reads
        // back the same extra keys.
        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent setDateTimeAlarmIntent = new Intent(getActivity(), SetDateTimeAlarmDialog.class);
                setDateTimeAlarmIntent.putExtra("year", timeCalendar.get(Calendar.YEAR));
                setDateTimeAlarmIntent.putExtra("month", timeCalendar.get(Calendar.MONTH));
                setDateTimeAlarmIntent.putExtra("day", timeCalendar.get(Calendar.DAY_OF_MONTH));
                if (ApplicationService.is24h()) {
                    setDateTimeAlarmIntent.putExtra("hour", timeCalendar.get(Calendar.HOUR_OF_DAY));
                } else {
                    setDateTimeAlarmIntent.putExtra("hour", timeCalendar.get(Calendar.HOUR));
                }
                setDateTimeAlarmIntent.putExtra("minute", timeCalendar.get(Calendar.MINUTE));
                setDateTimeAlarmIntent.putExtra("am_pm", ampmValueTime);
                setDateTimeAlarmIntent.putExtra("type", SET_TIME);
                startActivityForResult(setDateTimeAlarmIntent, 0);
            }
        });

        // Same as the time row, plus the repeat mode. Type START_TIME selects the handler case
        // that applies the result.
        startTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent setDateTimeAlarmIntent = new Intent(getActivity(), SetDateTimeAlarmDialog.class);
                setDateTimeAlarmIntent.putExtra("year", startTimeCalendar.get(Calendar.YEAR));
                setDateTimeAlarmIntent.putExtra("month", startTimeCalendar.get(Calendar.MONTH));
                setDateTimeAlarmIntent.putExtra("day", startTimeCalendar.get(Calendar.DAY_OF_MONTH));

                if (ApplicationService.is24h()) {
                    setDateTimeAlarmIntent.putExtra("hour", startTimeCalendar.get(Calendar.HOUR_OF_DAY));
                } else {
                    setDateTimeAlarmIntent.putExtra("hour", startTimeCalendar.get(Calendar.HOUR));
                }
                setDateTimeAlarmIntent.putExtra("minute", startTimeCalendar.get(Calendar.MINUTE));
                setDateTimeAlarmIntent.putExtra("am_pm", ampmValueStartTime);
                setDateTimeAlarmIntent.putExtra("type", START_TIME);
                setDateTimeAlarmIntent.putExtra("recurrent", recurrent);
                startActivityForResult(setDateTimeAlarmIntent, 1);
            }
        });

        // Same as the start row, for the end of the limit window. Type END_TIME selects the
        // handler case that validates the result.
        endTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent setDateTimeAlarmIntent = new Intent(getActivity(), SetDateTimeAlarmDialog.class);
                setDateTimeAlarmIntent.putExtra("year", endTimeCalendar.get(Calendar.YEAR));
                setDateTimeAlarmIntent.putExtra("month", endTimeCalendar.get(Calendar.MONTH));
                setDateTimeAlarmIntent.putExtra("day", endTimeCalendar.get(Calendar.DAY_OF_MONTH));

                if (ApplicationService.is24h()) {
                    setDateTimeAlarmIntent.putExtra("hour", endTimeCalendar.get(Calendar.HOUR_OF_DAY));
                } else {
                    setDateTimeAlarmIntent.putExtra("hour", endTimeCalendar.get(Calendar.HOUR));
                }
                setDateTimeAlarmIntent.putExtra("minute", endTimeCalendar.get(Calendar.MINUTE));
                setDateTimeAlarmIntent.putExtra("am_pm", ampmValueEndTime);
                setDateTimeAlarmIntent.putExtra("type", END_TIME);
                setDateTimeAlarmIntent.putExtra("recurrent", recurrent);
                startActivityForResult(setDateTimeAlarmIntent, 2);

            }
        });

        // Hides the fragment without saving. Its fields and the shared device list keep their
        // current values.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideFragment();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ApplicationService.appHandler.sendEmptyMessage(SchedulesActivity.HIDE_SCHEDULE_BACKGROUND);
                            }
                        }, 200);
                    }
                });
            }
        });

        // Reachable only while the save button is enabled, which needs at least one device action.
        // New schedules are added and edited ones are written back under their saved index.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCreate) {
                    ApplicationService.alarmService.addSchedule(getScheduleData());
                } else {
                    ApplicationService.alarmService.editSchedule(getScheduleDataEdit(position));
                }
                hideFragment();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ApplicationService.appHandler.sendEmptyMessage(SchedulesActivity.HIDE_SCHEDULE_BACKGROUND);
                            }
                        }, 200);
                    }
                });
            }
        });

        // Request code 536 matches the name case of the handler in init.
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent setDateTimeAlarmIntent = new Intent(getActivity(), SchedulesNameDialog.class);
                setDateTimeAlarmIntent.putExtra("SCHEDULE_NAME", nameValueTextView.getText().toString());
                startActivityForResult(setDateTimeAlarmIntent, 536);
            }
        });

        // Turning the limit on or off shows or hides the window rows and recomputes whether the
        // trigger falls inside the window.
        addTimeOnOffSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isEnable) {
                // It will only be executed when the status changes
                isEnableSwitchCompat = isEnable;
                timeOffLayout.setVisibility(isEnableSwitchCompat ? View.VISIBLE : View.GONE);
                detailTextView.setVisibility(isEnableSwitchCompat ? View.VISIBLE : View.GONE);

                showDetailTextView();
            }
        });

        // Shows the repeat list in place of the main scroll view. The add button is hidden because
        // that list has no device actions.
        repeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repeatContainer.startAnimation(enterRight);
                repeatContainer.setVisibility(View.VISIBLE);
                scrollView.startAnimation(exitLeft);
                scrollView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                scheduleTitle.setText(ApplicationService.languageManager.getValue("schedule_repeat"));
            }
        });

        // Three states are handled. If the device screen is open, it is removed and the device
        // count and save state are refreshed. If the weekday picker is open, it steps back to the
        // repeat list and copies the chosen days. If the repeat list is open, it steps back to the
        // main view and takes the new repeat mode.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDetailDevice) {
                    isDetailDevice = false;
                    scrollView.startAnimation(enterLeft);
                    scrollView.setVisibility(View.VISIBLE);
                    backFragment();
                    cancelButton.setVisibility(View.VISIBLE);
                    saveButton.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.GONE);
                    addButton.setVisibility(View.GONE);
                    if (isCreate) {
                        scheduleTitle.setText(ApplicationService.languageManager.getValue("add_schedule"));
                    } else {
                        scheduleTitle.setText(ApplicationService.languageManager.getValue("edit_schedule"));
                    }
                    deviceValueTextView.setText(deviceAlarms.size() + " " + ApplicationService.languageManager.getValue("device").toLowerCase());
                    if (deviceAlarms.size() > 0) {
                        saveButton.setAlpha(1f);
                        saveButton.setEnabled(true);
                    } else {
                        saveButton.setAlpha(0.5f);
                        saveButton.setEnabled(false);
                    }
                } else {
                    if (repeatContainer.getVisibility() == View.GONE && scrollView.getVisibility() == View.GONE) {
                        weeklyContainer.startAnimation(exitRight);
                        weeklyContainer.setVisibility(View.GONE);
                        repeatContainer.startAnimation(enterLeft);
                        repeatContainer.setVisibility(View.VISIBLE);
                        scheduleTitle.setText(ApplicationService.languageManager.getValue("schedule_repeat"));
                        recurrentScheduleView.setDayOfWeek(weekDetailView.getDayOfWeek());
                        recurrentScheduleView.loadDailyDetail();
                    } else if (weeklyContainer.getVisibility() == View.GONE && scrollView.getVisibility() == View.GONE) {
                        repeatContainer.startAnimation(exitRight);
                        repeatContainer.setVisibility(View.GONE);
                        scrollView.startAnimation(enterLeft);
                        scrollView.setVisibility(View.VISIBLE);
                        // The new repeat mode is used directly as the language key for the row
                        // text.
                        if (!recurrent.equals(recurrentScheduleView.getRecurrent())) {
                            recurrent = recurrentScheduleView.getRecurrent();
                            repeatValueTextView.setText(ApplicationService.languageManager.getValue(recurrent));
                        }

                        if (isCreate) {
                            scheduleTitle.setText(ApplicationService.languageManager.getValue("add_schedule"));
                        } else {
                            scheduleTitle.setText(ApplicationService.languageManager.getValue("edit_schedule"));
                        }

                        cancelButton.setVisibility(View.VISIBLE);
                        saveButton.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.GONE);
                        addButton.setVisibility(View.GONE);
                    }
                }

                // Runs after every back press, so a changed repeat mode or weekday list is
                // reflected in both summary texts.
                showDetailTextView();
            }
        });

    }

    /**
     * The text is set first. The window's transparent background and its fixed size, taken from
     * the size_260 and size_120 dimensions, are applied after show.
     */
    private void showAlert(String mess) {
        confirm.setText(mess);
        alertDialog.show();

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setLayout(getContext().getResources().getDimensionPixelSize(R.dimen.size_260),
                getContext().getResources().getDimensionPixelSize(R.dimen.size_120));
    }

    /**
     * Removes the device-selection fragment with the reverse slide animations.
     */
    private void backFragment() {
        getActivity().getSupportFragmentManager().getFragments();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.remove(deviceSelectedFragment);
        transaction.commit();
    }

    /**
     * When the limit is off, the start and end strings are blanked in the fields themselves, not
     * just in the output. The name is HTML-escaped before it goes into the attribute.
     */
    private String getScheduleData() {
        if (!isEnableSwitchCompat) {
            startTimeSet = "";
            endTimeSet = "";
        }
        return String.format(Locale.US, SCHEDULE_INFO, TextUtils.htmlEncode(nameValueTextView.getText().toString()),
                timeSet, getRecurrent(), getDays(),
                startTimeSet, endTimeSet,
                enable, getDevicesData());
    }

    /**
     * Same as getScheduleData, with the item index written first.
     */
    private String getScheduleDataEdit(int index) {
        if (!isEnableSwitchCompat) {
            startTimeSet = "";
            endTimeSet = "";
        }
        return String.format(Locale.US, EDIT_SCHEDULE_INFO, index, TextUtils.htmlEncode(nameValueTextView.getText().toString()),
                timeSet, getRecurrent(), getDays(),
                startTimeSet, endTimeSet,
                enable, getDevicesData());
    }

    /**
     * A type 0 entry writes one element. Any other type writes two: the power register with its
     * value, then the temperature register with its temperature value. An empty list gives an
     * empty string.
     */
    private String getDevicesData() {
        String deviceData = "";
        for (DeviceAlarm deviceAlarm : deviceAlarms) {
            if (deviceAlarm.getType() == 0) {
                deviceData += String.format(Locale.US, DEVICE_INFO, deviceAlarm.getDevice(), deviceAlarm.getRegister(), deviceAlarm.getValue());
            } else {
                deviceData += String.format(Locale.US, DEVICE_INFO, deviceAlarm.getDevice(), deviceAlarm.getRegister(), deviceAlarm.getValue());
                deviceData += String.format(Locale.US, DEVICE_INFO, deviceAlarm.getDevice(), deviceAlarm.getTemperatureRegister(), deviceAlarm.getTemperatureValue());
            }
        }
        return deviceData;
    }

    /**
     * Builds two texts. noteTextView describes when the schedule fires, and detailTextView
     * describes the limit window. The row texts are split on commas, and start/stop parts 0 and 2
     * hold the time and the day-and-month of the "HH:mm, EEEE, dd MMMM, yyyy" pattern. This local
     * timeSet array shadows the timeSet field.
     */
    private void showDetailTextView() {
        String days = getDays();
        String start = startTimeValueTextView.getText().toString();
        String stop = endTimeValueTextView.getText().toString();
        String time = timeValueTextView.getText().toString();

        String timeDetail = String.format(Locale.US, "%s ", ApplicationService.languageManager.getValue("alarm_action_at"));
        String[] timeSet = time.split(",");
        String[] start_tmp = start.split(",");
        String[] stop_tmp = stop.split(",");
        String time_distance = String.format(Locale.US, "%s %s %s%s %s %s %s%s.",
                ApplicationService.languageManager.getValue("alarm_action_from"),
                start_tmp[0],
                ApplicationService.languageManager.getValue("day"),
                start_tmp[2],
                ApplicationService.languageManager.getValue("to"),
                stop_tmp[0],
                ApplicationService.languageManager.getValue("day"),
                stop_tmp[2]);

        // The weekly case matches digits inside a string like "2|4", which works because every
        // weekday is a single digit. If all seven are present, one "all days" text is used.
        // Otherwise each day is added with a trailing comma, and the last comma is cut before the
        // repeat word, so "2|4" gives " monday, wednesday weekly.".
        switch (recurrent) {
            case "weekly":
                timeDetail = timeDetail.concat(timeSet[0]);
                if (days.contains(String.valueOf(1)) &&
                        days.contains(String.valueOf(2)) &&
                        days.contains(String.valueOf(3)) &&
                        days.contains(String.valueOf(4)) &&
                        days.contains(String.valueOf(5)) &&
                        days.contains(String.valueOf(6)) &&
                        days.contains(String.valueOf(7))) {
                    timeDetail = timeDetail.concat(String.format(Locale.US, " %s.", ApplicationService.languageManager.getValue("all_day_in_week")));
                } else {
                    if (days.contains(String.valueOf(1))) {
                        timeDetail = timeDetail.concat(String.format(Locale.US, " %s,", ApplicationService.languageManager.getValue("sunday")));
                    }
                    if (days.contains(String.valueOf(2))) {
                        timeDetail = timeDetail.concat(String.format(Locale.US, " %s,", ApplicationService.languageManager.getValue("monday")));
                    }
                    if (days.contains(String.valueOf(3))) {
                        timeDetail = timeDetail.concat(String.format(Locale.US, " %s,", ApplicationService.languageManager.getValue("tuesday")));
                    }
                    if (days.contains(String.valueOf(4))) {
                        timeDetail = timeDetail.concat(String.format(Locale.US, " %s,", ApplicationService.languageManager.getValue("wednesday")));
                    }
                    if (days.contains(String.valueOf(5))) {
                        timeDetail = timeDetail.concat(String.format(Locale.US, " %s,", ApplicationService.languageManager.getValue("thursday")));
                    }
                    if (days.contains(String.valueOf(6))) {
                        timeDetail = timeDetail.concat(String.format(Locale.US, " %s,", ApplicationService.languageManager.getValue("friday")));
                    }
                    if (days.contains(String.valueOf(7))) {
                        timeDetail = timeDetail.concat(String.format(Locale.US, " %s,", ApplicationService.languageManager.getValue("saturday")));
                    }
                    timeDetail = timeDetail.substring(0, timeDetail.length() - 1)
                            .concat(String.format(Locale.US, " %s.", ApplicationService.languageManager.getValue("weekly").toLowerCase()));
                }
                break;
            case "once":
                timeDetail = timeDetail.concat(time).concat(".");
                break;
            case "daily":
                timeDetail = timeDetail.concat(timeSet[0]).concat(String.format(Locale.US, " %s.", ApplicationService.languageManager.getValue("daily").toLowerCase()));
                break;
            case "monthly":
                // Part 2 of the main time row has the form " dd MMMM" with a leading space, so
                // splitting on spaces puts the day number at index 1.
                String monthDetail = String.format(Locale.US, "%s %s %s", timeSet[0], ApplicationService.languageManager.getValue("day"), timeSet[2].split(" ")[1]);
                timeDetail = timeDetail.concat(monthDetail).concat(String.format(Locale.US, " %s.", ApplicationService.languageManager.getValue("monthly").toLowerCase()));
                break;
            case "yearly":
                // Uses all of part 2, leading space included, so the day text is followed directly
                // by day and month.
                String yearDetail = String.format(Locale.US, "%s %s%s", timeSet[0], ApplicationService.languageManager.getValue("day"), timeSet[2]);
                timeDetail = timeDetail.concat(yearDetail).concat(String.format(Locale.US, " %s.", ApplicationService.languageManager.getValue("yearly").toLowerCase()));
                break;
        }


        // Has to be passed the repeat mode. Inside that method timeSet again refers to the
        // serialized field and not to this local array.
        setNoteTimeDistanceWithRepeat(recurrent, time_distance);

        // With no devices, a warning is added after the summary. It is coloured red from the end
        // of timeDetail to the end of the text.
        if (deviceAlarms.size() > 0) {
            noteTextView.setText(timeDetail);
        } else {
            String deviceNote = timeDetail.concat(ApplicationService.languageManager.getValue("no_device_selected"));

            Spannable wordToSpan = new SpannableString(deviceNote);
            wordToSpan.setSpan(new ForegroundColorSpan(Color.RED), timeDetail.length(), deviceNote.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            noteTextView.setText(wordToSpan);
        }
    }

    /**
     * Picks the window check that fits the repeat mode. Inside the window the plain range text is
     * shown; outside it, the red note is appended. A mode outside these five leaves detailTextView
     * unchanged.
     */
    private void setNoteTimeDistanceWithRepeat(String recurrent, String timeDistance) {
        switch (recurrent) {
            case "once":
                if (checkOnceTimeAvailable(timeSet, startTimeSet, endTimeSet)){
                    detailTextView.setText(timeDistance);
                }else {
                    setNoteTimeDistance(timeDistance);
                }
                break;
            case "daily":
                if (checkDailyTimeAvailable(timeSet, startTimeSet, endTimeSet)){
                    detailTextView.setText(timeDistance);
                }else {
                    setNoteTimeDistance(timeDistance);
                }
                break;
            case "monthly":
                if (checkMonthlyTimeAvailable(timeSet, startTimeSet, endTimeSet)){
                    detailTextView.setText(timeDistance);
                }else {
                    setNoteTimeDistance(timeDistance);
                }
                break;
            case "yearly":
                if (checkYearlyTimeAvailable(timeSet, startTimeSet, endTimeSet)){
                    detailTextView.setText(timeDistance);
                }else {
                    setNoteTimeDistance(timeDistance);
                }
                break;
            case "weekly":
                if (checkWeeklyTimeAvailable(timeSet, startTimeSet, endTimeSet)){
                    detailTextView.setText(timeDistance);
                }else {
                    setNoteTimeDistance(timeDistance);
                }
                break;
        }
    }

    /**
     * Appends a fixed note and colours only the appended part red. The range text before it keeps
     * its normal colour.
     */
    private void setNoteTimeDistance(String timeDistance){
        String note = timeDistance.concat(" (Thời gian phát lịch nằm ngoài khoảng thời gian giới hạn)");
        Spannable wordToSpan = new SpannableString(note);
        wordToSpan.setSpan(new ForegroundColorSpan(Color.RED), timeDistance.length(), note.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        detailTextView.setText(wordToSpan);
    }

    /**
     * Joins the weekdays held by recurrentScheduleView, not the dayOfWeek field, with "|", so [2,
     * 4, 6] gives "2|4|6". An empty list gives "".
     */
    private String getDays() {
        String days = "";
        int index = 0;
        for (Integer intDay : recurrentScheduleView.getDayOfWeek()) {
            if (index == 0) {
                days += intDay.toString();
            } else {
                days += "|" + intDay.toString();
            }
            index++;
        }
        return days;
    }

    /**
     * Reverse of getRecurrentString. Any value other than the four named modes, including "once",
     * gives 0.
     */
    private int getRecurrent() {
        switch (recurrent) {
            case "daily":
                return 1;
            case "weekly":
                return 2;
            case "monthly":
                return 3;
            case "yearly":
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Shrinks the view from its measured height towards zero over 800 ms and sets it to GONE on
     * the final frame. The detail text is hidden at once, not animated.
     */
    private void collapse(final View view) {
        final int initialHeight = view.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        detailTextView.setVisibility(View.GONE);

        a.setDuration(800);
        view.startAnimation(a);
    }

    /**
     * Starts the view at a height of 1 and grows it to the measured height over 1100 ms. The last
     * frame sets WRAP_CONTENT, so later content changes can resize it. The detail text is shown at
     * once.
     */
    private void expandModeSwitch(final View view) {

        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = view.getMeasuredHeight();

        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);

        detailTextView.setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(1100);
        view.startAnimation(a);
    }

    /**
     * Hides rather than removes the fragment, so its views and fields stay in place.
     */
    private void hideFragment() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_top, R.anim.exit_to_bottom);
        transaction.hide(this);
        transaction.commit();
    }

    /**
     * Codes 1 to 4 map to named modes, and any other code gives "once". The result is used both as
     * recurrent and as a language key.
     */
    private String getRecurrentString(int value) {
        switch (value) {
            case 1:
                return "daily";
            case 2:
                return "weekly";
            case 3:
                return "monthly";
            case 4:
                return "yearly";
            default:
                return "once";
        }
    }
}
