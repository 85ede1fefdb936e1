/*
 * Robolectric tests that drive the alarm screen through its real views on a landscape screen of
 * 1024 by 600 dp. Each test first calls openAlarms, which opens the main screen, waits for the
 * alarm-support preference, opens the alarm tile and stores its list and form. The row and name
 * helpers need those fields, so nothing else works before openAlarms runs. Times are set with
 * Ui.pickTime on whatever dialog is in front. Each click is followed by app.idle or app.waitFor,
 * so queued main-thread work runs before the next step reads the views.
 */
package com.braverex.schedules;

import static com.smarthome.AppRun.lang;
import static com.smarthome.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.braverex.schedule.Ui;
import com.braverex.schedules.device.AlarmDeviceFragment;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.AppRun;
import com.smarthome.main.R;
import com.smarthome.main.appfragment.AppFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Alarms from the alarm tile, against the home server stand-in, which holds one demo alarm:
 * "Wake up" at 06:00 daily over two devices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class SchedulesActivityTest {
    /**
     * JUnit builds a new test instance for every test method, so each test gets its own AppRun,
     * which tearDown closes.
     */
    private final AppRun app = new AppRun();
    /**
     * Set by openAlarms and null until then, together with form.
     */
    private RecyclerView list;
    private View form;

    /**
     * Runs after each test even when an assertion throws, so the AppRun is always closed.
     */
    @After
    public void tearDown() {
        app.close();
    }

    /**
     * The alarm tile appears once the home server has said it supports alarms.
     */
    private void openAlarms() {
        // This is a static field, so each test resets it before the tile opens.
        AlarmDeviceFragment.alarmDeviceFragmentWidth = 0;
        app.mainScreen();
        // The preference defaults to false, so this wait fails unless something sets it within
        // 10000 ms.
        app.waitFor(() -> ApplicationService.preferences.getBoolean("isSupportAlarm", false), 10000);
        app.idle();
        SchedulesActivity screen = app.openTile(AppFragment.ALARM_SCREEN);
        list = screen.findViewById(R.id.scheduleListView);
        form = screen.findViewById(R.id.addScheduleScreen);
        // The one child is the row of the existing alarm; waiting for it makes sure row(0) is laid
        // out before a test reads it.
        app.waitFor(() -> list.getChildCount() == 1, 5000);
    }

    /**
     * The index counts laid-out children, not adapter positions; with at most two rows here the
     * two agree.
     */
    private View row(int position) {
        return list.getChildAt(position);
    }

    /**
     * Needs the form on screen. It opens the name dialog, types into the dialog now in front and
     * confirms, idling after each click so the dialog first shows and then closes.
     */
    private void name(String name) {
        form.findViewById(R.id.nameLayout).performClick();
        app.idle();
        ((EditText) app.top().findViewById(R.id.scheduleNameEdit)).setText(name);
        app.top().findViewById(R.id.okButton).performClick();
        app.idle();
    }

    @Test
    public void listAddEditEnableDelete() {
        openAlarms();
        // Four fields of the first row joined with spaces: the time, the AM/PM mark, the name and
        // the repeat.
        assertEquals("06:00 AM Wake up Daily", text(row(0), R.id.firstTime) + " " + text(row(0), R.id.amFirstTime)
                + " " + text(row(0), R.id.name) + " " + text(row(0), R.id.repeat));

        // The add button is looked up from the root view because it is not inside the list.
        list.getRootView().findViewById(R.id.addScheduleButton).performClick();
        app.idle();
        name("Evening");
        form.findViewById(R.id.timeLayout).performClick();
        app.idle();
        // Hour 7, minute 15 with pm true is 19:15, which the row shows as "07:15 PM".
        Ui.pickTime(app, 7, 15, true);
        form.findViewById(R.id.deviceLayout).performClick();
        app.idle();
        form.findViewById(R.id.addButton).performClick();
        app.idle();
        View picker = form.findViewById(R.id.deviceContainer);
        // Each device is tapped by its label, and the tap opens a popup whose switch adds the
        // device; two taps give the "2 device" count asserted below.
        for (String device : new String[]{"Ceiling light", "Wall lamp"}) {
            app.tap(picker, device);
            ((CompoundButton) Ui.popup().findViewById(R.id.addDeviceSwitch)).setChecked(true);
        }
        app.tap(picker, lang("save"));
        form.findViewById(R.id.backButton).performClick();
        app.idle();
        // The count is followed by the lowercased "device" string.
        assertEquals("2 " + lang("device").toLowerCase(), text(form.findViewById(R.id.deviceLayout), R.id.value));
        form.findViewById(R.id.saveButton).performClick();
        // The new alarm is the second row once the list has two children.
        app.waitFor(() -> list.getChildCount() == 2, 5000);
        assertEquals("07:15 PM Evening", text(row(1), R.id.firstTime) + " " + text(row(1), R.id.amFirstTime)
                + " " + text(row(1), R.id.name));

        // Reopening the row must restore its two devices before the name is changed.
        row(1).findViewById(R.id.layout).performClick();
        app.idle();
        assertEquals("2 " + lang("device").toLowerCase(), text(form.findViewById(R.id.deviceLayout), R.id.value));
        name("Night");
        form.findViewById(R.id.saveButton).performClick();
        app.waitFor(() -> text(row(1), R.id.name).equals("Night"), 5000);

        ((CompoundButton) row(1).findViewById(R.id.enableSwitch)).setChecked(false);
        app.waitFor(() -> row(1).findViewById(R.id.layout).getAlpha() == 0.5f, 5000);

        row(1).findViewById(R.id.delete).performClick();
        app.idle();
        // Delete asks for confirmation first; OK in the dialog in front removes the row and leaves
        // only the first alarm.
        app.top().findViewById(R.id.okButton).performClick();
        app.waitFor(() -> list.getChildCount() == 1, 5000);
        assertEquals("Wake up", text(row(0), R.id.name));
    }

    @Test
    public void weeklyDaysAndDevicesKeptOnEdit() {
        openAlarms();
        row(0).findViewById(R.id.layout).performClick();
        app.idle();
        // Both layouts are in the form, so the weekly choice is clicked without idling in between.
        form.findViewById(R.id.repeatLayout).performClick();
        form.findViewById(R.id.weeklyLayout).performClick();
        app.idle();
        // The weekday of the alarm's date (Monday 2024-01-01) is selected; Wednesday is added
        form.findViewById(R.id.wednesdayLayout).performClick();
        // The first back leaves the weekday list and the second leaves the repeat choice.
        form.findViewById(R.id.backButton).performClick();
        assertEquals(lang("monday_v2") + ", " + lang("wednesday_v2"),
                text(form.findViewById(R.id.weeklyLayout), R.id.dailyDetail));
        form.findViewById(R.id.backButton).performClick();
        form.findViewById(R.id.saveButton).performClick();
        // The row's repeat text changes to "weekly" only after the save reaches the list.
        app.waitFor(() -> text(row(0), R.id.repeat).equals(lang("weekly")), 5000);

        row(0).findViewById(R.id.layout).performClick();
        app.idle();
        assertEquals(lang("weekly"), text(form.findViewById(R.id.repeatLayout), R.id.value));
        assertEquals(lang("monday_v2") + ", " + lang("wednesday_v2"),
                text(form.findViewById(R.id.weeklyLayout), R.id.dailyDetail));
        // Editing only the repeat keeps both devices of the alarm.
        assertEquals("2 " + lang("device").toLowerCase(), text(form.findViewById(R.id.deviceLayout), R.id.value));
    }

    @Test
    public void invalidWeekdayOfAnAlarmBecomesMonday() {
        openAlarms();
        // Days as an alarm's "days" gives them to both repeat views; 9 is none
        ArrayList<Integer> days = new ArrayList<>(Arrays.asList(4, 9));
        // Built directly on the activity in front, outside any form.
        RecurrentAlarmView repeat = new RecurrentAlarmView(app.top(), "weekly", days);
        // Values follow java.util.Calendar, where WEDNESDAY is 4 and MONDAY is 2. So 4 is kept, 9
        // becomes 2, and the order given is kept.
        assertEquals(Arrays.asList(4, 2), repeat.getDayOfWeek());
        assertEquals(lang("wednesday_v2") + ", " + lang("monday_v2"), 
                text(repeat.getView().findViewById(R.id.weeklyLayout), R.id.dailyDetail));
        // The week detail view gets the same list and must give the same result.
        assertEquals(Arrays.asList(4, 2), new WeekDetailAlarmView(app.top(), days).getDayOfWeek());
    }

    @Test
    public void dailyLimitOverTheYearEnd() {
        openAlarms();
        list.getRootView().findViewById(R.id.addScheduleButton).performClick();
        app.idle();
        form.findViewById(R.id.repeatLayout).performClick();
        form.findViewById(R.id.dailyLayout).performClick();
        form.findViewById(R.id.backButton).performClick();
        ((CompoundButton) form.findViewById(R.id.addTimeOnOffLayout).findViewById(R.id.switchCompat)).setChecked(true);
        // from 6 AM today to 7 AM on 1 January next year, the alarm at 11 PM
        form.findViewById(R.id.startTimeLayout).performClick();
        app.idle();
        Ui.pickTime(app, 6, 0, false);
        form.findViewById(R.id.endTimeLayout).performClick();
        app.idle();
        // The end date is set in two steps: the year picker to next year, then the date picker to
        // that year, month 0 (January), day 1.
        NumberPicker year = app.top().findViewById(R.id.yearPicker);
        year.setValue(Calendar.getInstance().get(Calendar.YEAR) + 1);
        ((DatePicker) app.top().findViewById(R.id.datePicker)).updateDate(year.getValue(), 0, 1);
        // Sets the end time to 7 AM and accepts the dialog.
        Ui.pickTime(app, 7, 0, false);
        form.findViewById(R.id.timeLayout).performClick();
        app.idle();
        Ui.pickTime(app, 11, 0, true);
        // the span holds whole days, so the time fits: no out-of-limit note
        String span = text(form, R.id.detailTextView);
        // The span text is passed as the message, so a failure shows it.
        assertTrue(span, span.endsWith("1 January."));
    }
}
