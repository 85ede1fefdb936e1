package com.smarthome.main;

import static com.smarthome.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import com.braverex.dialog.ConfirmDialog;
import com.braverex.otp.ConfirmOTP;
import com.braverex.otp.OTPActivity;
import com.braverex.rules.RulesFragment;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.AppRun;
import com.smarthome.loading.LoadingActivity;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

/**
 * Job 1, the start from the launcher (SplashScreen), and the rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    private final AppRun app = new AppRun();

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * A first run: the terms, accepted; the permissions asked; sign-in with the phone number and
     * the SMS code; then the loading screen (no home data yet, the demo home meanwhile), which
     * finds the home server and asks for its PIN.
     */
    @Test
    public void firstRun() {
        SplashScreen splash = (SplashScreen) app.launch();
        assertTrue(splash.getSupportFragmentManager().findFragmentById(R.id.rulesFragment) instanceof RulesFragment);
        splash.findViewById(R.id.acceptTextView).performClick();
        app.waitForActivity(ConfirmDialog.class, 5000).findViewById(R.id.okButton).performClick();
        app.waitFor(() -> shadowOf(splash).getLastRequestedPermission() != null, 5000);
        String[] permissions = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        splash.onRequestPermissionsResult(1, permissions, new int[permissions.length]);

        OTPActivity otp = app.waitForActivity(OTPActivity.class, 5000);
        app.keys(otp.getWindow().getDecorView(), "912345678");
        otp.findViewById(R.id.confirm_button).performClick();
        app.keys(app.waitForActivity(ConfirmOTP.class, 10000).getWindow().getDecorView(),
                System.getProperty("firebase.auth.smsCode"));
        LoadingActivity loading = app.waitForActivity(LoadingActivity.class, 10000);
        assertTrue(ApplicationService.rulesPreferences.getBoolean("RuleStation", false));
        assertEquals("912345678", ApplicationService.rulesPreferences.getString("OtpPhone", ""));
        assertEquals("", ApplicationService.homeFolder);
        View pad = loading.findViewById(R.id.passwordFragment);
        app.waitFor(() -> pad.findViewById(R.id.oneButton) != null && pad.isShown(), 15000);
    }

    /**
     * SplashScreen's routing after the terms and the settings file chosen per home folder: no
     * unpacked home -> the loading screen with the demo home; a home unpacked in the selected
     * folder "second" -> the main screen with that home and the settings of that folder's file,
     * which the app opens when its process starts.
     */
    @Test
    public void routing() throws IOException {
        ApplicationService.rulesEditor.putBoolean("RuleStation", true).commit();
        app.launch();
        LoadingActivity loading = app.waitForActivity(LoadingActivity.class, 5000);
        assertEquals("", ApplicationService.homeFolder);
        View pad = loading.findViewById(R.id.passwordFragment);
        app.waitFor(() -> pad.findViewById(R.id.oneButton) != null && pad.isShown(), 15000);
        loading.finish();
        app.idle();

        Context context = RuntimeEnvironment.getApplication();
        FileUtils.copyDirectory(new File("src/main/assets/home"), new File(ApplicationService.homeFolderServer, "second"));
        ApplicationService.homeEditor.putString("folderSelected", "second").putBoolean("homeExtracted", true).commit();
        context.getSharedPreferences("HomeStation", 0).edit().putInt("activeRoom", 2).commit();
        context.getSharedPreferences("HomeStation_second", 0).edit().putInt("activeRoom", 3)
                .putString("serverIP", "127.0.0.1").putInt("serverHttpPort", 8080).commit();
        RuntimeEnvironment.getApplication().onCreate();
        app.launch();
        app.waitFor(() -> app.opened(SmartHomeActivity.class) != null, 5000);
        assertSame(context.getSharedPreferences("HomeStation_second", 0), ApplicationService.preferences);
        assertEquals(ApplicationService.homeFolderServer + "second/", ApplicationService.homeFolder);
        assertEquals(3, ApplicationService.activeRoom);
        assertEquals("Bedroom", text(app.opened(SmartHomeActivity.class).findViewById(R.id.contentPager), R.id.roomTilte));
    }
}
