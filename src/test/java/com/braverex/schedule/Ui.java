package com.braverex.schedule;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.smarthome.AppRun;
import com.smarthome.main.R;

import org.robolectric.RuntimeEnvironment;

/**
 * The date-time dialog and quick-action popup of the schedule, alarm and scene tests.
 */
public class Ui {
    /**
     * Sets the time in the date-time dialog in front (12-hour clock) and accepts it.
     */
    public static void pickTime(AppRun app, int hour, int minute, boolean pm) {
        View dialog = app.top().getWindow().getDecorView();
        ((NumberPicker) dialog.findViewById(R.id.hourPicker)).setValue(hour);
        ((NumberPicker) dialog.findViewById(R.id.minutePicker)).setValue(minute);
        ((NumberPicker) dialog.findViewById(R.id.picker)).setValue(pm ? 1 : 0);
        dialog.findViewById(R.id.accept).performClick();
        app.idle();
    }

    /**
     * The content of the quick-action popup shown last.
     */
    public static View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }
}
