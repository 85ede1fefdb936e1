/*
 * Shows a transparent-backed dialog with hour and minute pickers preset from the "hour" and
 * "minute" extras, both 0 when absent. On accept, the picked time is formatted and sent once to
 * the shared handler, and then the activity closes. Nothing is sent when the dialog is left any
 * other way.
 */
package com.braverex.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.Locale;

/**
 * Picks a time of day (24 hours) for the response volume. The result goes to
 * responseVoiceFragmentHandler with what = the TYPE extra and obj = "HH:mm".
 */
public class SetTimeEnableResponseVolumeDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_set_time);

        TextView title = findViewById(R.id.title);
        title.setText(ApplicationService.languageManager.getValue("schedule_set_time"));
        title.setTypeface(FontManager.textMediumFont);
        findViewById(R.id.picker).setVisibility(View.GONE);
        // Only these two pickers are used; the layout's general picker is hidden above.
        NumberPicker hoursPicker = findViewById(R.id.hourPicker);
        NumberPicker minutesPicker = findViewById(R.id.minutePicker);
        setPicker(hoursPicker, 23, getIntent().getIntExtra("hour", 0));
        setPicker(minutesPicker, 59, getIntent().getIntExtra("minute", 0));
        int type = getIntent().getIntExtra("TYPE", 0);

        findViewById(R.id.accept).setOnClickListener(v -> {
            Message msg = new Message();
            msg.what = type;
            // Zero padding and Locale.US keep ASCII digits on every device: hour 7 and minute 5
            // give "07:05".
            msg.obj = String.format(Locale.US, "%02d:%02d", hoursPicker.getValue(), minutesPicker.getValue());
            ApplicationService.responseVoiceFragmentHandler.sendMessage(msg);
            finish();
        });
    }

    private void setPicker(NumberPicker picker, int max, int value) {
        String[] values = new String[max + 1];
        for (int i = 0; i <= max; i++) {
            values[i] = String.format(Locale.US, "%02d", i);
        }
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values are chosen by scrolling, not typing.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setMinValue(0);
        // The range must be set before the labels, because the label array has to cover max - min
        // + 1 entries: max 23 gives 24 labels, "00" to "23".
        picker.setMaxValue(max);
        picker.setDisplayedValues(values);
        picker.setValue(value);
    }
}
