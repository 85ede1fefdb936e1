package com.braverex.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.Locale;

/**
 * Dialog dùng để đặt thời gian, kết quả gửi qua securitySettingFragmentHandler
 */
public class SetTimeDialog extends Activity {
    //Key dùng để truyền dữ liệu qua bundle
    public static final String HOUR = "hour";
    public static final String MINUTE = "minute";
    public static final String AM_PM = "am_pm";
    /**
     * Read into type and sent back as the message's what.
     */
    public static final String TYPE = "TYPE";
    //Widgets
    private NumberPicker hoursPicker, minutesPicker, picker;
    private Button accept;
    //Dữ liệu hiển thị am/pm
    private String[] am_pmValues;
    //Type của dialog
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_set_time);

        init();
        setAction();

        // The extras must carry a non-null AM_PM. Empty text or 24-hour mode hides the AM/PM
        // column.
        String amPm = getIntent().getExtras().getString(AM_PM);
        if (amPm.equals("") || ApplicationService.is24h()) {
            picker.setVisibility(View.GONE);
        } else {
            picker.setVisibility(View.VISIBLE);
        }
        setHourPicker(getIntent().getExtras().getInt(HOUR));
        setMinutePicker(getIntent().getExtras().getInt(MINUTE));
        // This also fills am_pmValues, which the accept button indexes, so it must run before any
        // click.
        setAMPMPicker(amPm);
        type = getIntent().getExtras().getInt(TYPE);
    }

    /**
     * Method dùng để khởi tạo dialog set thời gian
     */
    private void init() {
        TextView title = (TextView) findViewById(androidx.media.R.id.title);
        hoursPicker = (NumberPicker) findViewById(R.id.hourPicker);
        minutesPicker = (NumberPicker) findViewById(R.id.minutePicker);
        picker = (NumberPicker) findViewById(R.id.picker);
        accept = (Button) findViewById(R.id.accept);


        hoursPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutesPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        title.setText(ApplicationService.languageManager.getValue("schedule_set_time"));
        title.setTypeface(FontManager.textMediumFont);
    }

    /**
     * Method dùng để xét các action trong dialog
     */
    private void setAction() {
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reply layout: what = type, obj = the AM/PM label or "" in 24-hour mode, arg1 =
                // hour (1..12 in 12-hour mode), arg2 = minute.
                String selectedAMPM = ApplicationService.is24h() ? "" : am_pmValues[picker.getValue()];
                Message msg = new Message();
                msg.what = type;
                msg.obj = selectedAMPM;
                msg.arg1 = hoursPicker.getValue();
                msg.arg2 = minutesPicker.getValue();
                ApplicationService.securitySettingFragmentHandler.sendMessage(msg);
                finish();
            }
        });
    }

    /**
     * Method dùng để khởi tạo hourPicker
     *
     * @param hour
     */
    private void setHourPicker(int hour) {
        //Khởi tạo dữ liệu mảng dùng để hiển thị hour ở chế độ 12/24
        String[] hours;
        if (ApplicationService.is24h()) {
            hours = new String[24];
            for (int i = 0; i < hours.length; i++) {
                // Locale.getDefault() formats with the device locale's digits, which need not be
                // ASCII.
                hours[i] = String.format(Locale.getDefault(), "%02d", i);
            }
            hoursPicker.setMinValue(0);
            hoursPicker.setMaxValue(23);
        } else {
            hours = new String[12];
            for (int i = 0; i < hours.length; i++) {
                hours[i] = String.format(Locale.getDefault(), "%02d", i + 1);
            }
            // The range is 1..12, so an incoming HOUR of 0 lies outside it.
            hoursPicker.setMinValue(1);
            hoursPicker.setMaxValue(12);
        }
        //Load dữ liệu lên hour picker
        hoursPicker.setDisplayedValues(hours);

        //Xét giờ được chọn
        hoursPicker.setValue(hour);
    }

    /**
     * Method dùng để khởi tạo minute picker
     *
     * @param minute
     */
    private void setMinutePicker(int minute) {
        //Khởi tạo dữ liệu mảng dùng để hiển thị minute
        String[] minutes = new String[60];
        for (int i = 0; i < minutes.length; i++) {
            minutes[i] = String.format(Locale.getDefault(), "%02d", i);
        }
        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);
        minutesPicker.setDisplayedValues(minutes);

        minutesPicker.setValue(minute);
    }

    /**
     * Method dùng để khởi tạo ampmpicker
     *
     * @param AMPM
     */
    private void setAMPMPicker(String AMPM) {
        // Matching ignores case, so "pm" or "ch" also select PM; any other text selects AM.
        boolean isPM = AMPM.equalsIgnoreCase("CH") || AMPM.equalsIgnoreCase("PM");
        am_pmValues = new String[2];

        am_pmValues[0] = ApplicationService.languageManager.getValue("am_value");
        am_pmValues[1] = ApplicationService.languageManager.getValue("pm_value");

        picker.setMinValue(0);
        picker.setMaxValue(1);
        picker.setDisplayedValues(am_pmValues);

        //Xét chế độ hiển thị trên ampmpicker
        picker.setValue(isPM ? 1 : 0);
    }
}
