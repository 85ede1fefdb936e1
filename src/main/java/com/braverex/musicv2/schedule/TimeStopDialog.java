/*
 * Runs as a dialog-like activity where the user picks a stop time as hours and minutes. The time
 * comes in and goes back as one count of minutes under VALUE. init splits the incoming total
 * across the two pickers, the hour listener keeps the minute picker's lower bound in step, and the
 * accept button joins the two values back together. The result goes to setResult for the caller
 * and, when a handler is registered, as a message to the schedule edit handler, before the
 * activity finishes.
 */
package com.braverex.musicv2.schedule;

import android.app.Activity;
import android.content.Intent;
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

public class TimeStopDialog extends Activity {
    /**
     * Extra key for both the incoming and the returned total in minutes.
     */
    public static final String VALUE = "VALUE";
    private NumberPicker hourNumberPicker;
    private NumberPicker minuteNumberPicker;
    private TextView hourTextView;
    private TextView minuteTextView;
    private Button accept;
    private TextView title;
    private int hour;
    private int minute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(5894);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.stop_time_dialog);
        this.setFinishOnTouchOutside(false);

        init();
        setAction();
    }

    private void init() {
        title = findViewById(androidx.media.R.id.title);
        accept = findViewById(R.id.accept);
        hourNumberPicker = findViewById(R.id.hourNumberPicker);
        minuteNumberPicker = findViewById(R.id.minuteNumberPicker);
        hourTextView = findViewById(R.id.hourTextView);
        minuteTextView = findViewById(R.id.minuteTextView);

        title.setText(ApplicationService.languageManager.getValue("select_time"));
        accept.setText(ApplicationService.languageManager.getValue("accept"));
        hourTextView.setText(ApplicationService.languageManager.getValue("hour"));
        minuteTextView.setText(ApplicationService.languageManager.getValue("minute"));

        title.setTypeface(FontManager.textBoldFont);
        accept.setTypeface(FontManager.textSemiboldFont);
        hourTextView.setTypeface(FontManager.textRegularFont);
        minuteTextView.setTypeface(FontManager.textRegularFont);

        hourNumberPicker.setMinValue(0);
        hourNumberPicker.setMaxValue(23);

        // The launching intent must carry extras; if VALUE itself is absent, getInt reads it as 0.
        Bundle bundle = getIntent().getExtras();
        final int hours = bundle.getInt(VALUE);
        // Splits the total in minutes: 90 gives hour 1 and minute 30.
        this.hour = hours / 60;
        this.minute = hours % 60;
        hourNumberPicker.setValue(hour);

        // With hour 0 the minute picker starts at 1, so a total of zero minutes cannot be chosen.
        minuteNumberPicker.setMinValue(hour == 0 ? 1 : 0);
        minuteNumberPicker.setMaxValue(59);
        minuteNumberPicker.setValue(minute);
    }

    private void setAction() {
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // Reverses the split in init: hour 1 and minute 30 give 90.
                int timeStop = hourNumberPicker.getValue() * 60 + minuteNumberPicker.getValue();
                returnIntent.putExtra(VALUE, timeStop);
                setResult(Activity.RESULT_OK, returnIntent);

                // The shared handler may be null; in that case only setResult carries the value.
                if (ApplicationService.musicScheduleEditHandler != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = timeStop;
                    ApplicationService.musicScheduleEditHandler.sendMessage(msg);
                }

                finish();
            }
        });

        hourNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Moving to hour 0 raises the minute minimum to 1, and any other hour lowers it
                // back to 0, the same rule init applies.
                int value = picker.getValue();
                if (value == 0) {
                    initSecondNumberPickerWithout0Value();
                } else {
                    initSecondNumberPickerWith0Value();
                }
            }
        });
    }

    private void initSecondNumberPickerWithout0Value() {
        minuteNumberPicker.setMinValue(1);
    }

    private void initSecondNumberPickerWith0Value() {
        minuteNumberPicker.setMinValue(0);
    }
}
