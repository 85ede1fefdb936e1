package com.braverex.schedule;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.AppRun;
import com.smarthome.main.R;

import org.robolectric.RuntimeEnvironment;

/**
 * Small view helpers for the schedule, alarm and scene tests.
 */
public class Ui {
    /**
     * The first TextView under root showing exactly text, or null.
     */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps the view showing text, or its nearest ancestor that takes taps; then idles.
     */
    public static void tap(AppRun app, View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        app.idle();
    }

    public static String lang(String key) {
        return ApplicationService.languageManager.getValue(key);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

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
