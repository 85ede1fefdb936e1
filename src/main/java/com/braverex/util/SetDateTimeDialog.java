/*
 * Shows a full-screen dialog with a transparent background that lets the user pick a date and
 * time, seeded from the launching intent's extras. It returns the choice with setResult(RESULT_OK)
 * to the activity that started it. onCreate looks up the views (init), attaches the accept handler
 * (setAction), then reads the extras to seed the pickers. The DatePicker's year and month spinners
 * are hidden, and its day spinner is relabelled with formatted full dates through the cached
 * getDays. The global flags ApplicationService.isStartTime and isDaily decide whether the date
 * part is shown.
 */
package com.braverex.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
 * Dialog dùng để đặt ngày giờ, kết quả trả về qua setResult
 */
public class SetDateTimeDialog extends Activity {

    /**
     * Extra keys shared by the launching intent and the result intent, so the caller must read the
     * result with the same strings.
     */
    public static final String YEAR = "year";
    public static final String MONTH = "month";
    public static final String DAY = "day";
    public static final String HOUR = "hour";
    public static final String MINUTE = "minute";
    public static final String AM_PM = "am_pm";

    private TextView title;
    private DatePicker datePicker;
    private NumberPicker hoursPicker;
    private NumberPicker minutesPicker;
    /**
     * Two-entry AM/PM picker: value 0 selects am_pmValues[0] and value 1 selects the PM label.
     */
    private NumberPicker picker;
    private Button accept;
    /**
     * The DatePicker's internal day spinner, looked up in setDatePicker.
     */
    private NumberPicker dayPicker;
    private String[] am_pmValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status and navigation bars in sticky immersive mode so the dialog fills the
        // screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // An outside touch does not close the dialog; a back press finishes with the default
        // canceled result and no data.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.dialog_set_datetime);

        init();
        setAction();

        // Extras are read after init and setAction, because the seeding below writes into the
        // views init found.
        Bundle bundle = getIntent().getExtras();
        setDatePicker(bundle.getInt(YEAR), bundle.getInt(MONTH), bundle.getInt(DAY));
        String amPm = bundle.getString(AM_PM);
        // The AM/PM picker is hidden for an empty marker or in 24-hour mode; in 24-hour mode the
        // accept handler also returns "" for AM_PM.
        if (amPm.equals("") || ApplicationService.is24h()) {
            picker.setVisibility(View.GONE);
        } else {
            picker.setVisibility(View.VISIBLE);
        }

        //nếu không phải đặt giờ bắt đầu start thì cho pick theo ngày
        if(!ApplicationService.isStartTime) {
            if (ApplicationService.isDaily) {
                datePicker.setVisibility(View.GONE);
            } else {
                datePicker.setVisibility(View.VISIBLE);
            }
        }


        // "SA" or "AM" give 0 and "CH" or "PM" give 1; any other marker, including "", falls back
        // to 0.
        boolean isPM = (amPm.equals("SA") || amPm.equals("AM")) ? false : amPm.equals("CH") || amPm.equals("PM");
        setTimePicker(bundle.getInt(HOUR), bundle.getInt(MINUTE), isPM ? 1 : 0);
    }

    /**
     * Loads the localized AM/PM labels for setTimePicker, finds the widgets, and applies fonts and
     * the localized title.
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

        accept = (Button) findViewById(R.id.accept);

        // Blocking descendant focus keeps the inner text fields from taking focus, so values
        // change by scrolling.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        hoursPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutesPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        title.setTypeface(FontManager.textBoldFont);
        accept.setTypeface(FontManager.textSemiboldFont);
    }

    private void setAction() {
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result holds the DatePicker's zero-based month, the picker values, and for
                // AM_PM either the localized label at the selected index or "" in 24-hour mode.
                Intent intent = new Intent();//new intent for result
                intent.putExtra(YEAR, datePicker.getYear());
                intent.putExtra(MONTH, datePicker.getMonth());
                intent.putExtra(DAY, datePicker.getDayOfMonth());
                intent.putExtra(HOUR, hoursPicker.getValue());
                intent.putExtra(MINUTE, minutesPicker.getValue());
                intent.putExtra(AM_PM, ApplicationService.is24h() ? "" : am_pmValues[picker.getValue()]);
                // The caller receives this intent in onActivityResult only if it started the
                // dialog with startActivityForResult.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Initializes the DatePicker with the given zero-based month, hides its year and month
     * spinners, and relabels the remaining day column with full formatted dates.
     */
    private void setDatePicker(int year, int month, int day) {
        // Relabels the day spinner each time the date changes, so the labels follow the current
        // month.
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {
                dayPicker.setDisplayedValues(getDays(i, i1));
            }
        });

        //Ẩn phần hiển thị năm
        int yearPickerId = getResources().getIdentifier("android:id/year", null, null);
        // Each child is hidden only when its framework id resolves to non-zero and the view exists
        // inside this DatePicker.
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
            // The initial labels use the year and month that init has just applied.
            dayPicker.setDisplayedValues(getDays(datePicker.getYear(), datePicker.getMonth()));
        }
    }

    /**
     * Cache key for days: the year and zero-based month the labels were built for.
     */
    private int currentMonth, currentYear;
    private String[] days;

    /**
     * Returns 31 labels starting at day 1, rebuilding them only when the year or month changes.
     * For April 2023, entries 0 to 29 are April 1 to 30 and entry 30 is May 1; 31 entries cover
     * the day spinner's range in any month.
     */
    private String[] getDays(int year, int month) {
        if (days == null || currentMonth != month || currentYear != year) {
            currentMonth = month;
            currentYear = year;
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, currentYear);
            calendar.set(Calendar.MONTH, currentMonth);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            days = new String[31];
            for (int i = 0; i < days.length; i++) {
                days[i] = DatetimeConvert.getDatetime(calendar, ApplicationService.languageManager.getValue("date_format"), "");
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        return days;
    }

    private void setTimePicker(int hour, int minute, int isPM) {
        boolean is24h = ApplicationService.is24h();

        //Set giờ
        String[] hours;
        // 24-hour mode uses 0 to 23; 12-hour mode uses 1 to 12, so label index equals value minus
        // one.
        if (ApplicationService.is24h()) {
            hours = new String[24];
            for (int i = 0; i < hours.length; i++) {
                // Locale.US keeps the zero-padded labels in ASCII digits regardless of the device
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

        // Values are applied after the ranges and labels, so each lands inside its picker's range.
        hoursPicker.setValue(hour);
        minutesPicker.setValue(minute);
        picker.setValue(isPM);
    }
}
