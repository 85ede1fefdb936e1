/*
 * Drives the settings screen end to end under Robolectric through a SettingRun helper, which opens
 * the app, clicks views by id, waits on conditions with timeouts and keeps the stack of activity
 * controllers. Each test opens settings, reaches a page by a menu click or by app.advance with a
 * page index, works its controls, then checks the lasting effect: ApplicationService's preferences
 * and static fields, files under the home data folder, shadowed system services, or the HTTP
 * answers of the home server the helper holds. Waits have timeouts because several effects land on
 * background threads or the home server.
 */
package com.braverex.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braverex.command.SMCService;
import com.braverex.dialog.ConfirmDialog;
import com.braverex.dialog.ConfirmSelectDataDialog;
import com.braverex.otp.ChangeConfirmOTP;
import com.braverex.otp.OTPActivity;
import com.braverex.setting.lockapp.PasscodeAuthenticationActivity;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.voicecommandservice.WorkingService;
import com.smarthome.AppRun;
import com.smarthome.main.CallHotlineDialog;
import com.smarthome.main.R;
import com.smarthome.main.SmartHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.HomeServer;

/**
 * Each settings page, opened from the main screen's settings tile, and its setting taking effect.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own SettingRun.
     */
    private final SettingRun app = new SettingRun();
    /**
     * Set by open(), and in dataFolders again by app.tile() after the app restarts on another data
     * folder.
     */
    private SettingActivity settings;

    /**
     * Runs after each test, passed or failed, so no helper outlives its test.
     */
    @After
    public void tearDown() {
        app.close();
    }

    /**
     * Every test calls this first, so settings points at the live activity before any of its views
     * are looked up.
     */
    private void open() {
        settings = app.open();
    }

    private void click(int id) {
        app.click(id);
    }

    @Test
    public void dataFolders() throws Exception {
        // a folder without home data is no data folder
        assertTrue(new File(ApplicationService.homeFolderServer + "junk/music").mkdirs());
        open();
        click(R.id.dataMenu);
        assertEquals(1, ApplicationService.serverUDPItems.size());
        // the home server now offers a second folder
        app.home.stop();
        // A second home server over the same assets, reporting the two folders named in its last
        // arguments; SettingRun's own server is stopped just before this one starts.
        HomeServer server = new HomeServer(new File("src/main/assets/home"), AppRun.PIN, 25252, 8080, 27328, 8989, null,
                "home", "second").start();
        // The finally block stops this server even when a wait below times out, so it does not
        // outlive the test.
        try {
            click(R.id.addDataLayout);
            GridView grid = settings.findViewById(R.id.serverData);
            // Waits up to 10 s for the grid to list both folders before clicking the one at index
            // 1.
            app.waitFor(() -> grid.isShown() && grid.getAdapter().getCount() == 2, 10000);
            grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
            app.idle();
            // The PIN typed on the password pad unlocks the chosen folder; the wait after it ends
            // once Next is enabled and the folder's device directory exists on disk.
            app.keys(settings.findViewById(R.id.passwordFragment), AppRun.PIN);
            app.waitFor(() -> settings.findViewById(R.id.nextTextView).isEnabled()
                    && new File(ApplicationService.homeFolderServer + "second/device").isDirectory(), 10000);
        } finally {
            server.stop();
        }
        // use it: the app starts again on it, with its own settings
        click(R.id.nextTextView);
        GridView folders = settings.findViewById(R.id.serverData);
        // The order of serverUDPItems is not fixed, so the index of "second" is looked up: 0 when
        // it comes first, else 1.
        int second = ApplicationService.serverUDPItems.get(0).getFolderNam().equals("second") ? 0 : 1;
        folders.performItemClick(folders.getAdapter().getView(second, null, folders), second, second);
        app.idle();
        // The confirm dialog on top: OK restarts the app on the chosen folder, which lands on
        // SmartHomeActivity.
        app.top().findViewById(R.id.okButton).performClick();
        app.waitForActivity(SmartHomeActivity.class, 5000);
        assertTrue(ApplicationService.homeFolder.endsWith("/second/"));
        // The preferences now in use are the very object named after the second folder, so
        // settings follow the folder.
        assertSame(settings.getSharedPreferences("HomeStation_second", 0), ApplicationService.preferences);
        // delete the other one: swipe its row, tap Delete, confirm
        settings = app.tile();
        click(R.id.dataMenu);
        ListView list = settings.findViewById(R.id.scheduleListView);
        // Same lookup as above, now for the "home" row.
        int home = ApplicationService.serverUDPItems.get(0).getFolderNam().equals("home") ? 0 : 1;
        View row = list.getChildAt(home);
        float y = row.getTop() + row.getHeight() / 2f;
        int w = list.getWidth();
        // A right-to-left swipe at the row's vertical middle: down 10 px from the right edge, a
        // short move to w - 40, a long one to x = 10, up there.
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, w - 10}, {MotionEvent.ACTION_MOVE, w - 40}, {MotionEvent.ACTION_MOVE, 10},
                {MotionEvent.ACTION_UP, 10}}) {
            // MotionEvent.obtain takes down time, event time, action, x, y and meta state; both
            // times are 0 here.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], move[1], y, 0));
        }
        app.idle();
        // The Delete button is the first child of the row's first child, shown only after the
        // swipe.
        View delete = ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(0);
        assertTrue(delete.isShown());
        delete.performClick();
        app.idle();
        app.top().findViewById(R.id.okButton).performClick();
        app.idle();
        // Deleting removes the folder on disk, its list row and its server item, leaving "second"
        // alone.
        assertFalse(new File(ApplicationService.homeFolderServer + "home").exists());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("second", ApplicationService.serverUDPItems.get(0).getFolderNam());
    }

    @Test
    public void deleteDataFromSelectDialog() {
        open();
        click(R.id.dataMenu);
        assertTrue(new File(ApplicationService.homeFolderServer + "junk/music").mkdirs());
        // The folder the dialog acts on is this static field, so it is set before the dialog
        // starts.
        DataManagerFragment.folderSelected = "junk";
        // The dialog is started directly, with the popup code the test passes, not from the data
        // page.
        settings.startActivity(new Intent(settings, ConfirmSelectDataDialog.class).putExtra("MESSAGE_POPUP", 569));
        app.waitForActivity(ConfirmSelectDataDialog.class, 5000).findViewById(R.id.okButton).performClick();
        app.idle();
        // The whole junk folder is gone, not just its music subfolder.
        assertFalse(new File(ApplicationService.homeFolderServer + "junk").exists());
    }

    @Test
    public void displayAndEffects() {
        open();
        assertTrue(app.pane() instanceof DisplayFragment);
        click(R.id.textSizePicker);
        // Index 1 of the picker: the stored value is 1 and the text size is the Large dimension.
        app.pick(1);
        assertEquals(settings.getResources().getDimension(R.dimen.text_size_Large), ApplicationService.TEXT_SIZE, 0);
        assertEquals(1, ApplicationService.preferences.getInt("defaultTextSize", 0));
        click(R.id.backButton);
        assertEquals("Large", ((TextView) settings.findViewById(R.id.textDefault)).getText().toString());

        click(R.id.aboutMenu);
        assertTrue(app.pane() instanceof AboutFragment);
        click(R.id.effectMenu);
        assertTrue(app.pane() instanceof EffectFragment);
        Vibrator vibrator = (Vibrator) settings.getSystemService(Context.VIBRATOR_SERVICE);
        click(R.id.vibrateSwitch);
        assertFalse(ApplicationService.preferences.getBoolean("isVibrate", true));
        // Clears what the shadow has recorded so far, so only vibrations after this line count.
        ShadowVibrator.reset();
        ApplicationService.vibrateSoundService.vibrate();
        // With the switch off, the vibrate call vibrates for 0 ms.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        click(R.id.vibrateSwitch);
        // No vibrate call comes after the click that turns the switch back on, yet 50 ms are
        // recorded, so that click itself vibrates.
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void voiceOnOff() {
        open();
        // Page index 1 is the voice page.
        app.advance(1);
        assertTrue(app.pane() instanceof ActiveVoiceCommandFragment);
        ShadowApplication shadow = shadowOf(settings.getApplication());
        // Granted up front so turning voice on does not ask for the microphone.
        shadow.grantPermissions(Manifest.permission.RECORD_AUDIO);
        ViewGroup content = settings.findViewById(android.R.id.content);
        // The microphone view is the last child of the content view, gone while voice is off.
        View mic = content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.GONE, mic.getVisibility());
        click(R.id.activeVoiceCommandSwitch);
        app.waitFor(() -> mic.getVisibility() == View.VISIBLE, 5000);
        assertTrue(ApplicationService.preferences.getBoolean("isVoice", false));
        // Turning voice on starts WorkingService; turning it off hides the microphone again.
        assertEquals(WorkingService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
        click(R.id.activeVoiceCommandSwitch);
        assertFalse(ApplicationService.preferences.getBoolean("isVoice", true));
        assertEquals(View.GONE, mic.getVisibility());
        // the guide opens over everything, and closes
        click(R.id.tutorialLayout);
        View guide = settings.findViewById(R.id.tutorialFrame);
        assertTrue(guide.isShown());
        guide.findViewById(R.id.backButton).performClick();
        // Waited for rather than asserted at once, since the guide does not vanish in the same
        // step.
        app.waitFor(() -> !guide.isShown(), 2000);
    }

    /**
     * The voice page, voice off, paused and resumed again and again: it keeps one binding to the
     * voice service, not one more each time.
     */
    @Test
    public void voicePageBindsOnce() {
        open();
        app.advance(1);
        ShadowApplication shadow = shadowOf(settings.getApplication());
        // The bindings the voice page holds when it first opens.
        int bound = shadow.getBoundServiceConnections().size();
        for (int i = 0; i < 3; i++) {
            // The top controller, paused and resumed three times; the count of bindings must not
            // grow.
            app.stack.get(app.stack.size() - 1).pause().resume();
        }
        assertEquals(bound, shadow.getBoundServiceConnections().size());
    }

    /**
     * Voice turned on, then off on its page: the page lets go of the voice service, which is stopped.
     */
    @Test
    public void voiceOffStopsTheService() {
        open();
        app.advance(1);
        ShadowApplication shadow = shadowOf(settings.getApplication());
        shadow.grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Counted before voice is turned on, so the page's own binding is included.
        int bound = shadow.getBoundServiceConnections().size();
        click(R.id.activeVoiceCommandSwitch);
        app.waitFor(() -> ApplicationService.preferences.getBoolean("isVoice", false), 5000);
        click(R.id.activeVoiceCommandSwitch);
        List<String> stopped = new ArrayList<>();
        // Drains every stopped-service intent the shadow has recorded, not just the first.
        for (Intent intent; (intent = shadow.getNextStoppedService()) != null; ) {
            stopped.add(intent.getComponent().getClassName());
        }
        assertTrue(stopped.contains(WorkingService.class.getName()));
        // One binding fewer than the baseline: the page has released its own binding too.
        assertEquals(bound - 1, shadow.getBoundServiceConnections().size());
    }

    /**
     * Voice turned on, and its page left (Back) before the note is refreshed two seconds later.
     */
    @Test
    public void voiceOnThenPageLeftAtOnce() {
        open();
        app.advance(1);
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(R.id.activeVoiceCommandSwitch);
        app.waitFor(() -> ApplicationService.preferences.getBoolean("isVoice", false), 5000);
        click(R.id.backButton);
        // Runs the main looper three seconds on, past the two-second refresh, so the delayed
        // update runs after the page is gone; Back has led to the advanced page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(app.pane() instanceof AdvanceFragment);
    }

    /**
     * Voice turned on without the microphone permission, the screen turned while the system asks, then
     * the answer: no thread of the page that is gone fails.
     */
    @Test
    public void screenTurnedWhileThePermissionIsAsked() throws Exception {
        List<Throwable> failures = new ArrayList<>();
        // Catches exceptions from any thread in the list; it is reset below so other tests are
        // unaffected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failures.add(e));
        open();
        app.advance(1);
        click(R.id.activeVoiceCommandSwitch);
        // Recreating the top activity turns the screen while the permission request is open.
        app.stack.get(app.stack.size() - 1).recreate();
        ((SettingActivity) app.top()).onRequestPermissionsResult(1,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Gives the threads of the old page time to run, and to fail, before the check.
        Thread.sleep(500);
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Compared with an empty list so that any failures appear in the assertion message.
        assertEquals(new ArrayList<>(), failures);
    }

    @Test
    public void responseVoiceTimes() {
        open();
        app.advance(1);
        click(R.id.responseTimeLayout);
        click(R.id.enableSwitch);
        ((SeekBar) settings.findViewById(R.id.volumeSeekBar)).setProgress(40);
        // a window from the next hour: the full volume now; then one around now: 40 %
        setTime(R.id.startTimeLayout, 1);
        setTime(R.id.endTimeLayout, 2);
        app.waitFor(() -> ApplicationService.responseVolume == 100, 3000);
        // With start moved to now − 1 h the window covers the present, so the 40 set on the seek
        // bar applies.
        setTime(R.id.startTimeLayout, -1);
        app.waitFor(() -> ApplicationService.responseVolume == 40, 3000);
        // The start time shown on the page is the one stored.
        assertEquals(((TextView) settings.findViewById(R.id.startTimeValue)).getText().toString(),
                ApplicationService.preferences.getString("responseVolumeStartTime", ""));
        assertEquals(40, ApplicationService.preferences.getInt("responseVolume", 0));
    }

    /**
     * Sets a time of the response window to now + hours in the time dialog.
     */
    private void setTime(int row, int hours) {
        click(row);
        Calendar time = Calendar.getInstance();
        time.add(Calendar.HOUR_OF_DAY, hours);
        // The time dialog opened by the row click is the top activity.
        Activity dialog = app.top();
        ((NumberPicker) dialog.findViewById(R.id.hourPicker)).setValue(time.get(Calendar.HOUR_OF_DAY));
        ((NumberPicker) dialog.findViewById(R.id.minutePicker)).setValue(time.get(Calendar.MINUTE));
        dialog.findViewById(R.id.accept).performClick();
        // Runs pending main-thread work so the accepted time is saved and shown.
        app.idle();
    }

    @Test
    public void defaultRoom() {
        open();
        app.advance(1);
        click(R.id.enableDefaultRoomSwitch);
        assertTrue(ApplicationService.preferences.getBoolean("enableDefaultRoom", false));
        click(R.id.selectRoomLayout);
        // pick(2) chooses the third entry, stored as 3, so the stored room value is not the row
        // index.
        app.pick(2);
        assertEquals(3, ApplicationService.preferences.getInt("defaultRoom", 0));
        // The chosen room becomes the current one at once.
        assertEquals("Bedroom", SMCService.homeContext.currentRoomItem().getAreaName());
        click(R.id.backButton);
        assertTrue(((TextView) settings.findViewById(R.id.noteDefaultRoom)).getText().toString().contains("Bedroom"));
    }

    @Test
    public void lockApp() {
        open();
        app.advance(0);
        click(R.id.passcodeSwitch);
        // a new passcode, its confirmation wrong, then right
        View pad = settings.findViewById(R.id.passwordFragment);
        // A new passcode, then a wrong confirmation: the lock stays off until the matching
        // confirmation.
        app.passcode(pad, "1234");
        app.passcode(pad, "1235");
        assertFalse(ApplicationService.preferences.getBoolean("ENABLE_LOCK_SCREEN", false));
        app.passcode(pad, "1234");
        assertTrue(ApplicationService.preferences.getBoolean("ENABLE_LOCK_SCREEN", false));
        // the app goes to the background and comes back: the lock screen refuses a wrong passcode
        // (the activities below the front one are paused already)
        app.stack.get(app.stack.size() - 1).pause();
        for (int i = app.stack.size() - 1; i >= 0; i--) {
            app.stack.get(i).stop();
        }
        app.waitFor(() -> ApplicationService.isLookScreen, 3000);
        // The notice open now; the wait below looks for another instance of it, not this one.
        CallHotlineDialog notice = app.opened(CallHotlineDialog.class);
        // The top activity restarts and resumes, as when the app returns to the front.
        app.stack.get(app.stack.size() - 1).restart().resume();
        // the installation notice shows again too: dismissed
        app.waitFor(() -> app.opened(CallHotlineDialog.class) != notice, 5000);
        app.opened(CallHotlineDialog.class).findViewById(R.id.denyButton).performClick();
        PasscodeAuthenticationActivity lock = app.waitForActivity(PasscodeAuthenticationActivity.class, 3000);
        View keys = lock.findViewById(android.R.id.content);
        // A wrong passcode leaves the lock screen open with its error shown; the right one leads
        // back to settings and clears the lock flag.
        app.passcode(keys, "1111");
        assertFalse(lock.isFinishing());
        assertTrue(lock.findViewById(R.id.errorPassword).isShown());
        app.passcode(keys, "1234");
        app.waitForActivity(SettingActivity.class, 3000);
        assertFalse(ApplicationService.isLookScreen);
        // the passcode changed: the old one first, then the new one twice
        click(R.id.changePasscodeLayout);
        app.passcode(pad, "1234");
        app.passcode(pad, "5555");
        app.passcode(pad, "5555");
        // turning the lock off takes the passcode, the new one
        click(R.id.passcodeSwitch);
        // The old passcode no longer turns the lock off; the new one does and empties the stored
        // passcode.
        app.passcode(pad, "1234");
        assertTrue(ApplicationService.preferences.getBoolean("ENABLE_LOCK_SCREEN", false));
        app.passcode(pad, "5555");
        assertFalse(ApplicationService.preferences.getBoolean("ENABLE_LOCK_SCREEN", true));
        assertEquals("", ApplicationService.preferences.getString("PASSCODE_AUTHENTICATION", null));
    }

    @Test
    public void systemPassword() throws Exception {
        open();
        // the home server's passcode: a wrong one refused, then the right one changed
        app.advance(4);
        View pad = settings.findViewById(R.id.changePasswordServer);
        app.keys(pad, "9999");
        TextView error = pad.findViewById(R.id.errorPassword);
        // The error text must match the language manager's text for this key.
        app.waitFor(() -> error.getText().toString().equals(ApplicationService.languageManager.getValue("error_password")), 5000);
        app.keys(pad, "1234");
        // The right passcode opens the part that takes the new passcode, typed twice.
        app.waitFor(() -> pad.findViewById(R.id.newPassLayout).isShown(), 5000);
        app.keys(pad, "5678");
        app.keys(pad, "5678");
        // Done once this fragment has left the pad's container.
        app.waitFor(() -> !(settings.getSupportFragmentManager().findFragmentById(R.id.changePasswordServer) instanceof ChangePasswordFragment), 5000);
        // The home server now accepts the new passcode over HTTP.
        assertEquals(200, checkPassword("5678"));
        // the system password: checked, then set anew
        app.advance(5);
        app.keys(pad, "5678");
        app.waitFor(() -> pad.findViewById(R.id.enterPasswordEditText) != null, 5000);
        // The new system password typed and saved twice: entered, then confirmed.
        for (int i = 0; i < 2; i++) {
            ((TextView) pad.findViewById(R.id.enterPasswordEditText)).setText("2468");
            pad.findViewById(R.id.savePass).performClick();
            app.idle();
        }
        app.waitFor(() -> app.top() instanceof ConfirmDialog, 5000);
        assertEquals(200, checkPassword("2468"));
        // The system password has changed on the server; the home server passcode is refused after
        // it.
        assertEquals(401, checkPassword("5678"));
    }

    /**
     * The system password typed, then Cancel before the home server answers: the answer changes
     * nothing.
     */
    @Test
    public void systemPasswordCancelled() {
        open();
        app.advance(5);
        View pad = settings.findViewById(R.id.changePasswordServer);
        // Asks the password service for its status, so isHasData below tells when the server has
        // answered.
        ApplicationService.passwordService.getPasswordStatus();
        app.keys(pad, "123");
        // "123" then the four key types 1234; Cancel follows before the answer.
        pad.findViewById(R.id.fourButton).performClick();
        pad.findViewById(R.id.cancelPass).performClick();
        app.waitFor(() -> ApplicationService.passwordService.isHasData(), 5000);
        // Runs the callbacks of the late answer before the check.
        app.idle();
        // No fragment is in the pad's container once the answer is handled.
        assertEquals(null, settings.getSupportFragmentManager().findFragmentById(R.id.changePasswordServer));
    }

    @Test
    public void phoneNumber() {
        open();
        // this request goes to the vendor cloud (the sign-in alternates between it and Firebase)
        OTPActivity.countRequestMessage = 1;
        // Page index 3 is the phone number form.
        app.advance(3);
        View form = settings.findViewById(R.id.changePasswordServer);
        app.keys(form, "0912345678");
        form.findViewById(R.id.confirm_button).performClick();
        ChangeConfirmOTP confirm = app.waitForActivity(ChangeConfirmOTP.class, 10000);
        View code = confirm.findViewById(android.R.id.content);
        // A wrong code shows the language manager's text for this key.
        app.keys(code, "000000");
        TextView error = confirm.findViewById(R.id.errorPassword);
        app.waitFor(() -> error.getText().toString().equals(ApplicationService.languageManager.getValue("account_verify_faild")), 10000);
        // The valid code comes from a system property.
        app.keys(code, System.getProperty("standin.smsCode"));
        // Success finishes the code screen and this settings activity and puts a new
        // SettingActivity on top.
        app.waitFor(() -> confirm.isFinishing() && app.top() instanceof SettingActivity && app.top() != settings, 10000);
        assertTrue(settings.isFinishing());
        // The number is stored without its leading 0.
        assertEquals("912345678", ApplicationService.rulesPreferences.getString("OtpPhone", ""));
    }

    /**
     * The home server's answer to this password (200 right, 401 wrong).
     */
    private int checkPassword(String password) throws IOException {
        // A GET to the home server's checkpassword path on its HTTP port; getResponseCode sends it
        // and returns the status.
        return ((HttpURLConnection) new URL("http://127.0.0.1:" + app.home.getHttpPort() + "/checkpassword?oldPassword="
                + password).openConnection()).getResponseCode();
    }
}
