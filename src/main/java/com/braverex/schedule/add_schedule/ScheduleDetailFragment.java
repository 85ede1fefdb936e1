/*
 * Lets the user create or edit one device schedule. onCreate either fills in defaults (start now,
 * end an hour later, repeat "once") or loads an existing item by device and index. init binds the
 * views, builds a reusable notice dialog and installs the shared addScheduleHandler. That handler
 * applies picked times to startTime, endTime and their 24-hour strings startTimeSet and
 * endTimeSet. action wires the time, repeat, save, cancel and back controls, and the update
 * methods for each device type compose a summary sentence in noteTextView, caching their arguments
 * so updateUI can redraw it later.
 */
package com.braverex.schedule.add_schedule;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.glui.FontManager;
import com.braverex.schedule.ScheduleActivity;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.braverex.sync.interfaces.device.DeviceSchedule;
import com.braverex.sync.interfaces.device.DeviceScheduleItem;
import com.braverex.sync.interfaces.device.DeviceScheduleValue;
import com.braverex.util.DatetimeConvert;
import com.braverex.util.RecurrentView;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * The calls must come in order: onCreate first, because init reads recurrent and deviceItem; then
 * init, because action and updateValue use the views, animations and dialog it assigns. The base
 * versions of checkStartTime, checkEndTime, prepareSchedule, tvIsZero and setEndTimeText accept
 * everything, return empty or do nothing, so a subclass gives them meaning.
 */
public class ScheduleDetailFragment extends Fragment {
    /**
     * AM/PM marker for the start time, passed to convertTimeFromAPPMTo24h. The start handler sets
     * it from the "am_pm" extra and resets it to "" right after the conversion, so it is ""
     * everywhere else.
     */
    protected String ampm = "";
    /**
     * AM/PM marker for the end time, handled like ampm. It is set from the end-time extra and
     * cleared to "" once the picked end has been converted.
     */
    protected String ampmEnd = "";
    //thoi gian startTime khi moi chuyen view
    protected String startTimeSet = "";
    //thoi gian endTime khi moi chuyen view
    protected String endTimeSet = "";
    protected String ampmEndValue = "";
    /**
     * Enabled flag of the schedule: true for a new one, copied from the stored item when editing.
     */
    protected boolean isEnable;
    protected boolean isSensor;
    /**
     * Repeat mode key. The switches below handle "once", "daily", "weekly", "monthly" and
     * "yearly", and the same key is looked up in the language manager for the repeat label.
     */
    protected String recurrent;
    /**
     * True when the fragment adds a new schedule, false when it edits the one at scheduleIndex. It
     * picks the defaults or the load path, the title text and whether save calls addSchedule or
     * editSchedule.
     */
    protected boolean isCreate;
    protected RecurrentView recurrentView;
    protected DeviceItem deviceItem;
    /**
     * Working start of the schedule. Creation and loading set its seconds to 0.
     */
    protected Calendar startTime;
    /**
     * Working end of the schedule. Creation, loading and the end adjustments in the handler set
     * its seconds to 15.
     */
    protected Calendar endTime;
    //save schedule khi thay doi
    protected boolean isChanged;
    protected TextView saveButton;
    protected ScrollView scrollView;
    private TextView title;
    protected RelativeLayout backButton;
    protected RelativeLayout repeatContainer;
    protected TextView scheduleTitle;
    protected View repeatLayout;
    protected TextView repeatText;
    protected TextView repeatTitle;
    protected LinearLayout contentLayout;
    protected TextView cancelButton;
    protected View firstTimeLayout;
    protected TextView startTimeTitle;
    protected TextView startTimeText;
    protected Animation enterLeft;
    protected Animation enterRight;
    protected Animation exitRight;
    protected Animation exitLeft;
    /**
     * Stored schedule being edited; only loadSchedule assigns it, so it stays null when creating.
     */
    protected DeviceScheduleItem deviceScheduleItem;
    /**
     * First value of the loaded schedule whose register equals the device's set register. It stays
     * null when creating or when no value matches.
     */
    protected DeviceScheduleValue schedulePowerValue;
    protected Typeface typefaceRegular;
    public static ScheduleActivity scheduleActivity;
    private AlertDialog alertDialog;
    private TextView confirm;
    protected TextView noteTextView;
    private String timeEndTextValue;
    private TextView endTimeTextView;

    /**
     * Position of the edited schedule in the device's schedule list, used both to load it and to
     * pass to editSchedule.
     */
    protected int scheduleIndex;
    /**
     * The next four fields cache the last arguments given to updateRelayUI, updateAirUI and
     * updateTVUI, so updateUI can rebuild the summary without its caller supplying them again.
     */
    private boolean isOnOffSwitch;
    private boolean isAddTimeSwitch;
    private String channelNumber;
    private String endTimeText = "";
    /**
     * Hour of the start time, parsed from date text by creation, loading and setStartTimeText; it
     * is static, so every instance of the fragment shares it.
     */
    public static int hour;
    private String timeTextValue;
    private String detail = "";
    private String openValue;
    private boolean isLight;
    private int temperatureCurrent;
    /**
     * Text of the start-time view as it stood when the repeat panel was opened.
     */
    public static String timeSetCurrent = "";
    /**
     * Codes of the messages addScheduleHandler understands; SET_START_TIME is also sent to the app
     * handler when the start time is tapped.
     */
    public static final int SET_START_TIME = 1004;
    public static final int SET_TEMPERATURE = 1003;
    public static final int SET_END_TIME = 1002;
    /**
     * AM/PM marker taken from the displayed start text, or "" when the app uses the 24-hour clock.
     */
    public static String ampmValue = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isCreate, deviceItem and scheduleIndex must be set before the fragment is created,
        // because these branches read them right away. Re-created by the system: they come from
        // the arguments, the device looked up in the home data by its room and key.
        if (deviceItem == null) {
            // The room id argument is turned into a string by appending "" before the lookup.
            deviceItem = ApplicationService.homeDataService.getDevice(getArguments().getInt("roomID") + "",
                    getArguments().getString("key"));
            isCreate = getArguments().getBoolean("isCreate");
            scheduleIndex = getArguments().getInt("scheduleIndex");
        }
        if (isCreate) {
            createNewSchedule();
        } else {
            loadSchedule();
        }
    }

    @Override
    public void onDestroy() {
        // When the fragment goes away it posts the empty message 79 to the app-wide handler; what
        // that code triggers is decided there.
        super.onDestroy();
        Log.e("AAA","onDestroy");
        ApplicationService.appHandler.sendEmptyMessage(79);
    }

    /**
     * Worked example: created at 14:37:22, the start becomes 14:37:00 and the end 15:37:15 on the
     * same instant plus one hour, which rolls into the next day when created after 23:00.
     */
    protected void createNewSchedule() {
        //tao thoi gian bat dau
        startTime = Calendar.getInstance();
        startTime.set(Calendar.SECOND, 0);
        // Takes the token after the first space of the formatted date and the part before its
        // first colon, so DatetimeConvert.getDatetime must put the time, hour first, after a
        // space; otherwise parseInt throws.
        hour = Integer.parseInt(DatetimeConvert.getDatetime(startTime).split(" ")[1].split(":")[0]);
        //tao thoi gian ket thuc
        endTime = Calendar.getInstance();
        // Calendar.add with HOUR moves the instant by one hour just as HOUR_OF_DAY would, crossing
        // noon or midnight as needed.
        endTime.add(Calendar.HOUR, 1);
        endTime.set(Calendar.SECOND, 15);
        //mac dinh ban dau
        isEnable = true;
        isSensor = false;
        recurrent = "once";
        //tach AM/PM
        startTimeSet = DatetimeConvert.getDatetime(startTime);
        // ampm is "" here, so the conversion runs with an empty marker on the freshly formatted
        // start.
        startTimeSet = ApplicationService.convertTimeFromAPPMTo24h(startTimeSet, ampm);
        //tach AM/PM
        endTimeSet = DatetimeConvert.getDatetime(endTime);
        endTimeSet = ApplicationService.convertTimeFromAPPMTo24h(endTimeSet, ampmEnd);
    }

    /**
     * Reads the stored item for deviceItem at scheduleIndex from the schedule service's map, then
     * mirrors its begin, end, flags, repeat mode and power value into the fragment's fields.
     */
    protected void loadSchedule() {
        if (deviceItem == null) {
            Log.e("ScheduleDetailFragment", " deviceItem: " + null);
        }
        if (ApplicationService.deviceScheduleService == null) {
            Log.e("ScheduleDetailFragment", " deviceScheduleService: " + null);
        }
        // The map value is cast to DeviceSchedule, and the item is picked by scheduleIndex.
        deviceScheduleItem = ((DeviceSchedule) ApplicationService.deviceScheduleService.scheduleMap
                .getValue(deviceItem.getDevice())).getDeviceScheduleItem(scheduleIndex);
        if (deviceScheduleItem == null) {
            hideFragment();
        }
        // Begin and end come from the stored strings through DatetimeConvert.stringToDate, with
        // the seconds set the same way as for a new schedule.
        startTime = DatetimeConvert.stringToDate(deviceScheduleItem.getBegin());
        startTime.set(Calendar.SECOND, 0);
        // The hour is parsed straight from the stored begin string: the token after its first
        // space, up to the first colon.
        hour = Integer.parseInt(deviceScheduleItem.getBegin().split(" ")[1].split(":")[0]);
        Log.e("ScheduleDetailFragment", " a: " + hour);
        //tao thoi gian ket thuc
        endTime = DatetimeConvert.stringToDate(deviceScheduleItem.getEnd());
        endTime.set(Calendar.SECOND, 15);
        //tach AM/PM
        startTimeSet = DatetimeConvert.getDatetime(startTime);
        startTimeSet = ApplicationService.convertTimeFromAPPMTo24h(startTimeSet, ampm);
        //tach AM/PM
        endTimeSet = DatetimeConvert.getDatetime(endTime);
        endTimeSet = ApplicationService.convertTimeFromAPPMTo24h(endTimeSet, ampmEnd);
        //mac dinh ban dau
        isEnable = deviceScheduleItem.isEnable();
        isSensor = deviceScheduleItem.isActiveSensor();
        recurrent = deviceScheduleItem.getRecurrent();
        // The loop stops at the first value whose register equals the device's set register, so
        // later duplicates are ignored.
        for (int i = 0; i < deviceScheduleItem.getArrayValue().getCount(); i++) {
            DeviceScheduleValue scheduleValue = (DeviceScheduleValue) deviceScheduleItem.getArrayValue().getAt(i);
            if (scheduleValue.getRegister() == deviceItem.getSetRegister()) {
                schedulePowerValue = scheduleValue;
                break;
            }
        }
    }

    /**
     * Redraws the start text with no AM/PM marker, the end text through the subclass hook, and the
     * repeat label from the language key in recurrent; init must have run first.
     */
    protected void updateValue() {
        //set thong tin thoi gian cho startTime
        setStartTimeText("");
        //set thong tin thoi gian cho endTime
        setEndTimeText(ampmEnd);
        //set thong tin repeat
        repeatText.setText(ApplicationService.languageManager.getValue(recurrent));
    }

    /**
     * Binds the views, labels and fonts, prepares the slide animations and the notice dialog, and
     * replaces ApplicationService.addScheduleHandler with one bound to this fragment's state.
     */
    protected void init(View rootView) {
        scrollView = rootView.findViewById(R.id.scrollView);
        contentLayout = rootView.findViewById(R.id.contentLayout);
        scheduleTitle = rootView.findViewById(R.id.scheduleTitle);
        saveButton = rootView.findViewById(R.id.saveButton);
        cancelButton = rootView.findViewById(R.id.cancelButton);
        backButton = rootView.findViewById(R.id.backButton);
        firstTimeLayout = rootView.findViewById(R.id.firstTimeLayout);
        // The start and repeat rows each contain views with the ids title and value, so each is
        // looked up inside its own row rather than in the root.
        startTimeTitle = firstTimeLayout.findViewById(R.id.title);
        startTimeText = firstTimeLayout.findViewById(R.id.value);
        repeatContainer = rootView.findViewById(R.id.repeatContainer);
        repeatLayout = rootView.findViewById(R.id.repeatLayout);
        repeatTitle = repeatLayout.findViewById(R.id.title);
        repeatText = repeatLayout.findViewById(R.id.value);
        noteTextView = rootView.findViewById(R.id.noteTextView);

        // The repeat picker starts on the current recurrent, so onCreate must have set it before
        // this runs.
        recurrentView = new RecurrentView(getContext(), recurrent);
        repeatContainer.addView(recurrentView.getView());

        enterRight = AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_right);
        exitRight = AnimationUtils.loadAnimation(getContext(), R.anim.exit_to_right);
        enterLeft = AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_left);
        exitLeft = AnimationUtils.loadAnimation(getContext(), R.anim.exit_to_left);
        saveButton.setText(ApplicationService.languageManager.getValue("save"));
        cancelButton.setText(ApplicationService.languageManager.getValue("cancel"));
        startTimeTitle.setText(ApplicationService.languageManager.getValue("schedule_set_time"));
        repeatTitle.setText(ApplicationService.languageManager.getValue("repeat"));

        // The regular font is loaded from the app's assets; the title and save button use
        // FontManager.textMediumFont instead.
        typefaceRegular = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/HelveticaWorld-Regular.ttf");
        scheduleTitle.setTypeface(FontManager.textMediumFont);
        saveButton.setTypeface(FontManager.textMediumFont);
        cancelButton.setTypeface(typefaceRegular);
        startTimeTitle.setTypeface(typefaceRegular);
        startTimeText.setTypeface(typefaceRegular);
        repeatTitle.setTypeface(typefaceRegular);
        repeatText.setTypeface(typefaceRegular);
        noteTextView.setTypeface(typefaceRegular);

        // The title text takes the device name through String.format, so the add and edit
        // templates must hold one matching format specifier.
        if (isCreate) {
            scheduleTitle.setText(
                    String.format(Locale.US, ApplicationService.languageManager.getValue(
                            "schedule_add_title"), deviceItem.getName()));
        } else {
            scheduleTitle.setText(
                    String.format(Locale.US, ApplicationService.languageManager.getValue(
                            "schedule_edit_title"), deviceItem.getName()));
        }

        cancelButton.setTextColor(Color.parseColor("#0878f6"));
        saveButton.setTextColor(Color.parseColor("#0878f6"));

        LayoutInflater factory = (LayoutInflater) getActivity()
                .getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        // The notice dialog is built once here and reused by showAlert, which only swaps the
        // message text; the OK button just dismisses it.
        final AlertDialog.Builder dialog = new AlertDialog.Builder(
                new ContextThemeWrapper(getContext(), R.style.ThemeDialog));
        @SuppressLint("InflateParams") final View view = factory.inflate(R.layout.dialog_notify,
                null);
        dialog.setView(view);
        confirm = view.findViewById(R.id.confirm);
        title = view.findViewById(R.id.title);
        title.setTypeface(FontManager.textMediumFont);
        title.setText(ApplicationService.languageManager.getValue("notification"));
        confirm.setTypeface(typefaceRegular);
        Button okButton = view.findViewById(R.id.okButton);
        okButton.setTypeface(typefaceRegular);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog = dialog.create();
        // Touching outside the notice does not close it; only the OK button does.
        alertDialog.setCanceledOnTouchOutside(false);
        // The handler is static on ApplicationService and is replaced every time init runs, so it
        // always refers to the latest fragment instance. It expects msg.obj to be an Intent with
        // year, month, day, hour, minute and am_pm extras; a missing number reads as 0.
        ApplicationService.addScheduleHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                Intent intent = (Intent) msg.obj;
                // Start-time pick: builds the picked instant, converts it to 24-hour form with the
                // picked marker, then applies it. The time checks are run against the current end.
                if (msg.what == SET_START_TIME) {
                    ampm = intent.getStringExtra("am_pm");
                    Calendar calendar = (Calendar) startTime.clone();
                    // Calendar.set takes these as year, zero-based month, day, hour of day and
                    // minute; the seconds kept are those of the cloned start.
                    calendar.set(intent.getIntExtra("year", 0),
                            intent.getIntExtra("month", 0),
                            intent.getIntExtra("day", 0),
                            intent.getIntExtra("hour", 0),
                            intent.getIntExtra("minute", 0));
                    Calendar calendar24h = Calendar.getInstance();
                    calendar24h.setTime(calendar.getTime());

                    startTimeSet = DatetimeConvert.getDatetime(calendar24h);
                    startTimeSet = ApplicationService.convertTimeFromAPPMTo24h(startTimeSet, ampm);
                    // The picked hour is on the 12-hour clock: the calendar takes the 24-hour time
                    calendar.setTime(DatetimeConvert.stringToDate(startTimeSet).getTime());
                    // After this reset, the setStartTimeText(ampm) calls below always receive ""
                    // and skip the marker replacement.
                    ampm = "";

                    // The end string is refreshed from the current end before checkStartTime, so
                    // the check compares the new start with the end as it stands.
                    endTimeSet = DatetimeConvert.getDatetime(endTime);
                    endTimeSet = ApplicationService.convertTimeFromAPPMTo24h(endTimeSet, ampmEnd);
                    //set endtime
                    if (!ApplicationService.isDaily) {
                        isChanged = true;
                        startTime.setTime(calendar.getTime());
                        setStartTimeText(ampm);
                        // For a non-daily schedule, a start time that checkStartTime rejects moves
                        // the end to the day after the new start and keeps the end's clock time.
                        // Only the date is rewritten. The user is then told the end time
                        // changed.
                        if (!checkStartTime(calendar, startTimeSet, endTimeSet)) {
                            // Example: with the start moved to the 10th at 09:00 and an end of
                            // 08:00 on the 9th, a rejected check sets the end to the 11th at
                            // 08:00:15.
                            endTime.set(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH),
                                    startTime.get(Calendar.DAY_OF_MONTH));
                            endTime.add(Calendar.DAY_OF_MONTH, 1);
                            endTime.set(Calendar.SECOND, 15);
                            setEndTimeText(ampmEnd);
                            Toast.makeText(getActivity(), ApplicationService.languageManager
                                            .getValue("change_endtime"),
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Daily schedule: the start is always applied. On a rejected check the end
                        // keeps its clock time but takes the start's date, plus one day if that
                        // would fall before the start. Example: a start of 22:00 on the 5th and an
                        // end clock of 06:00 give the 5th at 06:00:15, which is earlier, so the
                        // end becomes the 6th at 06:00:15.
                        startTime.setTime(calendar.getTime());
                        if (checkStartTime(calendar, startTimeSet, endTimeSet)) {
                            isChanged = true;
                        } else {
                            isChanged = true;
                            endTime.set(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH),
                                    startTime.get(Calendar.DAY_OF_MONTH));
                            endTime.set(Calendar.SECOND, 15);
                            if (endTime.getTimeInMillis() < startTime.getTimeInMillis()) {
                                endTime.add(Calendar.DAY_OF_MONTH, 1);
                            }
                            setEndTimeText(ampmEnd);
                        }
                        setStartTimeText(ampm);
                    }
                    // The end may have moved above, so its 24-hour string is rebuilt before the
                    // summary is redrawn.
                    endTimeSet = DatetimeConvert.getDatetime(endTime);
                    endTimeSet = ApplicationService.convertTimeFromAPPMTo24h(endTimeSet, ampmEnd);
                    // updateUI reuses the cached switches and texts, so the summary picks up the
                    // new start without the subclass passing them again.
                    updateUI();
                } else if (msg.what == SET_END_TIME) {
                    ampmEnd = intent.getStringExtra("am_pm");
                    Calendar calendar = (Calendar) endTime.clone();
                    calendar.set(intent.getIntExtra("year", 0),
                            intent.getIntExtra("month", 0),
                            intent.getIntExtra("day", 0),
                            intent.getIntExtra("hour", 0),
                            intent.getIntExtra("minute", 0));
                    startTimeSet = DatetimeConvert.getDatetime(startTime);
                    Calendar calendar24h = Calendar.getInstance();
                    calendar24h.setTime(calendar.getTime());
                    endTimeSet = DatetimeConvert.getDatetime(calendar24h);
                    endTimeSet = ApplicationService.convertTimeFromAPPMTo24h(endTimeSet, ampmEnd);
                    calendar.setTime(DatetimeConvert.stringToDate(endTimeSet).getTime());
                    // Cleared as for the start, so the setEndTimeText calls below receive "".
                    ampmEnd = "";
                    // tra ve true van giu nguyen thoi gian da chon
                    if (!ApplicationService.isDaily) {
                        // Non-daily: an accepted end replaces endTime; a rejected one leaves
                        // endTime as it was and only shows the warning dialog.
                        if (checkEndTime(calendar, startTimeSet, endTimeSet)) {
                            isChanged = true;
                            endTime.setTime(calendar.getTime());
                            setEndTimeText(ampmEnd);
                        } else {
                            showAlert(ApplicationService.languageManager.getValue(
                                            "schedule_end_warning"));
                        }
                    } else {
                        // Daily: an accepted pick is kept as chosen. A rejected pick keeps its
                        // clock time but moves to the start's date, one day later if it would fall
                        // before the start. Example: a start of 23:00 on the 5th and a picked
                        // 01:00 give the 5th at 01:00, which is earlier, so the end becomes the
                        // 6th at 01:00.
                        if (checkEndTime(calendar, startTimeSet, endTimeSet)) {
                            isChanged = true;
                        } else {
                            calendar.set(startTime.get(Calendar.YEAR),
                                    startTime.get(Calendar.MONTH),
                                    startTime.get(Calendar.DAY_OF_MONTH));
                            endTime.setTime(calendar.getTime());
                            endTime.set(Calendar.SECOND, 15);
                            if (endTime.getTimeInMillis() < startTime.getTimeInMillis()) {
                                calendar.add(Calendar.DAY_OF_MONTH, 1);
                            }
                            isChanged = true;
                        }
                        endTime.setTime(calendar.getTime());
                        setEndTimeText(ampmEnd);
                    }
                    // The 24h end string is recomputed from the end time kept, which a rejected
                    // pick leaves as it was.
                    calendar24h.setTime(endTime.getTime());
                    endTimeSet = DatetimeConvert.getDatetime(calendar24h);
                    endTimeSet = ApplicationService.convertTimeFromAPPMTo24h(endTimeSet, ampmEnd);
                }
            }
        };
    }

    protected void action() {
        // Tapping the start time flags isStartTime and posts SET_START_TIME to the app handler
        // with the start Calendar as msg.obj. The same code arriving at addScheduleHandler must
        // carry an Intent instead, so the two handlers must not be swapped.
        startTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationService.isStartTime = true;
                Message msg = new Message();
                msg.what = SET_START_TIME;
                msg.obj = startTime;
                ApplicationService.appHandler.sendMessage(msg);
            }
        });
        // Save: a subclass can refuse through tvIsZero, which shows the notice and keeps the
        // fragment open. Otherwise a new schedule is always added, while an edited one is sent
        // only when isChanged is set; in both cases the fragment is hidden.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvIsZero()) {
                    showAlert(ApplicationService.languageManager.getValue(
                            "schedule_tv_zero"));
                    return;
                }
                if (isCreate) {
                    // prepareSchedule runs twice per save, once for the log and once for the
                    // service call, so an override must return the same text each time.
                    Log.e("ScheduleDetailFragment", "isCreate: " + prepareSchedule());
                    ApplicationService.deviceScheduleService.addSchedule(deviceItem.getDevice(),
                            prepareSchedule());
                } else {
                    if (isChanged) {
                        Log.e("ScheduleDetailFragment", "Edit: " + prepareSchedule());
                        ApplicationService.deviceScheduleService.editSchedule(deviceItem.getDevice(),
                                scheduleIndex, prepareSchedule());
                    }
                }
                hideFragment();
                // Save already runs on the UI thread, so the runnable runs at once; the new
                // Handler posts message 77 to the app handler 200 ms later.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        ApplicationService.appHandler
                                                .sendEmptyMessage(77);
                                    }
                                }, 200L);
                    }
                });
            }
        });
        // Cancel hides the fragment without sending anything to the schedule service, then posts
        // the same delayed message 77 as save.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFragment();
                hideFragment();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        ApplicationService.appHandler
                                                .sendEmptyMessage(77);
                                    }
                                }, 200L);
                    }
                });
            }
        });
        // Back leaves the repeat panel: it restores the add or edit title, slides the panel out to
        // the right and the form in from the left, and commits a changed repeat choice.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCreate) {
                    scheduleTitle.setText(
                            String.format(Locale.US, ApplicationService.languageManager.getValue(
                                    "schedule_add_title"), deviceItem.getName()));
                } else {
                    scheduleTitle.setText(
                            String.format(Locale.US, ApplicationService.languageManager.getValue(
                                    "schedule_edit_title"), deviceItem.getName()));
                }
                repeatContainer.startAnimation(exitRight);
                repeatContainer.setVisibility(View.GONE);

                scrollView.startAnimation(enterLeft);
                scrollView.setVisibility(View.VISIBLE);
                //repeat
                if (!recurrent.equals(recurrentView.getRecurrent())) {
                    isChanged = true;
                    recurrent = recurrentView.getRecurrent();
                    repeatText.setText(
                            ApplicationService.languageManager.getValue(recurrent));
                }
                backButton.setVisibility(View.GONE);
                // The summary is redrawn because its wording and the isDaily flag depend on the
                // repeat mode.
                updateUI();
            }
        });
        // Save and cancel reappear only when the slide-out of the repeat panel ends, while opening
        // the panel hides them at once.
        exitRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cancelButton.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Opens the repeat panel over the form and swaps the title, save and cancel for the back
        // button; back undoes each of these steps.
        repeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeatContainer.startAnimation(enterRight);
                repeatContainer.setVisibility(View.VISIBLE);
                scheduleTitle
                        .setText(ApplicationService.languageManager.getValue("repeat_mode"));
                scrollView.startAnimation(exitLeft);
                scrollView.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                timeSetCurrent = startTimeText.getText().toString();
            }
        });
    }

    /**
     * Formats one register element with US digits; for example getRegisterValue(3, 1, 0) gives
     * <value register="3" value="1" power="0"/>.
     */
    protected String getRegisterValue(int numberRegister, int value, int power) {
        return String.format(Locale.US, "<value register=\"%d\" value=\"%d\" power=\"%d\"/>",
                numberRegister, value, power);
    }

    /**
     * Hook for drawing the end time; it does nothing here, so the end text shown depends on the
     * subclass.
     */
    protected void setEndTimeText(String ampmEnd) {

    }

    /**
     * Formats startTime with the language's "datetime_format", adjusts it for the app's 12/24-hour
     * setting, and optionally swaps the AM/PM marker. It then shows the text and derives hour and
     * ampmValue from it.
     */
    protected void setStartTimeText(String ampm) {
        timeTextValue = ApplicationService.convertTimeDeviceScheduleWithIs24h(DatetimeConvert
                .getDatetime(startTime, ApplicationService.languageManager.getValue(
                        "datetime_format"), ""));
        // A non-empty marker replaces only the first of SA, AM, CH and PM found, checked in that
        // order; an empty marker leaves the text as formatted.
        if (!ampm.equals("")) {
            if (timeTextValue.contains("SA")) {
                timeTextValue = timeTextValue.replace("SA", ampm);
            } else if (timeTextValue.contains("AM")) {
                timeTextValue = timeTextValue.replace("AM", ampm);
            } else if (timeTextValue.contains("CH")) {
                timeTextValue = timeTextValue.replace("CH", ampm);
            } else if (timeTextValue.contains("PM")) {
                timeTextValue = timeTextValue.replace("PM", ampm);
            }
        }
        startTimeText.setText(timeTextValue);
        // The text before the first colon must be a whole number, so the format has to start with
        // the hour; anything else makes parseInt throw.
        hour = Integer.parseInt(timeTextValue.split(":")[0]);
        if (ApplicationService.is24h()) {
            ampmValue = "";
        } else {
            // In 12-hour mode the marker is the second space-separated word of the part before the
            // first comma; for text shaped "h:mm X, rest" that is X.
            ampmValue = timeTextValue.split(",")[0].split(" ")[1];
        }
    }

    /**
     * Base version sends an empty schedule body; a subclass builds the real one.
     */
    protected String prepareSchedule() {
        return "";
    }

    /**
     * Maps a switch to 1 when checked and 0 when not, the form the register values use.
     */
    protected int getStateSwitch(SwitchButton button) {
        return button.isChecked() ? 1 : 0;
    }

    /**
     * Base check accepts every start. The start handler reads false as a signal to move the end,
     * so an override decides when that happens.
     */
    protected boolean checkStartTime(Calendar c, String time, String timeEnd) {
        return true;
    }

    /**
     * Base check accepts every end. In the end handler false means a warning for non-daily
     * schedules and a date shift for daily ones.
     */
    protected boolean checkEndTime(Calendar endTime, String timeStart, String timeEnd) {
        return true;
    }

    /**
     * Base version never blocks saving; a subclass returns true to stop save with the
     * "schedule_tv_zero" notice.
     */
    protected boolean tvIsZero() {
        return false;
    }

    /**
     * Shows the shared notice with the given text. After show(), the window gets a transparent
     * background and a fixed size taken from the size_260 and size_120 dimensions.
     */
    private void showAlert(String content) {
        confirm.setText(content);
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertDialog.getWindow().setLayout(
                getContext().getResources().getDimensionPixelSize(R.dimen.size_260),
                getContext().getResources().getDimensionPixelSize(R.dimen.size_120));
    }

    /**
     * Hides rather than removes the fragment, so it stays in the fragment manager with its state.
     * The commit is not run at once, so the hide takes effect after this method returns.
     */
    private void hideFragment() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_top, R.anim.exit_to_bottom);
        transaction.hide(this);
        transaction.commit();
        Log.e("ScheduleAAA", "Hide");
    }

    protected void updateRelayUI1(boolean isOnOff, boolean isAddTime) {
        detail = deviceItem.getName();
        String timeStart = startTimeText.getText().toString();
        String[] startTimeArr = timeStart.split(",");
        detail = detail.concat(String.format(Locale.US, " %s ",
                ApplicationService.languageManager.getValue("turn_on_at")));
        switch (recurrent) {
            case "once":
                detail = detail.concat(startTimeArr[0]);
                detail = detail
                        .concat(String.format(Locale.US, " %s.", ApplicationService.languageManager
                                .getValue("daily").toLowerCase()));
                break;
        }
        noteTextView.setText(deviceItem.getName() + " sẽ bật vào lúc "+startTimeSet );
    }

    /**
     * Redraws the summary through the update method for the device type, passing the values cached
     * by the last call of that method. "triac" and "curtain" share one path, as do "tv" and "kts",
     * and any other type leaves the note as it is.
     */
    private void updateUI() {
        switch (deviceItem.getType()) {
            case "triac":
            case "curtain":
                updateTriacUI(openValue, isLight);
                break;
            case "relay":
                updateRelayUI(isAddTimeSwitch, isOnOffSwitch, endTimeText, endTimeTextView);
                break;
            case "air conditioner":
                updateAirUI(isAddTimeSwitch, isOnOffSwitch, temperatureCurrent, endTimeText,
                        endTimeTextView);
                break;
            case "tv":
            case "kts":
                updateTVUI(isOnOffSwitch, channelNumber);
                break;
            default:
                break;
        }
    }

    /**
     * Caches its arguments for updateUI, then builds a sentence: device name, on or off phrase,
     * start time shaped by repeat mode, an optional opposite action at the end time, and the
     * repeat word. With isOnOff true the end action is "turn off", otherwise "turn on".
     */
    protected void updateRelayUI(boolean isAddTime, boolean isOnOff, String endTimeText,
            TextView endTimeTextView) {
        isAddTimeSwitch = isAddTime;
        isOnOffSwitch = isOnOff;
        this.endTimeText = endTimeText;
        this.endTimeTextView = endTimeTextView;
        detail = deviceItem.getName();
        String timeStart = startTimeText.getText().toString();
        // Both times are split on commas. For a text "A, B, C D" the parts are "A", " B" and " C
        // D", and the cases below pick from them.
        String[] startTimeArr = timeStart.split(",");
        String[] thoigianketthuc = endTimeText.split(",");
        if (isOnOff) {
            detail = detail.concat(String.format(Locale.US, " %s ",
                    ApplicationService.languageManager.getValue("turn_on_at")));
        } else {
            detail = detail.concat(String.format(Locale.US, " %s ",
                    ApplicationService.languageManager.getValue("turn_off_at")));
        }
        // The end view shows the full end text, except in daily mode with an end time, where it is
        // cut to the part before the first comma.
        endTimeTextView.setText(endTimeText);
        // isDaily is reset here and set true only in the "daily" case, so the time handlers see
        // the mode of this last redraw.
        ApplicationService.isDaily = false;
        switch (recurrent) {
            // "once" uses the whole start and end texts and ends with a period but no repeat word.
            case "once":
                detail = detail.concat(timeStart);
                if (isAddTime) {
                    detail = detail.concat(String.format(Locale.US, " %s",
                            ApplicationService.languageManager.getValue("and")));
                    if (isOnOff) {
                        detail = detail.concat(String.format(Locale.US, " %s ",
                                ApplicationService.languageManager.getValue("turn_off_at")));
                    } else {
                        detail = detail.concat(String.format(Locale.US, " %s ",
                                ApplicationService.languageManager.getValue("turn_on_at")));
                    }
                    detail = detail.concat(endTimeText);
                }
                detail = detail.concat(".");
                break;
            // "daily" keeps only the part before the first comma, so "A, B, C D" shows as "A", and
            // adds the lowercased "daily" word.
            case "daily":
                detail = detail.concat(startTimeArr[0]);
                ApplicationService.isDaily = true;
                if (isAddTime) {
                    endTimeTextView.setText(thoigianketthuc[0]);
                    detail = detail.concat(String.format(Locale.US, " %s",
                            ApplicationService.languageManager.getValue("and")));
                    if (isOnOff) {
                        detail = detail.concat(String.format(Locale.US, " %s ",
                                ApplicationService.languageManager.getValue("turn_off_at")));
                    } else {
                        detail = detail.concat(String.format(Locale.US, " %s ",
                                ApplicationService.languageManager.getValue("turn_on_at")));
                    }
                    detail = detail.concat(thoigianketthuc[0]);
                }
                detail = detail
                        .concat(String.format(Locale.US, " %s.", ApplicationService.languageManager
                                .getValue("daily").toLowerCase()));
                break;
            // "weekly" joins the first two parts, so "A, B, C D" shows as "A B", the leading space
            // of the second part doing the separating.
            case "weekly":
                detail = detail.concat(startTimeArr[0] + startTimeArr[1]);
                if (isAddTime) {
                    detail = detail.concat(String.format(Locale.US, " %s",
                            ApplicationService.languageManager.getValue("and")));
                    if (isOnOff) {
                        detail = detail.concat(String.format(Locale.US, " %s ",
                                ApplicationService.languageManager.getValue("turn_off_at")));
                    } else {
                        detail = detail.concat(String.format(Locale.US, " %s ",
                                ApplicationService.languageManager.getValue("turn_on_at")));
                    }
                    detail = detail.concat(
                            thoigianketthuc[0] + thoigianketthuc[1]);
                }
                detail = detail
                        .concat(String.format(Locale.US, " %s.", ApplicationService.languageManager
                                .getValue("weekly").toLowerCase()));
                break;
            // "monthly" uses the first part, the "day" word and the first word of the third part,
            // so "A, B, C D" shows as "A day C"; a start text with fewer than three comma parts
            // throws here.
            case "monthly":
                detail = detail.concat(String.format(Locale.US, "%s %s %s", startTimeArr[0],
                        ApplicationService.languageManager.getValue("day"),
                        startTimeArr[2].split(" ")[1]));
                if (isAddTime) {
                    detail = detail.concat(String.format(Locale.US, " %s",
                            ApplicationService.languageManager.getValue("and")));
                    if (isOnOff) {
                        detail = detail.concat(String.format(Locale.US, " %s ",
                                ApplicationService.languageManager.getValue("turn_off_at")));
                    } else {
                        detail = detail.concat(String.format(Locale.US, " %s ",
                                ApplicationService.languageManager.getValue("turn_on_at")));
                    }
                    detail = detail.concat(String.format(Locale.US, "%s %s %s",
                            thoigianketthuc[0],
                            ApplicationService.languageManager.getValue("day"),
                            thoigianketthuc[2].split(" ")[1]));
                }
                detail = detail.concat(String.format(Locale.US, " %s.",
                        ApplicationService.languageManager.getValue("monthly").toLowerCase()));
                break;
            // "yearly" uses "%s %s%s" with the whole third part, so "A, B, C D" shows as "A day C
            // D", its leading space separating the words.
            case "yearly":
                detail = detail.concat(String.format(Locale.US, "%s %s%s", startTimeArr[0],
                        ApplicationService.languageManager.getValue("day"),
                        startTimeArr[2]));
                if (isAddTime) {
                    detail = detail.concat(String.format(Locale.US, " %s",
                            ApplicationService.languageManager.getValue("and")));
                    if (isOnOff) {
                        detail = detail.concat(String.format(Locale.US, " %s ",
                                ApplicationService.languageManager.getValue("turn_off_at")));
                    } else {
                        detail = detail.concat(String.format(Locale.US, " %s ",
                                ApplicationService.languageManager.getValue("turn_on_at")));
                    }
                    detail = detail.concat(String.format(Locale.US, "%s %s%s", thoigianketthuc[0],
                            ApplicationService.languageManager.getValue("day"),
                            thoigianketthuc[2]));
                }
                detail = detail
                        .concat(String.format(Locale.US, " %s.", ApplicationService.languageManager
                                .getValue("yearly").toLowerCase()));
                break;
        }

        // A repeat mode outside the five cases leaves just the name and the on/off phrase in the
        // note.
        noteTextView.setText(detail);
    }

    /**
     * Caches the level and light flag for updateUI, then describes a dimmer or curtain: exactly
     * "0%" means turn off or close, any other value shines or opens to that value. The start time
     * follows, wrapped in the language template for the repeat mode.
     */
    protected void updateTriacUI(String value, boolean isLight) {
        openValue = value;
        this.isLight = isLight;
        String timeStart;
        String note = deviceItem.getName();
        if (value.equals("0%")) {
            // The type is compared case-insensitively here, while updateUI matches "curtain"
            // exactly.
            if (!"curtain".equalsIgnoreCase(deviceItem.getType())) {
                note = note
                        .concat(String.format(Locale.US, " %s ", ApplicationService.languageManager
                                .getValue("will_turn_off")));
            } else {
                note = note
                        .concat(String.format(Locale.US, " %s ", ApplicationService.languageManager
                                .getValue("will_close")));
            }
        } else if (!"curtain".equalsIgnoreCase(deviceItem.getType())) {
            note = note.concat(String.format(Locale.US, " %s %s ",
                    ApplicationService.languageManager.getValue("will_shining"),
                    value));
        } else {
            note = note.concat(String.format(Locale.US, " %s %s ",
                    ApplicationService.languageManager.getValue("will_open"),
                    value));
        }
        timeStart = startTimeText.getText().toString();
        String[] startTimeArr = timeStart.split(",");
        // Each template is a format string from the language manager that receives the start text,
        // or the part of it chosen the same way as in updateRelayUI; an unknown mode adds nothing.
        switch (recurrent) {
            case "once":
                note = note
                        .concat(String.format(Locale.US,
                                ApplicationService.languageManager.getValue(
                                        "recurrent_once_title"),
                                timeStart));
                break;
            case "daily":
                note = note
                        .concat(String.format(Locale.US,
                                ApplicationService.languageManager.getValue(
                                        "recurrent_day_title"),
                                startTimeArr[0]));
                break;
            case "weekly":
                note = note
                        .concat(String.format(Locale.US,
                                ApplicationService.languageManager.getValue(
                                        "recurrent_in_day_title"),
                                startTimeArr[0] + startTimeArr[1]));
                break;
            case "monthly":
                note = note
                        .concat(String.format(Locale.US,
                                ApplicationService.languageManager.getValue(
                                        "recurrent_month_title"),
                                startTimeArr[0] + " " + ApplicationService.languageManager
                                        .getValue("day") + " " + startTimeArr[2]
                                        .split(" ")[1]));
                break;
            case "yearly":
                note = note
                        .concat(String.format(Locale.US,
                                ApplicationService.languageManager.getValue(
                                        "recurrent_year_title"),
                                startTimeArr[0] + " " + ApplicationService.languageManager
                                        .getValue("day")
                                        + startTimeArr[2]));
                break;
        }
        noteTextView.setText(note);
    }

    /**
     * Caches its arguments for updateUI and describes a TV schedule: turning on names the
     * lowercased channel label and the channel number, turning off uses the plain phrase. The time
     * part is built as in updateTriacUI, and isDaily is left unchanged.
     */
    protected void updateTVUI(boolean isOnOff, String channelNumber) {
        isOnOffSwitch = isOnOff;
        this.channelNumber = channelNumber;
        String note = deviceItem.getName();
        String timeStart;
        if (isOnOff) {
            note = note.concat(String.format(Locale.US, " %s %s %s ",
                    ApplicationService.languageManager.getValue("will_turn_on"),
                    ApplicationService.languageManager.getValue("schedule_number_channel")
                            .toLowerCase(),
                    channelNumber));
        } else {
            note = note
                    .concat(String.format(Locale.US, " %s ", ApplicationService.languageManager
                            .getValue("will_turn_off")));
        }
        timeStart = startTimeText.getText().toString();
        String[] startTimeArr = timeStart.split(",");
        switch (recurrent) {
            case "once":
                note = note
                        .concat(String.format(Locale.US,
                                ApplicationService.languageManager.getValue(
                                        "recurrent_once_title"),
                                timeStart));
                break;
            case "daily":
                note = note
                        .concat(String.format(Locale.US,
                                ApplicationService.languageManager.getValue(
                                        "recurrent_day_title"),
                                startTimeArr[0]));
                break;
            case "weekly":
                note = note
                        .concat(String.format(Locale.US,
                                ApplicationService.languageManager.getValue(
                                        "recurrent_in_day_title"),
                                startTimeArr[0] + startTimeArr[1]));
                break;
            case "monthly":
                note = note
                        .concat(String.format(Locale.US,
                                ApplicationService.languageManager.getValue(
                                        "recurrent_month_title"),
                                startTimeArr[0] + " " + ApplicationService.languageManager
                                        .getValue("day") + " " + startTimeArr[2]
                                        .split(" ")[1]));
                break;
            case "yearly":
                note = note
                        .concat(String.format(Locale.US,
                                ApplicationService.languageManager.getValue(
                                        "recurrent_year_title"),
                                startTimeArr[0] + " " + ApplicationService.languageManager
                                        .getValue("day")
                                        + startTimeArr[2]));
                break;
        }
        noteTextView.setText(note);
    }

    /**
     * Works like updateRelayUI, except that turning on is phrased with the temperature; isAddTime,
     * isOnOff, the repeat cases and the isDaily reset behave the same.
     */
    protected void updateAirUI(boolean isAddTime, boolean isOnOff, int temperaturValue,
            String endTimeText, TextView endTimeTextView) {
        isAddTimeSwitch = isAddTime;
        isOnOffSwitch = isOnOff;
        temperatureCurrent = temperaturValue;
        this.endTimeText = endTimeText;
        this.endTimeTextView = endTimeTextView;
        detail = deviceItem.getName();
        String timeStart = startTimeText.getText().toString();
        String[] startTimeArr = timeStart.split(",");
        String[] thoigianketthuc = endTimeText.split(",");
        if (isOnOff) {
            // The language value for "turn_on_percent_at" becomes part of the format string, and
            // the temperature is passed as text, for example 24 as "24℃", to whatever specifier
            // that value holds.
            detail = detail.concat(String.format(Locale.US,
                    " " + ApplicationService.languageManager.getValue(
                            "turn_on_percent_at") + " ",
                    String.format(Locale.US, "%d℃", temperaturValue)));
        } else {
            detail = detail.concat(String.format(Locale.US, " %s ",
                    ApplicationService.languageManager.getValue("turn_off_at")));
        }
        endTimeTextView.setText(endTimeText);
        // As in updateRelayUI, only the "daily" case below sets isDaily back to true.
        ApplicationService.isDaily = false;
        switch (recurrent) {
            case "once":
                detail = detail.concat(timeStart);
                if (isAddTime) {
                    detail = detail.concat(String.format(Locale.US, " %s",
                            ApplicationService.languageManager.getValue("and")));
                    if (isOnOff) {
                        detail = detail.concat(String.format(Locale.US, " %s ",
                                ApplicationService.languageManager.getValue("turn_off_at")));
                    } else {
                        detail = detail.concat(String.format(Locale.US,
                                " " + ApplicationService.languageManager.getValue(
                                        "turn_on_percent_at") + " ",
                                String.format(Locale.US, "%d℃", temperaturValue)));
                    }
                    detail = detail.concat(endTimeText);
                }
                detail = detail.concat(".");
                break;
            case "daily":
                // Daily mode also cuts the end view to the part before the first comma when an end
                // time is used.
                ApplicationService.isDaily = true;
                detail = detail.concat(startTimeArr[0]);
                if (isAddTime) {
                    endTimeTextView.setText(thoigianketthuc[0]);
                    detail = detail.concat(String.format(Locale.US, " %s",
                            ApplicationService.languageManager.getValue("and")));
                    if (isOnOff) {
                        detail = detail.concat(String.format(Locale.US, " %s ",
                                ApplicationService.languageManager.getValue("turn_off_at")));
                    } else {
                        detail = detail.concat(String.format(Locale.US,
                                " " + ApplicationService.languageManager.getValue(
                                        "turn_on_percent_at") + " ",
                                String.format(Locale.US, "%d℃", temperaturValue)));
                    }
                    detail = detail.concat(thoigianketthuc[0]);
                }
                detail = detail
                        .concat(String.format(Locale.US, " %s.", ApplicationService.languageManager
                                .getValue("daily").toLowerCase()));
                break;
            case "weekly":
                // The weekly, monthly and yearly cases take their parts from the comma-split times
                // exactly as in updateRelayUI, so the same text shapes apply.
                detail = detail.concat(startTimeArr[0] + startTimeArr[1]);
                if (isAddTime) {
                    detail = detail.concat(String.format(Locale.US, " %s",
                            ApplicationService.languageManager.getValue("and")));
                    if (isOnOff) {
                        detail = detail.concat(String.format(Locale.US, " %s ",
                                ApplicationService.languageManager.getValue("turn_off_at")));
                    } else {
                        detail = detail.concat(String.format(Locale.US,
                                " " + ApplicationService.languageManager.getValue(
                                        "turn_on_percent_at") + " ",
                                String.format(Locale.US, "%d℃", temperaturValue)));
                    }

                    detail = detail.concat(
                            thoigianketthuc[0] + thoigianketthuc[1]);
                }
                detail = detail
                        .concat(String.format(Locale.US, " %s.", ApplicationService.languageManager
                                .getValue("weekly").toLowerCase()));
                break;
            case "monthly":
                detail = detail.concat(String.format(Locale.US, "%s %s %s", startTimeArr[0],
                        ApplicationService.languageManager.getValue("day"),
                        startTimeArr[2].split(" ")[1]));
                if (isAddTime) {
                    detail = detail.concat(String.format(Locale.US, " %s",
                            ApplicationService.languageManager.getValue("and")));
                    if (isOnOff) {
                        detail = detail.concat(String.format(Locale.US, " %s ",
                                ApplicationService.languageManager.getValue("turn_off_at")));
                    } else {
                        detail = detail.concat(String.format(Locale.US,
                                " " + ApplicationService.languageManager.getValue(
                                        "turn_on_percent_at") + " ",
                                String.format(Locale.US, "%d℃", temperaturValue)));
                    }
                    detail = detail.concat(String.format(Locale.US, "%s %s %s",
                            thoigianketthuc[0],
                            ApplicationService.languageManager.getValue("day"),
                            thoigianketthuc[2].split(" ")[1]));
                }
                detail = detail
                        .concat(String.format(Locale.US, " %s.", ApplicationService.languageManager
                                .getValue("monthly").toLowerCase()));
                break;
            case "yearly":
                detail = detail.concat(String.format(Locale.US, "%s %s%s", startTimeArr[0],
                        ApplicationService.languageManager.getValue("day"),
                        startTimeArr[2]));
                if (isAddTime) {
                    detail = detail.concat(String.format(Locale.US, " %s",
                            ApplicationService.languageManager.getValue("and")));
                    if (isOnOff) {
                        detail = detail.concat(String.format(Locale.US, " %s ",
                                ApplicationService.languageManager.getValue("turn_off_at")));
                    } else {
                        detail = detail.concat(String.format(Locale.US,
                                " " + ApplicationService.languageManager.getValue(
                                        "turn_on_percent_at") + " ",
                                String.format(Locale.US, "%d℃", temperaturValue)));
                    }
                    detail = detail.concat(String.format(Locale.US, "%s %s%s",
                            thoigianketthuc[0],
                            ApplicationService.languageManager.getValue("day"),
                            thoigianketthuc[2]));
                }
                detail = detail
                        .concat(String.format(Locale.US, " %s.", ApplicationService.languageManager
                                .getValue("yearly").toLowerCase()));
                break;
        }
        // The finished sentence replaces whatever the note showed, with no period added for an
        // unknown repeat mode.
        noteTextView.setText(detail);
    }

}
