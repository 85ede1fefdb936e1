/*
 * Shows a full-screen dialog with a transparent background that lets the user pick a date and
 * time, seeded from the launching intent's extras. The choice goes back as an Intent inside a
 * Message posted to ApplicationService.musicScheduleEditHandler. onCreate looks up the views
 * (init), attaches the listeners (setAction), then reads the extras. The TYPE extra decides
 * whether the separate year picker is shown and whether the returned year comes from it or from
 * the DatePicker. The DatePicker's own year and month spinners are hidden, and its day spinner is
 * relabelled with formatted full dates through the cached getDays.
 */
package com.braverex.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Dialog dùng để đặt ngày giờ, kết quả gửi qua musicScheduleEditHandler
 */
public class SetDateTimeAlarmDialog extends Activity {

    /**
     * Extra keys used both to read the launching intent and to fill the result intent, so the
     * caller and the handler must use the same strings.
     */
    public static final String YEAR = "year";
    public static final String MONTH = "month";
    public static final String DAY = "day";
    public static final String HOUR = "hour";
    public static final String MINUTE = "minute";
    public static final String AM_PM = "am_pm";
    public static final String TYPE = "type";
    public static final String RECURRENT = "recurrent";

    private TextView title;
    private DatePicker datePicker;
    private NumberPicker hoursPicker;
    private NumberPicker minutesPicker;
    /**
     * Two-entry AM/PM picker: value 0 selects am_pmValues[0] (the AM label) and value 1 selects
     * the PM label.
     */
    private NumberPicker picker;
    private Button accept;
    /**
     * The DatePicker's internal day spinner, looked up in setDatePicker.
     */
    private NumberPicker dayPicker;
    /**
     * Separate year picker spanning 2000 to 2099; it is shown and read only when type is non-zero.
     */
    private NumberPicker yearPicker;
    private String[] am_pmValues;
    /**
     * Launch extras, kept as a field because setTimePicker reads YEAR from it after onCreate
     * assigns it.
     */
    private Bundle bundle;
    /**
     * Copied from the TYPE extra. With 0 the year picker is hidden and the year comes from the
     * DatePicker; any other value shows the picker and takes the year from it.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status and navigation bars in sticky immersive mode so the dialog covers the
        // whole screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touching outside the window does not close it; the accept button's finish() does.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.new_dialog_set_datetime);

        // init must run first because setAction and every later setup step use the views it looks
        // up.
        init();
        setAction();

        // bundle must be assigned before setTimePicker runs, because that method reads YEAR from
        // it to seed the year picker.
        bundle = getIntent().getExtras();
        type = bundle.getInt(TYPE);
        if (type == 0) {
            yearPicker.setVisibility(View.GONE);
        } else {
            yearPicker.setVisibility(View.VISIBLE);
        }

        setDatePicker(bundle.getInt(YEAR), bundle.getInt(MONTH), bundle.getInt(DAY));
        String amPm = bundle.getString(AM_PM);
        // The AM/PM picker is hidden when the caller passes an empty marker or the app is in
        // 24-hour mode; in 24-hour mode the accept handler also ignores it.
        if (amPm.equals("") || ApplicationService.is24h()) {
            picker.setVisibility(View.GONE);
        } else {
            picker.setVisibility(View.VISIBLE);
        }

        // Maps the caller's marker to an index: "SA" or "AM" give 0, "CH" or "PM" give 1, and any
        // other text, including "", falls back to 0.
        boolean isPM = (amPm.equals("SA") || amPm.equals("AM")) ? false : amPm.equals("CH") || amPm.equals("PM");
        setTimePicker(bundle.getInt(HOUR), bundle.getInt(MINUTE), isPM ? 1 : 0);
    }

    /**
     * Loads the localized AM/PM labels that setTimePicker later installs, finds all widgets, and
     * applies fonts and localized texts.
     */
    private void init() {
        am_pmValues = new String[2];
        am_pmValues[0] = ApplicationService.languageManager.getValue("am_value");
        am_pmValues[1] = ApplicationService.languageManager.getValue("pm_value");

        title = (TextView) findViewById(androidx.media.R.id.title);
        title.setText(ApplicationService.languageManager.getValue("schedule_set_time"));
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        hoursPicker = (NumberPicker) findViewById(R.id.hourPicker);
        minutesPicker = (NumberPicker) findViewById(R.id.minutePicker);
        picker = (NumberPicker) findViewById(R.id.picker);
        yearPicker = (NumberPicker) findViewById(R.id.yearPicker);

        accept = (Button) findViewById(R.id.accept);

        // Blocking descendant focus keeps the pickers' inner text fields from taking focus, so
        // values are changed by scrolling rather than typing.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        hoursPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutesPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        title.setTypeface(FontManager.textBoldFont);
        accept.setTypeface(FontManager.textSemiboldFont);
        accept.setText(ApplicationService.languageManager.getValue("accept"));
    }

    private void setAction() {
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // Keeps the day valid when the year changes. For example, with February 29
                // selected and the year moved from 2024 to 2025, maxDay is 28, so the date becomes
                // February 28, 2025. updateDate then triggers the date listener, which relabels
                // the day spinner.
                Calendar calendar = Calendar.getInstance();
                // Day 1 is used so that a lenient Calendar cannot roll a 29th to 31st into the
                // next month before the maximum is read.
                calendar.set(newVal, datePicker.getMonth(), 1);
                int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                datePicker.updateDate(newVal, datePicker.getMonth(), Math.min(datePicker.getDayOfMonth(), maxDay));
            }
        });
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // A non-zero type takes the year from the separate year picker; type 0 takes it
                // from the DatePicker.
                if(type != 0){
                    intent.putExtra(YEAR, yearPicker.getValue());
                    Log.e("SetTime", "START_STOP: "+ yearPicker.getValue());
                } else {
                    intent.putExtra(YEAR, datePicker.getYear());
                    Log.e("SetTime", "SET_TIME: "+ datePicker.getYear());
                }

                // MONTH is the DatePicker's zero-based month (January is 0), the same base the
                // caller passes in.
                intent.putExtra(MONTH, datePicker.getMonth());
                intent.putExtra(DAY, datePicker.getDayOfMonth());
                intent.putExtra(HOUR, hoursPicker.getValue());
                intent.putExtra(MINUTE, minutesPicker.getValue());
                // In 12-hour mode this returns the localized label at the selected index, not the
                // "AM"/"PM" or "SA"/"CH" marker that was read in; 24-hour mode returns "".
                intent.putExtra(AM_PM, ApplicationService.is24h() ? "" : am_pmValues[picker.getValue()]);
                // The message is posted only when a handler is registered; the dialog closes
                // either way.
                if(ApplicationService.musicScheduleEditHandler != null){
                    Message message = new Message();
                    // what carries type so the handler can tell which kind of caller opened the
                    // dialog; obj is the Intent built above.
                    message.what = type;
                    message.obj = intent;
                    ApplicationService.musicScheduleEditHandler.sendMessage(message);
                }
                finish();
            }
        });
    }

    /**
     * Initializes the DatePicker with the given zero-based month, hides its year and month
     * spinners so only the day column remains, and relabels that column with full formatted dates.
     */
    private void setDatePicker(int year, int month, int day) {
        // The listener relabels the day spinner whenever the date changes, including changes made
        // by the year picker's updateDate call.
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {
                dayPicker.setDisplayedValues(getDays(i, i1));
            }
        });

        //Ẩn phần hiển thị năm
        int yearPickerId = getResources().getIdentifier("android:id/year", null, null);
        // getIdentifier returns 0 when the framework has no id of that name, and findViewById can
        // return null when the child is absent, so each child is touched only after both checks
        // pass.
        if (yearPickerId != 0) {
            View yearPickerView = datePicker.findViewById(yearPickerId);
            if (yearPickerView != null) {
                yearPickerView.setVisibility(View.GONE);
            }
        }

        //Ẩn phần hiển thị tháng
        int monthPickerId = getResources().getIdentifier("android:id/month", null, null);
        if (monthPickerId != 0) {
            View monthPickerView = datePicker.findViewById(monthPickerId);
            if (monthPickerView != null) {
                monthPickerView.setVisibility(View.GONE);
            }
        }

        //Tìm và truy cập dayPicker
        int dayPickerId = getResources().getIdentifier("android:id/day", null, null);
        if (dayPickerId != 0) {
            dayPicker = (NumberPicker) datePicker.findViewById(dayPickerId);
            // The initial labels use the year and month that init has just set on the DatePicker.
            dayPicker.setDisplayedValues(getDays(datePicker.getYear(), datePicker.getMonth()));
        }
    }

    /**
     * Cache key for days: the year and zero-based month the labels were last built for.
     */
    private int currentMonth, currentYear;
    private String[] days;

    /**
     * Returns 31 labels, one per day starting at day 1, rebuilding them only when the year or
     * month differs from the cached pair. For February 2024, entries 0 to 28 are February 1 to 29
     * and entries 29 and 30 are March 1 and 2.
     */
    private String[] getDays(int year, int month) {
        if (days == null || currentMonth != month || currentYear != year) {
            currentMonth = month;
            currentYear = year;
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, currentYear);
            calendar.set(Calendar.MONTH, currentMonth);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // There are always 31 entries, so the array covers the day spinner's range in any
            // month.
            days = new String[31];
            for (int i = 0; i < days.length; i++) {
                // Each label is the date formatted with the localized date_format. The add call
                // rolls past the month's last day into the next month.
                days[i] = DatetimeConvert.getDatetime(calendar, ApplicationService.languageManager.getValue("date_format"), "");
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        return days;
    }

    /**
     * Fills the hour, minute, AM/PM and year pickers with ranges and labels, then applies the
     * passed values; isPM is 0 or 1 and indexes am_pmValues.
     */
    private void setTimePicker(int hour, int minute, int isPM) {
        boolean is24h = ApplicationService.is24h();

        //Set giờ
        String[] hours;
        // 24-hour mode uses values 0 to 23. 12-hour mode uses 1 to 12, labelled "01" to "12", so
        // label index equals value minus one.
        if (ApplicationService.is24h()) {
            hours = new String[24];
            for (int i = 0; i < hours.length; i++) {
                // Locale.US keeps the zero-padded labels in ASCII digits whatever the device
                // locale.
                hours[i] = String.format(Locale.US, "%02d", i);
            }
            hoursPicker.setMinValue(0);
            hoursPicker.setMaxValue(23);
        } else {
            hours = new String[12];
            for (int i = 0; i < hours.length; i++) {
                hours[i] = String.format(Locale.US, "%02d", i + 1);
            }
            hoursPicker.setMinValue(1);
            hoursPicker.setMaxValue(12);
        }
        hoursPicker.setDisplayedValues(hours);

        //Set phút
        String[] minutes = new String[60];
        for (int i = 0; i < minutes.length; i++) {
            minutes[i] = String.format(Locale.US, "%02d", i);
        }
        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);
        minutesPicker.setDisplayedValues(minutes);

        //Set chế độ sáng/chiều
        picker.setMinValue(0);
        picker.setMaxValue(1);
        picker.setDisplayedValues(am_pmValues);

        // Values are set only after the ranges and labels are in place, so they fall inside the
        // new ranges.
        hoursPicker.setValue(hour);
        minutesPicker.setValue(minute);
        picker.setValue(isPM);

        //set số năm
        String[] year = new String[100];
        // Labels run "2000" to "2099"; with a minimum of 2000 the label index is the value minus
        // 2000, so 2025 shows year[25].
        for (int i = 0; i < year.length; i++) {
            year[i] = String.format(Locale.US, "%02d", 2000+i);
        }
        yearPicker.setMinValue(2000);
        yearPicker.setMaxValue(2099);
        yearPicker.setDisplayedValues(year);

        // Seeds the year picker from the same YEAR extra used to initialize the DatePicker.
        yearPicker.setValue(bundle.getInt(YEAR));
    }
}
