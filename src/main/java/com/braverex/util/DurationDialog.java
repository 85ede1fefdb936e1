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
import com.braverex.security.advance.SecuritySettingFragment;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

/**
 * Dialog to pick a security duration, in seconds or, for the freeze and idle durations, in
 * minutes. The result goes to securitySettingFragmentHandler: what = TYPE, obj = the Integer value.
 */
public class DurationDialog extends Activity {
    public static final String TYPE = "TYPE";
    public static final String VALUE = "VALUE";
    /**
     * Title keys by TYPE (SecuritySettingFragment's constants).
     */
    private static final String[] TITLES = {"", "security_warning_duration", "security_warning_duration_level_1",
            "security_warning_duration_level_2", "", "", "security_freeze_duration", "", "security_idle_duration"};
    private NumberPicker valuePicker;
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
        setContentView(R.layout.dialog_duration);

        type = getIntent().getIntExtra(TYPE, 0);
        boolean minutes = type == SecuritySettingFragment.FREEZE_DURATION || type == SecuritySettingFragment.IDLE_DURATION;
        String unit = ApplicationService.languageManager.getValue(minutes ? "minute_abbreviation" : "second_abbreviation");

        TextView title = findViewById(R.id.title);
        title.setText(ApplicationService.languageManager.getValue(type < TITLES.length ? TITLES[type] : ""));
        title.setTypeface(FontManager.textMediumFont);

        // 1 to 60 minutes or 1 to 300 seconds
        String[] values = new String[minutes ? 60 : 300];
        for (int i = 0; i < values.length; i++) {
            values[i] = (i + 1) + " " + unit;
        }
        valuePicker = findViewById(R.id.valuePicker);
        valuePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        valuePicker.setMinValue(1);
        valuePicker.setMaxValue(values.length);
        valuePicker.setDisplayedValues(values);
        valuePicker.setValue(getIntent().getIntExtra(VALUE, 1));

        Button accept = findViewById(R.id.accept);
        accept.setText(ApplicationService.languageManager.getValue("accept"));
        accept.setOnClickListener(view -> {
            Message msg = new Message();
            msg.what = type;
            msg.obj = valuePicker.getValue();
            ApplicationService.securitySettingFragmentHandler.sendMessage(msg);
            finish();
        });
    }
}
