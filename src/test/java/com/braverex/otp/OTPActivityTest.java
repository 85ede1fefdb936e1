package com.braverex.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.braverex.dialog.ConfirmDialog;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.AppRun;
import com.smarthome.loading.LoadingActivity;
import com.smarthome.main.R;
import com.smarthome.main.SplashScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The sign-in of a first run: the phone number, then the code sent to it, through the Firebase
 * stand-in or the vendor cloud stand-in (the requests alternate between them).
 */
@RunWith(RobolectricTestRunner.class)
public class OTPActivityTest {
    private final AppRun app = new AppRun();

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void signIn() {
        // the terms, accepted, and the permissions asked after them
        SplashScreen splash = (SplashScreen) app.launch();
        splash.findViewById(R.id.acceptTextView).performClick();
        app.waitForActivity(ConfirmDialog.class, 5000).findViewById(R.id.okButton).performClick();
        app.waitFor(() -> shadowOf(splash).getLastRequestedPermission() != null, 5000);
        String[] permissions = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        splash.onRequestPermissionsResult(1, permissions, new int[permissions.length]);

        OTPActivity otp = app.waitForActivity(OTPActivity.class, 5000);
        // a number too long: Firebase refuses it, the cloud is asked instead and refuses it too
        app.keys(otp.findViewById(android.R.id.content), "09123456781234567");
        otp.findViewById(R.id.confirm_button).performClick();
        TextView describe = otp.findViewById(R.id.describe_text_view);
        app.waitFor(() -> describe.getText().toString().equals(ApplicationService.languageManager.getValue("account_invalid")), 10000);
        assertEquals(2, OTPActivity.countRequestMessage);
        for (int i = 0; i < 7; i++) {
            otp.findViewById(R.id.cancelButton).performClick();
        }
        otp.findViewById(R.id.confirm_button).performClick();
        ConfirmOTP confirm = app.waitForActivity(ConfirmOTP.class, 5000);
        View keys = confirm.findViewById(android.R.id.content);
        TextView error = confirm.findViewById(R.id.errorPassword);
        // Firebase sent the code: a wrong one is refused
        app.keys(keys, "000000");
        app.waitFor(() -> error.getText().toString().equals(ApplicationService.languageManager.getValue("account_verify_faild")), 5000);
        // once the code expired, another is sent, by the cloud this time; it signs in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        confirm.findViewById(R.id.send_again).performClick();
        app.waitFor(() -> error.getText().length() == 0, 10000);
        app.keys(keys, System.getProperty("standin.smsCode"));
        app.waitForActivity(LoadingActivity.class, 10000);
        assertEquals(4, OTPActivity.countRequestMessage);
        assertTrue(ApplicationService.rulesPreferences.getBoolean("RuleStation", false));
        assertEquals("912345678", ApplicationService.rulesPreferences.getString("OtpPhone", ""));
        // the code screen is closed behind the loading screen
        assertTrue(confirm.isFinishing());
    }
}
