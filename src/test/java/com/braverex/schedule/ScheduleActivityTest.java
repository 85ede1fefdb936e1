/*
 * Drives the schedule tile against the home server. A device is chosen by name, its schedules come
 * up in a list, and one editor view adds or edits them; the list is reread after each save. Times
 * are entered through the date and time pickers and read back on the twelve-hour clock. Screen
 * turns recreate the top activity, after which screen and editor are looked up again, because the
 * old views belong to the destroyed activity.
 */
package com.braverex.schedule;

import static com.smarthome.AppRun.find;
import static com.smarthome.AppRun.lang;
import static com.smarthome.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.smarthome.AppRun;
import com.smarthome.main.R;
import com.smarthome.main.appfragment.AppFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * Device schedules from the schedule tile, against the home server stand-in, which holds one
 * demo schedule: the ceiling light on 22:00 to 23:00 daily.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class ScheduleActivityTest {
    private final AppRun app = new AppRun();
    private ScheduleActivity screen;
    private RecyclerView list;
    private View editor;

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * From the main screen: the schedule tile, then the schedules of this device.
     */
    private void openDevice(String name) {
        app.mainScreen();
        screen = app.openTile(AppFragment.SCHEDULE_SCREEN);
        // The device is chosen by its shown name; the list and the editor are fetched only after
        // that.
        app.tap(screen.findViewById(R.id.scheduleDevice), name);
        list = screen.findViewById(R.id.scheduleListView);
        editor = screen.findViewById(R.id.addScheduleScreen);
    }

    private View row(int position) {
        return list.getChildAt(position);
    }

    /**
     * A new schedule with its start picked at 06:30 PM.
     */
    private void addAt630pm() {
        screen.findViewById(R.id.addButton).performClick();
        app.idle();
        editor.findViewById(R.id.firstTimeLayout).findViewById(R.id.value).performClick();
        app.idle();
        // Tomorrow, so the start lies past the default end (an hour from now) at any time of day
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) app.top().findViewById(R.id.datePicker)).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        // Picks 6:30 with the last flag true, which the rows then show as 06:30 PM.
        Ui.pickTime(app, 6, 30, true);
    }

    private void saveAndWaitForRows(int rows) {
        // The save button is found by its text in the current language.
        app.tap(editor, lang("save"));
        app.waitFor(() -> list.getChildCount() == rows, 5000);
    }

    @Test
    public void listAddEditEnableDelete() {
        app.mainScreen();
        screen = app.openTile(AppFragment.SCHEDULE_SCREEN);
        View tile = (View) find(screen.findViewById(R.id.scheduleDevice), "Ceiling light").getParent();
        // The device's tile counts its one demo schedule.
        assertEquals("1", text(tile, R.id.scheduleCount));
        openDevice("Ceiling light");
        assertEquals(1, list.getChildCount());
        assertEquals("10:00 PM - 11:00 PM Daily", text(row(0), R.id.firstTime) + " " + text(row(0), R.id.amFirstTime)
                + " - " + text(row(0), R.id.secondTime) + " " + text(row(0), R.id.repeat));

        addAt630pm();
        editor.findViewById(R.id.repeatLayout).performClick();
        editor.findViewById(R.id.weeklyLayout).performClick();
        // Weekly is picked in the repeat page, then back returns to the editor.
        editor.findViewById(R.id.backButton).performClick();
        saveAndWaitForRows(2);
        // Sorted by time of day, the new schedule comes first
        assertEquals("06:30 PM", text(row(0), R.id.firstTime) + " " + text(row(0), R.id.amFirstTime));
        // The repeat text ends with the weekly label after the day.
        assertTrue(text(row(0), R.id.repeat).endsWith(", " + lang("weekly")));
        assertEquals(lang("schedule_on_text"), text(row(0), R.id.firstState));

        row(0).findViewById(R.id.layout).performClick();
        app.idle();
        // Flipping the on/off switch makes the schedule turn the device off.
        editor.findViewById(R.id.onOffLayout).findViewById(R.id.switchCompat).performClick();
        app.tap(editor, lang("save"));
        app.waitFor(() -> text(row(0), R.id.firstState).equals(lang("schedule_off_text")), 5000);

        ((CompoundButton) row(0).findViewById(R.id.enableSwitch)).setChecked(false);
        app.waitFor(() -> row(0).findViewById(R.id.layout).getAlpha() == 0.5f, 5000);

        row(0).findViewById(R.id.delete).performClick();
        app.idle();
        // The confirmation comes up on top, and its ok button deletes.
        app.top().findViewById(R.id.okButton).performClick();
        app.waitFor(() -> list.getChildCount() == 1, 5000);
        // The server removed the new one (its index 1), not the first row's index
        assertEquals("10:00", text(row(0), R.id.firstTime));
    }

    @Test
    public void pickedTimesOnTheTwelveHourClock() {
        openDevice("Ceiling light");
        addAt630pm();
        editor.findViewById(R.id.addTimeOnOffLayout).findViewById(R.id.switchCompat).performClick();
        TextView end = editor.findViewById(R.id.endTimeLayout).findViewById(R.id.value);
        // An hour after the start
        assertTrue(end.getText().toString().startsWith("07:30 PM"));
        end.performClick();
        app.idle();
        // 6:00 PM lies before the 6:30 PM start, so a warning dialog appears and the end stays at
        // 07:30 PM.
        Ui.pickTime(app, 6, 0, true);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(lang("schedule_end_warning"), text(alert.getWindow().getDecorView(), R.id.confirm));
        alert.dismiss();
        assertTrue(end.getText().toString().startsWith("07:30 PM"));
        saveAndWaitForRows(2);
        assertEquals("06:30 PM - 07:30 PM", text(row(0), R.id.firstTime) + " " + text(row(0), R.id.amFirstTime)
                + " - " + text(row(0), R.id.secondTime));
    }

    @Test
    public void airConditionerTemperatureIsSent() {
        openDevice("Air conditioner");
        screen.findViewById(R.id.addButton).performClick();
        app.idle();
        editor.findViewById(R.id.temperatureBeginLayout).findViewById(R.id.value).performClick();
        app.idle();
        ((NumberPicker) app.top().findViewById(R.id.temperaturePicker)).setValue(22 - 18);
        app.top().findViewById(R.id.accept).performClick();
        app.idle();
        saveAndWaitForRows(1);
        row(0).findViewById(R.id.layout).performClick();
        app.idle();
        // Reopening the saved row shows the temperature the server stored.
        assertEquals("22°C", text(editor.findViewById(R.id.temperatureBeginLayout), R.id.value));
    }

    /**
     * The screen turned while a device's schedules are shown: the schedule screen is built again.
     */
    @Test
    public void turningTheScreenOnADevicesSchedules() {
        openDevice("Ceiling light");
        app.stack.get(app.stack.size() - 1).recreate();
        app.idle();
        screen = (ScheduleActivity) app.top();
        assertTrue(find(screen.findViewById(R.id.scheduleDevice), "Ceiling light").isShown());
    }

    /**
     * The screen turned while a schedule is being edited, and while a new air conditioner
     * schedule is being made: the editors are built again for the same device and schedule.
     */
    @Test
    public void turningTheScreenInTheScheduleEditors() {
        openDevice("Ceiling light");
        row(0).findViewById(R.id.layout).performClick();
        app.idle();
        turnScreen();
        // The time value holds more text after a comma, so only the part before it is compared.
        assertEquals("10:00 PM", text(editor.findViewById(R.id.firstTimeLayout), R.id.value).split(",")[0]);

        openDevice("Air conditioner");
        screen.findViewById(R.id.addButton).performClick();
        app.idle();
        turnScreen();
        // A new air conditioner schedule keeps its 25°C start after the turn.
        assertEquals("25°C", text(editor.findViewById(R.id.temperatureBeginLayout), R.id.value));
    }

    private void turnScreen() {
        app.stack.get(app.stack.size() - 1).recreate();
        app.idle();
        screen = (ScheduleActivity) app.top();
        // The old editor view belonged to the destroyed activity, so it is fetched again.
        editor = screen.findViewById(R.id.addScheduleScreen);
    }
}
