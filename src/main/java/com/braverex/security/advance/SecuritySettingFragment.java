/*
 * Builds the security settings screen: it inflates the layout, labels each row through the
 * language manager, loads stored values from ApplicationService.securityManager, and lets the user
 * edit durations and schedule times before writing them all back in one call. Each editable row
 * launches DurationDialog or SetTimeDialog with startActivityForResult. The same integer constants
 * are the request codes that onActivityResult switches on and the message codes of the Handler
 * that initView publishes in ApplicationService, so a new value can arrive by either path. The
 * int, hour, minute and am/pm fields hold the working state, while the notice lines and configure
 * read back the texts already shown in the rows. Two switches gate parts of the screen, each
 * animating a layout open or shut, and saving shows a loading animation before the fragment is
 * removed one second later.
 */
package com.braverex.security.advance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.DatetimeConvert;
import com.braverex.util.DurationDialog;
import com.braverex.util.SetTimeDialog;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

import java.util.List;
import java.util.Locale;

public class SecuritySettingFragment extends Fragment {
    private TextView title;
    private TextView save;
    private TextView cancel;
    private ImageView mainLine;
    private TextView autoSecurityNoticeTextView;
    private ScrollView scrollView;

    private TextView warningDurationTitle;
    /**
     * Request and message code for the main warning duration. The eight codes across these
     * constants are 1 to 8 with no repeats, so one switch in onActivityResult and one in the
     * Handler can tell every row apart.
     */
    public static final int WARNING_DURATION = 1;
    private TextView warningDurationText;
    /**
     * Working value in seconds, shown with the second abbreviation. The initializer is replaced in
     * loadData, which raises anything below 10 to 10.
     */
    private int warningDuration = 10;

    private TextView freeDurationNoticeTextView;
    /**
     * START, STOP and OUTSIDE open SetTimeDialog and carry hour, minute and am/pm, while FREEZE
     * opens DurationDialog and carries a single value.
     */
    public static final int START_TIME_SECURITY_SCHEDULE = 4;
    public static final int STOP_TIME_SECURITY_SCHEDULE = 5;
    public static final int FREEZE_DURATION = 6;
    public static final int OUTSIDE_SECURITY_SCHEDULE = 7;
    private CompoundButton.OnCheckedChangeListener enableScheduleListener;
    private SwitchButton enableScheduleSwitch;
    private TextView enableScheduleTitle;
    private ImageView enableScheduleLine;
    private ImageView waitTimeLine;
    private TextView waitTimeNoticeTextView;
    private TextView bottomAutoSecurityNoticeTextView;

    /**
     * Pattern for a duration row: the number, a space, then the unit label, for example 10 and the
     * seconds label.
     */
    public static final String DURATION = "%s %s";
    /**
     * 12-hour pattern with two-digit hour and minute plus the marker; TIME_24 drops the marker.
     * With hour 7 and minute 5 they give "07:05 PM" for marker "PM" and "07:05".
     */
    public static final String TIME = "%02d:%02d %s";
    public static final String TIME_24 = "%02d:%02d";
    private TextView freezeDurationTitle;
    private TextView freezeDurationText;
    /**
     * Freeze duration in minutes; loadData raises stored values below 1 to 1.
     */
    private int freezeDuration = 5;

    /**
     * Together with the minute and am/pm fields this is the start time shown in
     * startTimeScheduleText and handed to SetTimeDialog as extras.
     */
    private int hourStartSchedule;
    private int minuteStartSchedule;
    /**
     * An empty marker stands for 24-hour display, because convertTime checks for the empty string
     * to choose the 24-hour pattern.
     */
    private String ampmStartSchedule = "";
    private int hourStopSchedule;
    private int minuteStopSchedule;
    private String ampmStopSchedule = "";

    private int hourOutsideSchedule;
    private int minuteOutsideSchedule;
    private String ampmOutsideSchedule = "";

    private ImageView idleDurationLine;
    private LinearLayout idleLayout;
    private TextView idleModeTitle;
    private SwitchButton idleModeSwitch;
    private CompoundButton.OnCheckedChangeListener idleModeListener;
    public final static int IDLE_DURATION = 8;
    private TextView idleDurationTitle;
    private TextView idleDurationText;
    /**
     * Idle duration in minutes, clamped to at least 1 by loadData.
     */
    private int idleDuration = 5;

    private ImageView loading;
    private RelativeLayout loadingBackground;

    private LinearLayout scheduleLayout;
    private TextView outsideScheduleTitle;
    private TextView outsideScheduleText;
    private TextView securityTimeNoticeTextView;
    private TextView startTimeScheduleTitle;
    private TextView startTimeScheduleText;
    private TextView stopTimeScheduleTitle;
    private TextView stopTimeScheduleText;
    /**
     * Unit labels read in onCreateView before loadData runs, since every duration text built
     * afterwards appends one of them.
     */
    private String minuteTitle;
    private String secondTitle;

    /**
     * Codes for the two detection-level durations, both in seconds; the rows they control feed
     * updateWarningLevelTimeNotice.
     */
    public static final int WAITING_DURATION_LEVEL_1 = 2;
    public static final int WAITING_DURATION_LEVEL_2 = 3;
    private TextView waitingDurationLevel1Title;
    private TextView waitingDurationLevel1Text;
    private TextView waitingDurationLevel2Title;
    private TextView waitingDurationLevel2Text;
    private TextView warningLevelTimeNoticeTextView;
    /**
     * Both level durations come from getDetectionDuration and getDetectionDuration2 and are
     * clamped to at least 10 in loadData.
     */
    private int warningDurationLevel1 = 10;
    private int warningDurationLevel2 = 10;

    /**
     * Creates the fragment with an empty arguments bundle; no state is passed in, since all values
     * are read from the security manager in onCreateView.
     */
    public static SecuritySettingFragment newInstance() {
        Bundle args = new Bundle();

        SecuritySettingFragment fragment = new SecuritySettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the view in a fixed order: initView binds widgets and publishes the Handler, the
     * labels are set, setAction wires listeners, loadData fills the values, and only then do the
     * update methods run, because each notice is composed from text already placed in the rows.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.security_setting, container, false);
        initView(view);

        minuteTitle = ApplicationService.languageManager.getValue("minute_abbreviation");
        secondTitle = ApplicationService.languageManager.getValue("second_abbreviation");
        title.setText(ApplicationService.languageManager.getValue("security_setting"));
        save.setText(ApplicationService.languageManager.getValue("save"));
        warningDurationTitle.setText(ApplicationService.languageManager.getValue("security_warning_duration"));
        waitingDurationLevel1Title.setText(ApplicationService.languageManager.getValue("security_warning_duration_level_1"));
        waitingDurationLevel2Title.setText(ApplicationService.languageManager.getValue("security_warning_duration_level_2"));
        enableScheduleTitle.setText(ApplicationService.languageManager.getValue("security_schedule_enable"));
        startTimeScheduleTitle.setText(ApplicationService.languageManager.getValue("security_start_time"));
        stopTimeScheduleTitle.setText(ApplicationService.languageManager.getValue("security_stop_time"));
        freezeDurationTitle.setText(ApplicationService.languageManager.getValue("security_freeze_duration"));
        outsideScheduleTitle.setText(ApplicationService.languageManager.getValue("security_outside_time"));
        idleModeTitle.setText(ApplicationService.languageManager.getValue("security_idle_mode_enable"));
        idleDurationTitle.setText(ApplicationService.languageManager.getValue("security_idle_duration"));
        cancel.setText(ApplicationService.languageManager.getValue("cancel"));

        setAction();
        loadData();
        updateAutoSecurityNotice();
        updateSecurityStopTimeNotice();
        updateWarningLevelTimeNotice();
        updateFreeDurationNotice();
        updateWaitTimeNotice();

        return view;
    }

    /**
     * Receives the dialog result for the row whose constant was used as request code. Each case
     * stores the new value and rewrites the row text. This method does not refresh the notice
     * lines; those are rebuilt in the Handler cases and, for the auto-security notice, when the
     * schedule switch changes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled dialog leaves every field and text untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case SecuritySettingFragment.WARNING_DURATION:
                // Duration dialogs return one "VALUE" extra; the current value is the default, so
                // a result without it keeps the old number.
                warningDuration = data.getIntExtra("VALUE", warningDuration);
                warningDurationText.setText((String.format(Locale.getDefault(), DURATION,
                        warningDuration, secondTitle)));
                break;
            case SecuritySettingFragment.WAITING_DURATION_LEVEL_1:
                warningDurationLevel1 = data.getIntExtra("VALUE", warningDurationLevel1);
                waitingDurationLevel1Text.setText((String.format(Locale.getDefault(), DURATION,
                        warningDurationLevel1, secondTitle)));
                break;
            case SecuritySettingFragment.WAITING_DURATION_LEVEL_2:
                warningDurationLevel2 = data.getIntExtra("VALUE", warningDurationLevel2);
                waitingDurationLevel2Text.setText((String.format(Locale.getDefault(), DURATION,
                        warningDurationLevel2, secondTitle)));
                break;
            case SecuritySettingFragment.START_TIME_SECURITY_SCHEDULE:
                hourStartSchedule = data.getIntExtra("hour", hourStartSchedule);
                minuteStartSchedule = data.getIntExtra("minute", minuteStartSchedule);
                // The am/pm marker is taken as returned, with no default, and convertTime then
                // picks the 12- or 24-hour pattern from it.
                ampmStartSchedule = data.getStringExtra("am_pm");
                startTimeScheduleText.setText((convertTime(
                        hourStartSchedule, minuteStartSchedule, ampmStartSchedule
                )));
                break;
            case SecuritySettingFragment.STOP_TIME_SECURITY_SCHEDULE:
                hourStopSchedule = data.getIntExtra("hour", hourStopSchedule);
                minuteStopSchedule = data.getIntExtra("minute", minuteStopSchedule);
                ampmStopSchedule = data.getStringExtra("am_pm");
                stopTimeScheduleText.setText((convertTime(
                        hourStopSchedule, minuteStopSchedule, ampmStopSchedule
                        )));
                break;
            // Freeze and idle durations are minutes, so they use minuteTitle where the warning
            // rows use secondTitle.
            case SecuritySettingFragment.FREEZE_DURATION:
                freezeDuration = data.getIntExtra("VALUE", freezeDuration);
                freezeDurationText.setText(String.format(Locale.getDefault(), DURATION, freezeDuration, minuteTitle));
                break;
            case SecuritySettingFragment.OUTSIDE_SECURITY_SCHEDULE:
                hourOutsideSchedule = data.getIntExtra("hour", hourOutsideSchedule);
                minuteOutsideSchedule = data.getIntExtra("minute", minuteOutsideSchedule);
                ampmOutsideSchedule = data.getStringExtra("am_pm");
                outsideScheduleText.setText(convertTime(
                        hourOutsideSchedule, minuteOutsideSchedule, ampmOutsideSchedule));
                break;
            case SecuritySettingFragment.IDLE_DURATION:
                idleDuration = data.getIntExtra("VALUE", idleDuration);
                idleDurationText.setText(String.format(Locale.getDefault(), DURATION, idleDuration, minuteTitle));
                break;
        }
    }

    /**
     * Formats a schedule time for display: an empty marker selects TIME_24, any other marker TIME.
     * For example 21, 30 and "" give "21:30", while 9, 30 and "PM" give "09:30 PM". Locale.US
     * keeps the digits Western whatever the device locale, and configure later converts this very
     * text back into a stored time.
     */
    private String convertTime(int hour, int minute, String ampm) {
        if (ampm.equals("")) {
            return String.format(Locale.US, TIME_24, hour, minute);
        } else {
            return String.format(Locale.US, TIME, hour, minute, ampm);
        }
    }

    /**
     * Finds every widget, sets fonts and installs the message Handler. Most rows are included
     * layouts sharing inner ids such as title, time, onOffSwitch and line, so each lookup goes
     * through the row's own root; searching from the fragment root would return the first view
     * with that id instead.
     */
    private void initView(View view) {
        title = (TextView) view.findViewById(R.id.title);
        save = (TextView) view.findViewById(R.id.save);
        cancel = (TextView) view.findViewById(R.id.cancel);

        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        scheduleLayout = (LinearLayout) view.findViewById(R.id.scheduleLayout);

        View warningDurationView = view.findViewById(R.id.warningDuration);
        warningDurationTitle = (TextView) warningDurationView.findViewById(R.id.title);
        warningDurationText = (TextView) warningDurationView.findViewById(R.id.time);

        View waitingDurationLevel1 = view.findViewById(R.id.waitingDurationLevel1);
        waitingDurationLevel1Title = (TextView) waitingDurationLevel1.findViewById(R.id.title);
        waitingDurationLevel1Text = (TextView) waitingDurationLevel1.findViewById(R.id.time);

        View waitingDurationLevel2 = view.findViewById(R.id.waitingDurationLevel2);
        waitingDurationLevel2Title = (TextView) waitingDurationLevel2.findViewById(R.id.title);
        waitingDurationLevel2Text = (TextView) waitingDurationLevel2.findViewById(R.id.time);

        View enableSchedule = view.findViewById(R.id.enableSchedule);
        enableScheduleTitle = (TextView) enableSchedule.findViewById(R.id.title);
        enableScheduleSwitch = (SwitchButton) enableSchedule.findViewById(R.id.onOffSwitch);
        enableScheduleLine = (ImageView) enableSchedule.findViewById(R.id.line);
        mainLine = (ImageView) view.findViewById(R.id.mainLine);

        View startTimeSchedule = view.findViewById(R.id.startTimeSchedule);
        startTimeScheduleTitle = (TextView) startTimeSchedule.findViewById(R.id.title);
        startTimeScheduleText = (TextView) startTimeSchedule.findViewById(R.id.time);

        View stopTimeSchedule = view.findViewById(R.id.stopTimeSchedule);
        stopTimeScheduleTitle = (TextView) stopTimeSchedule.findViewById(R.id.title);
        stopTimeScheduleText = (TextView) stopTimeSchedule.findViewById(R.id.time);

        View freezeDurationView = view.findViewById(R.id.freezeDuration);
        freezeDurationTitle = (TextView) freezeDurationView.findViewById(R.id.title);
        freezeDurationText = (TextView) freezeDurationView.findViewById(R.id.time);

        View startTimeOutsideSchedule = view.findViewById(R.id.startTimeOutsideSchedule);
        outsideScheduleTitle = (TextView) startTimeOutsideSchedule.findViewById(R.id.title);
        outsideScheduleText = (TextView) startTimeOutsideSchedule.findViewById(R.id.time);

        View idleMode = view.findViewById(R.id.idleMode);
        idleModeTitle = (TextView) idleMode.findViewById(R.id.title);
        idleModeSwitch = (SwitchButton) idleMode.findViewById(R.id.onOffSwitch);

        View idleDurationView = view.findViewById(R.id.idleDuration);
        idleDurationTitle = (TextView) idleDurationView.findViewById(R.id.title);
        idleDurationText = (TextView) idleDurationView.findViewById(R.id.time);
        // This separator is looked up inside the idle-mode row, not the idle-duration row, and
        // starts hidden below; the idle-mode listener and loadData show it whenever they hide
        // waitTimeLine and the other way round.
        idleDurationLine = (ImageView) idleMode.findViewById(R.id.line);
        idleLayout = (LinearLayout) view.findViewById(R.id.idleLayout);
        waitTimeLine = (ImageView) view.findViewById(R.id.waitTimeLine);
        autoSecurityNoticeTextView = (TextView) view.findViewById(R.id.autoSecurityNoticeTextView);
        bottomAutoSecurityNoticeTextView
                = (TextView) view.findViewById(R.id.bottomAutoSecurityNoticeTextView);
        warningLevelTimeNoticeTextView
                = (TextView) view.findViewById(R.id.warningLevelTimeNoticeTextView);
        securityTimeNoticeTextView
                = (TextView) view.findViewById(R.id.securityTimeNoticeTextView);
        freeDurationNoticeTextView
                = (TextView) view.findViewById(R.id.freeDurationNoticeTextView);
        waitTimeNoticeTextView
                = (TextView) view.findViewById(R.id.waitTimeNoticeTextView);

        idleDurationLine.setVisibility(View.GONE);
        loading = (ImageView) view.findViewById(R.id.loading);
        loadingBackground = (RelativeLayout) view.findViewById(R.id.loadingBackground);
        // The loading overlay stays hidden until save shows it.
        loadingBackground.setVisibility(View.GONE);

        // Fonts come from static FontManager fields; every label and value row gets the regular
        // face and the title alone the medium one.
        Typeface textRegularFont = FontManager.textRegularFont;
        save.setTypeface(textRegularFont);
        cancel.setTypeface(textRegularFont);
        warningDurationTitle.setTypeface(textRegularFont);
        warningDurationText.setTypeface(textRegularFont);
        waitingDurationLevel1Title.setTypeface(textRegularFont);
        waitingDurationLevel1Text.setTypeface(textRegularFont);
        waitingDurationLevel2Title.setTypeface(textRegularFont);
        waitingDurationLevel2Text.setTypeface(textRegularFont);
        enableScheduleTitle.setTypeface(textRegularFont);
        startTimeScheduleTitle.setTypeface(textRegularFont);
        startTimeScheduleText.setTypeface(textRegularFont);
        stopTimeScheduleTitle.setTypeface(textRegularFont);
        stopTimeScheduleText.setTypeface(textRegularFont);
        freezeDurationTitle.setTypeface(textRegularFont);
        freezeDurationText.setTypeface(textRegularFont);
        outsideScheduleTitle.setTypeface(textRegularFont);
        outsideScheduleText.setTypeface(textRegularFont);
        idleModeTitle.setTypeface(textRegularFont);
        idleDurationTitle.setTypeface(textRegularFont);
        idleDurationText.setTypeface(textRegularFont);

        title.setTypeface(FontManager.textMediumFont);

        // Publishes a Handler through a static ApplicationService field so other parts of the app
        // can push new values into this screen. The no-argument constructor binds it to the
        // current thread's Looper, which is the main thread here since initView runs from
        // onCreateView. Each new instance of this fragment overwrites the field.
        ApplicationService.securitySettingFragmentHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages use the same codes as the dialogs. Duration cases carry the number
                // boxed in obj, so obj must be an Integer or the cast throws; time cases carry the
                // hour in arg1, the minute in arg2 and the am/pm marker as a String in obj.
                switch (msg.what) {
                    case WAITING_DURATION_LEVEL_2:
                        warningDurationLevel2 = (int) msg.obj;
                        waitingDurationLevel2Text.setText((String.format(Locale.getDefault(), DURATION,
                                warningDurationLevel2, secondTitle)));
                        updateWarningLevelTimeNotice();
                        break;
                    case WAITING_DURATION_LEVEL_1:
                        warningDurationLevel1 = (int) msg.obj;
                        waitingDurationLevel1Text.setText((String.format(Locale.getDefault(), DURATION,
                                warningDurationLevel1, secondTitle)));
                        updateWarningLevelTimeNotice();
                        break;
                    case WARNING_DURATION:
                        warningDuration = (int) msg.obj;
                        // This case formats through DatetimeConvert.getTimeToString rather than
                        // the DURATION pattern, then rebuilds the stop-time notice, which quotes
                        // this row's text.
                        warningDurationText.setText(DatetimeConvert.getTimeToString(String.valueOf(warningDuration)));
                        updateSecurityStopTimeNotice();
                        break;
                    case START_TIME_SECURITY_SCHEDULE:
                        hourStartSchedule = msg.arg1;
                        minuteStartSchedule = msg.arg2;
                        ampmStartSchedule = (String) msg.obj;
                        startTimeScheduleText.setText(convertTime(
                                hourStartSchedule, minuteStartSchedule, ampmStartSchedule
                        ));
                        // The start time appears in both the auto-security and the wait-time
                        // notices, so both are rebuilt; the stop time below only affects the
                        // first.
                        updateAutoSecurityNotice();
                        updateWaitTimeNotice();
                        break;
                    case STOP_TIME_SECURITY_SCHEDULE:
                        hourStopSchedule = msg.arg1;
                        minuteStopSchedule = msg.arg2;
                        ampmStopSchedule = (String) msg.obj;
                        stopTimeScheduleText.setText(convertTime(
                                hourStopSchedule, minuteStopSchedule, ampmStopSchedule
                        ));
                        updateAutoSecurityNotice();
                        break;
                    case FREEZE_DURATION:
                        freezeDuration = (int) msg.obj;
                        freezeDurationText.setText(String.format(Locale.getDefault(), DURATION, freezeDuration, minuteTitle));
                        updateFreeDurationNotice();
                        break;
                    // No notice quotes the outside time, so only its row is redrawn.
                    case OUTSIDE_SECURITY_SCHEDULE:
                        hourOutsideSchedule = msg.arg1;
                        minuteOutsideSchedule = msg.arg2;
                        ampmOutsideSchedule = (String) msg.obj;
                        outsideScheduleText.setText(convertTime(
                                hourOutsideSchedule, minuteOutsideSchedule, ampmOutsideSchedule));
                        break;
                    // The wait-time notice quotes the idle duration text, so it is rebuilt after
                    // the row changes.
                    case IDLE_DURATION:
                        idleDuration = (int) msg.obj;
                        idleDurationText.setText(String.format(Locale.getDefault(), DURATION, idleDuration, minuteTitle));
                        updateWaitTimeNotice();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Attaches every click and switch listener. Each editable row opens its dialog with the
     * current value as an extra, so the dialog starts from what is shown, and uses the row's
     * constant both as the TYPE extra and as the request code onActivityResult switches on.
     */
    private void setAction() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backFragment();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        warningDurationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DurationDialog.class);
                intent.putExtra("TYPE", SecuritySettingFragment.WARNING_DURATION);
                intent.putExtra("VALUE", warningDuration);
                startActivityForResult(intent, SecuritySettingFragment.WARNING_DURATION);
            }
        });
        waitingDurationLevel1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DurationDialog.class);
                intent.putExtra("TYPE", SecuritySettingFragment.WAITING_DURATION_LEVEL_1);
                intent.putExtra("VALUE", warningDurationLevel1);
                startActivityForResult(intent, SecuritySettingFragment.WAITING_DURATION_LEVEL_1);
            }
        });
        waitingDurationLevel2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DurationDialog.class);
                intent.putExtra("TYPE", SecuritySettingFragment.WAITING_DURATION_LEVEL_2);
                intent.putExtra("VALUE", warningDurationLevel2);
                startActivityForResult(intent, SecuritySettingFragment.WAITING_DURATION_LEVEL_2);
            }
        });

        // Kept in a field so loadData can detach and reattach it around setChecked. A hand toggle
        // enables or dims the schedule rows and animates scheduleLayout, then rebuilds the
        // auto-security notice, whose content and separator lines depend on the switch state.
        enableScheduleListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    enableSchedule();
                    expandView(scheduleLayout);
                } else {
                    disableSchedule();
                    collapseView(scheduleLayout);
                }
                updateAutoSecurityNotice();
            }
        };

        enableScheduleSwitch.setOnCheckedChangeListener(enableScheduleListener);
        startTimeScheduleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Time dialogs get hour, minute and am/pm as separate extras, the same keys
                // onActivityResult reads back.
                Intent intent = new Intent(getActivity(), SetTimeDialog.class);
                intent.putExtra("TYPE", SecuritySettingFragment.START_TIME_SECURITY_SCHEDULE);
                intent.putExtra("hour", hourStartSchedule);
                intent.putExtra("minute", minuteStartSchedule);
                intent.putExtra("am_pm", ampmStartSchedule);
                startActivityForResult(intent, SecuritySettingFragment.START_TIME_SECURITY_SCHEDULE);
            }
        });
        stopTimeScheduleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SetTimeDialog.class);
                intent.putExtra("TYPE", SecuritySettingFragment.STOP_TIME_SECURITY_SCHEDULE);
                intent.putExtra("hour", hourStopSchedule);
                intent.putExtra("minute", minuteStopSchedule);
                intent.putExtra("am_pm", ampmStopSchedule);
                startActivityForResult(intent, SecuritySettingFragment.STOP_TIME_SECURITY_SCHEDULE);
            }
        });
        freezeDurationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DurationDialog.class);
                intent.putExtra("TYPE", SecuritySettingFragment.FREEZE_DURATION);
                intent.putExtra("VALUE", freezeDuration);
                startActivityForResult(intent, SecuritySettingFragment.FREEZE_DURATION);
            }
        });
        outsideScheduleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SetTimeDialog.class);
                intent.putExtra("TYPE", SecuritySettingFragment.OUTSIDE_SECURITY_SCHEDULE);
                intent.putExtra("hour", hourOutsideSchedule);
                intent.putExtra("minute", minuteOutsideSchedule);
                intent.putExtra("am_pm", ampmOutsideSchedule);
                startActivityForResult(intent, SecuritySettingFragment.OUTSIDE_SECURITY_SCHEDULE);
            }
        });

        // Also kept in a field for loadData. It reaches the same end state as loadData's idle
        // branch, but animates idleLayout instead of setting its visibility directly; the two
        // separators swap so that one of idleDurationLine and waitTimeLine shows.
        idleModeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    idleDurationTitle.setAlpha(1f);
                    idleDurationText.setAlpha(1f);
                    idleDurationText.setClickable(true);
                    expandView(idleLayout);
                    idleDurationLine.setVisibility(View.VISIBLE);
                    waitTimeLine.setVisibility(View.GONE);
                } else {
                    idleDurationTitle.setAlpha(0.5f);
                    idleDurationText.setAlpha(0.5f);
                    idleDurationText.setClickable(false);
                    collapseView(idleLayout);
                    idleDurationLine.setVisibility(View.GONE);
                    waitTimeLine.setVisibility(View.VISIBLE);
                }
            }
        };
        idleModeSwitch.setOnCheckedChangeListener(idleModeListener);

        idleDurationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DurationDialog.class);
                intent.putExtra("TYPE", SecuritySettingFragment.IDLE_DURATION);
                intent.putExtra("VALUE", idleDuration);
                startActivityForResult(intent, SecuritySettingFragment.IDLE_DURATION);
            }
        });
    }

    /**
     * Reads every stored setting from the security manager, applies lower bounds, and writes each
     * row's text. Switch states are applied with their listeners detached so no animation runs
     * during setup, and visibility is set directly instead. Time strings are normalized with
     * convertTimeWithIs24h and then cut by character position.
     */
    private void loadData() {
        warningDuration = ApplicationService.securityManager.getWarningDuration();
        // Stored values under 10 seconds are shown and later saved as 10, so a stored 0 becomes
        // 10; the same floor applies to both level durations below.
        if (warningDuration < 10) {
            warningDuration = 10;
        }
        warningDurationText.setText((String.format(Locale.getDefault(), DURATION,
                warningDuration, secondTitle)));

        // The freeze duration has a floor of 1 minute rather than 10.
        freezeDuration = ApplicationService.securityManager.getFreezeDuration();
        if (freezeDuration < 1) {
            freezeDuration = 1;
        }
        freezeDurationText.setText(String.format(Locale.getDefault(), DURATION, freezeDuration, minuteTitle));

        warningDurationLevel1 = ApplicationService.securityManager.getDetectionDuration();
        if (warningDurationLevel1 < 10) {
            warningDurationLevel1 = 10;
        }
        waitingDurationLevel1Text.setText((String.format(Locale.getDefault(), DURATION,
                        warningDurationLevel1, secondTitle)));

        warningDurationLevel2 = ApplicationService.securityManager.getDetectionDuration2();
        if (warningDurationLevel2 < 10) {
            warningDurationLevel2 = 10;
        }
        waitingDurationLevel2Text.setText((String.format(Locale.getDefault(), DURATION,
                        warningDurationLevel2, secondTitle)));

        boolean isIdleModeEnabled;
        // Any non-zero stored flag counts as enabled.
        if (ApplicationService.securityManager.getIdleModeEnabled() == 0) {
            isIdleModeEnabled = false;
        } else {
            isIdleModeEnabled = true;
        }
        // Calling setChecked with the listener attached would run its expand or collapse animation
        // on every open, so the listener is removed first and restored right after.
        idleModeSwitch.setOnCheckedChangeListener(null);
        idleModeSwitch.setChecked(isIdleModeEnabled);
        idleModeSwitch.setOnCheckedChangeListener(idleModeListener);
        // Without the listener, the alpha, clickability, layout visibility and separators are set
        // here to the state the listener would reach.
        if (isIdleModeEnabled) {
            idleDurationTitle.setAlpha(1f);
            idleDurationText.setAlpha(1f);
            idleDurationText.setClickable(true);
            idleLayout.setVisibility(View.VISIBLE);
            idleDurationLine.setVisibility(View.VISIBLE);
            waitTimeLine.setVisibility(View.GONE);
        } else {
            idleDurationTitle.setAlpha(0.5f);
            idleDurationText.setAlpha(0.5f);
            idleDurationText.setClickable(false);
            idleLayout.setVisibility(View.GONE);
            idleDurationLine.setVisibility(View.GONE);
            waitTimeLine.setVisibility(View.VISIBLE);
        }

        boolean isScheduleEnabled;
        if (ApplicationService.securityManager.getScheduleEnabled() == 0) {
            isScheduleEnabled = false;
        } else {
            isScheduleEnabled = true;
        }
        // enableSchedule reads idleModeSwitch.isChecked, so the idle switch has to be loaded
        // before this block for the idle-duration row to get the right state.
        enableScheduleSwitch.setOnCheckedChangeListener(null);
        enableScheduleSwitch.setChecked(isScheduleEnabled);
        enableScheduleSwitch.setOnCheckedChangeListener(enableScheduleListener);
        if (isScheduleEnabled) {
            enableSchedule();
            scheduleLayout.setVisibility(View.VISIBLE);
        } else {
            disableSchedule();
            scheduleLayout.setVisibility(View.GONE);
        }

        // Start and stop times are checked together: if either converted string is shorter than 5
        // characters, both fall back to 00:00 in 24-hour mode, or to 1:00 with the localized am
        // marker in 12-hour mode.
        String startTimeString = ApplicationService.securityManager.getScheduleStartTime();
        String stopTimeString = ApplicationService.securityManager.getScheduleStopTime();
        startTimeString = ApplicationService.convertTimeWithIs24h(startTimeString);
        stopTimeString = ApplicationService.convertTimeWithIs24h(stopTimeString);

        if (startTimeString.length() < 5 || stopTimeString.length() < 5) {
            minuteStartSchedule = 0;
            minuteStopSchedule = 0;
            if (ApplicationService.is24h()) {
                hourStartSchedule = 0;
                hourStopSchedule = 0;
                ampmStartSchedule = "";
                ampmStopSchedule = "";
            } else {
                hourStartSchedule = 1;
                hourStopSchedule = 1;
                ampmStartSchedule = ApplicationService.languageManager.getValue("am_value");
                ampmStopSchedule = ApplicationService.languageManager.getValue("am_value");
            }
        } else {
            // Parsing assumes the converted text begins "HH:MM": characters 0 and 1 are the hour
            // and 3 and 4 the minute. For example "09:30 PM" gives hour 9 and minute 30.
            hourStartSchedule = Integer.parseInt(startTimeString.substring(0, 2));
            minuteStartSchedule = Integer.parseInt(startTimeString.substring(3, 5));
            hourStopSchedule = Integer.parseInt(stopTimeString.substring(0, 2));
            minuteStopSchedule = Integer.parseInt(stopTimeString.substring(3, 5));
            if (ApplicationService.is24h()) {
                ampmStartSchedule = "";
                ampmStopSchedule = "";
            } else {
                // In 12-hour mode the marker is the second space-separated token, "PM" for "09:30
                // PM"; if the split does not give exactly two parts, the field keeps its previous
                // value.
                String[] startTime = startTimeString.split(" ");
                if (startTime.length == 2) {
                    ampmStartSchedule = startTime[1];
                }
                String[] stopTime = stopTimeString.split(" ");
                if (stopTime.length == 2) {
                    ampmStopSchedule = stopTime[1];
                }
            }
        }

        // The outside-schedule time follows the same rules on its own, so a short value here does
        // not reset the start and stop times.
        String secureTimeString = ApplicationService.securityManager.getScheduleOutlineStartTime();
        secureTimeString = ApplicationService.convertTimeWithIs24h(secureTimeString);

        if (secureTimeString.length() < 5) {
            minuteOutsideSchedule = 0;
            if (ApplicationService.is24h()) {
                hourOutsideSchedule = 0;
                ampmOutsideSchedule = "";
            } else {
                hourOutsideSchedule = 1;
                ampmOutsideSchedule = ApplicationService.languageManager.getValue("am_value");
            }
        } else {
            hourOutsideSchedule = Integer.parseInt(secureTimeString.substring(0, 2));
            minuteOutsideSchedule = Integer.parseInt(secureTimeString.substring(3, 5));
            if (ApplicationService.is24h()) {
                ampmOutsideSchedule = "";
            } else {
                String[] secureTime = secureTimeString.split(" ");
                if (secureTime.length == 2) {
                    ampmOutsideSchedule = secureTime[1];
                }
            }
        }

        // The pattern here is chosen from the is24h flag rather than from the marker fields as
        // convertTime does.
        if (ApplicationService.is24h()) {
            startTimeScheduleText.setText(String.format(Locale.US, TIME_24, hourStartSchedule, minuteStartSchedule));
            stopTimeScheduleText.setText(String.format(Locale.US, TIME_24, hourStopSchedule, minuteStopSchedule));
            outsideScheduleText.setText(String.format(Locale.US, TIME_24, hourOutsideSchedule, minuteOutsideSchedule));
        } else {
            startTimeScheduleText.setText(String.format(Locale.US, TIME, hourStartSchedule,
                    minuteStartSchedule, ampmStartSchedule));
            stopTimeScheduleText.setText(String.format(Locale.US, TIME, hourStopSchedule,
                    minuteStopSchedule, ampmStopSchedule
            ));
            outsideScheduleText.setText(String.format(Locale.US, TIME, hourOutsideSchedule,
                    minuteOutsideSchedule, ampmOutsideSchedule));
        }

        // Idle duration has a floor of 1 minute.
        idleDuration = ApplicationService.securityManager.getIdleDuration();
        if (idleDuration < 1) {
            idleDuration = 1;
        }
        idleDurationText.setText(String.format(Locale.getDefault(), DURATION, idleDuration, minuteTitle));

        // Returns the scroll position to the top each time the values are loaded.
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Stores the settings at once through configure, then shows the loading overlay for 1000 ms
     * before closing the screen. Message 77 goes to appHandler before saving and 78 after the
     * delay, and the main security screen's handler, when it is set, then gets message 1.
     */
    private void save() {
        ApplicationService.appHandler.sendEmptyMessage(77);
        configure();

        // The cast requires the loading image in the layout to carry an AnimationDrawable, or this
        // line throws ClassCastException.
        loadingBackground.setVisibility(View.VISIBLE);
        ((AnimationDrawable) loading.getDrawable()).start();
        // The delayed runnable still runs if the screen is left within that second; the messages
        // after the activity check are sent in either case.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // backFragment calls getActivity(), so it is skipped once the fragment has no
                // activity.
                if (getActivity() != null) {
                    backFragment();
                }
                ApplicationService.appHandler.sendEmptyMessage(78);
                if (ApplicationService.securityMainFragmentHandler != null) {
                    ApplicationService.securityMainFragmentHandler.sendEmptyMessage(1);
                }
            }
        }, 1000);
    }

    /**
     * Gathers all values into one configureSettings call. The times are taken from the row texts,
     * not from the hour and minute fields, and converted by convertTimeFromIs24hToTimeValueNoDate,
     * so what gets stored is what the rows display. Each switch becomes 1 or 0, and durations are
     * passed as the clamped or edited ints.
     */
    private void configure() {
        String startTime
                = ApplicationService.convertTimeFromIs24hToTimeValueNoDate(startTimeScheduleText.getText().toString());
        String stopTime
                = ApplicationService.convertTimeFromIs24hToTimeValueNoDate(stopTimeScheduleText.getText().toString());
        String secureTime
                = ApplicationService.convertTimeFromIs24hToTimeValueNoDate(outsideScheduleText.getText().toString());
        ApplicationService.securityManager.configureSettings(
                idleModeSwitch.isChecked() ? 1 : 0,
                idleDuration,
                warningDuration,
                freezeDuration,
                warningDurationLevel1,
                warningDurationLevel2,
                enableScheduleSwitch.isChecked() ? 1 : 0,
                startTime,
                stopTime,
                secureTime
        );
    }

    /**
     * Removes every SecuritySettingFragment held by the activity's fragment manager, not only this
     * instance, in one transaction. It then sends message 48 to appHandler 400 ms later.
     * runOnUiThread makes the new Handler bind to the main Looper. getActivity() is used three
     * times with no check, so callers must ensure the fragment is still attached.
     */
    private void backFragment() {
        List<Fragment> fragments = getActivity().getSupportFragmentManager().
                getFragments();
        FragmentTransaction fragmentTransaction = getActivity()
                .getSupportFragmentManager().beginTransaction();
        // The enter and exit animations apply to the fragments removed in this transaction.
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_top, R.anim.exit_to_bottom);

        // Removing inside the loop only queues operations on the transaction, so the list being
        // iterated is not changed.
        for (Fragment fragment : fragments) {
            if (fragment instanceof SecuritySettingFragment) {
                fragmentTransaction.remove(fragment);
            }
        }
        fragmentTransaction.commit();

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ApplicationService.appHandler.sendEmptyMessage(48);
                    }
                }, 400);
            }
        });
    }

    /**
     * Restores full alpha and clickability on the schedule rows and the idle switch. The
     * idle-duration row is enabled only when the idle switch is also on, so turning the schedule
     * back on keeps that row dimmed while idle mode is off.
     */
    private void enableSchedule() {
        startTimeScheduleTitle.setAlpha(1f);
        startTimeScheduleText.setAlpha(1f);
        stopTimeScheduleTitle.setAlpha(1f);
        stopTimeScheduleText.setAlpha(1f);
        freezeDurationTitle.setAlpha(1f);
        freezeDurationText.setAlpha(1f);
        outsideScheduleTitle.setAlpha(1f);
        outsideScheduleText.setAlpha(1f);
        idleModeTitle.setAlpha(1f);
        idleModeSwitch.setAlpha(1f);
        startTimeScheduleText.setClickable(true);
        stopTimeScheduleText.setClickable(true);
        freezeDurationText.setClickable(true);
        outsideScheduleText.setClickable(true);
        idleModeSwitch.setClickable(true);
        if (idleModeSwitch.isChecked()) {
            idleDurationTitle.setAlpha(1f);
            idleDurationText.setAlpha(1f);
            idleDurationText.setClickable(true);
        } else {
            idleDurationTitle.setAlpha(0.5f);
            idleDurationText.setAlpha(0.5f);
            idleDurationText.setClickable(false);
        }
    }

    /**
     * Dims to half alpha and blocks clicks on every schedule row, including the idle-duration row
     * whatever the idle switch says. The switches' checked states are left as they are, so
     * configure still saves them.
     */
    private void disableSchedule() {
        startTimeScheduleTitle.setAlpha(0.5f);
        startTimeScheduleText.setAlpha(0.5f);
        stopTimeScheduleTitle.setAlpha(0.5f);
        stopTimeScheduleText.setAlpha(0.5f);
        freezeDurationTitle.setAlpha(0.5f);
        freezeDurationText.setAlpha(0.5f);
        outsideScheduleTitle.setAlpha(0.5f);
        outsideScheduleText.setAlpha(0.5f);
        idleModeTitle.setAlpha(0.5f);
        idleModeSwitch.setAlpha(0.5f);
        idleDurationTitle.setAlpha(0.5f);
        idleDurationText.setAlpha(0.5f);
        startTimeScheduleText.setClickable(false);
        stopTimeScheduleText.setClickable(false);
        freezeDurationText.setClickable(false);
        outsideScheduleText.setClickable(false);
        idleModeSwitch.setClickable(false);
        idleDurationText.setClickable(false);
    }

    /**
     * Chooses which notice and which separator to show from the schedule switch. When off, the
     * bottom notice shows the disable text with a trailing period; when on, the upper notice is
     * built from seven parts that quote the start and stop texts, so it must run after those texts
     * change.
     */
    private void updateAutoSecurityNotice() {
        if (!enableScheduleSwitch.isChecked()) {
            mainLine.setVisibility(View.VISIBLE);
            enableScheduleLine.setVisibility(View.GONE);
            bottomAutoSecurityNoticeTextView.setVisibility(View.VISIBLE);
            bottomAutoSecurityNoticeTextView.setText(String
                    .format(Locale.US, "%s.",
                            ApplicationService.languageManager.getValue("security_disable_auto_security")
                            ));
        } else {
            mainLine.setVisibility(View.GONE);
            enableScheduleLine.setVisibility(View.VISIBLE);
            bottomAutoSecurityNoticeTextView.setVisibility(View.GONE);
            // Only the text of the upper notice is set here; its visibility is not changed by this
            // method.
            autoSecurityNoticeTextView.setText(String
                    .format(Locale.US, "%s %s %s %s %s %s %s.",
                            ApplicationService.languageManager.getValue("security_system"),
                            ApplicationService.languageManager.getValue("turn_on_at"),
                            startTimeScheduleText.getText().toString(),
                            ApplicationService.languageManager.getValue("and"),
                            ApplicationService.languageManager.getValue("turn_off_at"),
                            stopTimeScheduleText.getText().toString(),
                            ApplicationService.languageManager.getValue("daily").toLowerCase()
                            ));
        }
    }

    /**
     * Quotes the warning-duration row text as shown, so it must run after that text is set.
     */
    private void updateSecurityStopTimeNotice() {
        securityTimeNoticeTextView.setText(
                String.format(Locale.US, "%s %s.",
                        ApplicationService.languageManager.getValue("security_stop_after_time"),
                        warningDurationText.getText().toString()
                        )
        );
    }

    /**
     * The translated string is itself the format pattern, taking the two level texts as arguments.
     * String.format ignores extra arguments but throws MissingFormatArgumentException if the
     * pattern asks for more than are given.
     */
    private void updateWarningLevelTimeNotice() {
        warningLevelTimeNoticeTextView.setText(
                String.format(Locale.US,
                        ApplicationService.languageManager.getValue("security_warning_level_time"),
                        waitingDurationLevel1Text.getText().toString(),
                        waitingDurationLevel2Text.getText().toString()
                )
        );
    }

    /**
     * Same scheme as the level notice, with the freeze row text as the single argument.
     */
    private void updateFreeDurationNotice() {
        freeDurationNoticeTextView.setText(
                String.format(Locale.US,
                        ApplicationService.languageManager.getValue("security_free_duration"),
                        freezeDurationText.getText().toString()
                )
        );
    }

    /**
     * Same scheme with two arguments, the start time text and the idle duration text, so it is
     * rebuilt when either row changes.
     */
    private void updateWaitTimeNotice() {
        waitTimeNoticeTextView.setText(
                String.format(Locale.US,
                        ApplicationService.languageManager.getValue("security_wait_time"),
                        startTimeScheduleText.getText().toString(),
                        idleDurationText.getText().toString()
                )
        );
    }

    /**
     * Shrinks the view from its current measured height to zero over 700 ms by rewriting its
     * layout height each frame, then hides it on the last frame. For a 300 px view at interpolated
     * time 0.25 the height is 300 - 75 = 225.
     */
    private void collapseView(final View v) {
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame only hides the view and leaves the height at the last partial
                // value, so expandView must set the height again before showing it.
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            // Returning true tells the animation that the view's bounds change, so layout is
            // redone on each frame.
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(700);
        v.startAnimation(a);
    }

    /**
     * Measures the full height, then grows the layout height from almost zero to it over 700 ms.
     * With a 300 px target, interpolated time 0.5 gives 150.
     */
    private void expandView(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        // Height is set small before the view is made visible, so the first frame does not show it
        // at a height left from an earlier expand.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the height becomes WRAP_CONTENT instead of the measured
                // number, so later content changes still resize the layout.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(700);
        v.startAnimation(a);
    }
}
