/*
 * Runs one end-to-end pass of the app under Robolectric with native graphics on a 1024x600
 * landscape mdpi screen, driving every step through AppRun's waits, key entry and taps. walk
 * follows the first-run flow strictly in order, since each step only waits for the activity that
 * the previous click opens. It then moves through the main screen's ViewPager and opens every
 * tile, backing out to the main screen after each one. Every screen reached goes through show,
 * which uses the shared count to number the PNG files and collects the visible texts to check that
 * none contains NULL.
 */
package com.smarthome.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.braverex.dialog.AddPhoneNameDialog;
import com.braverex.dialog.ConfirmDialog;
import com.braverex.otp.ConfirmOTP;
import com.braverex.otp.OTPActivity;
import com.smarthome.AppRun;
import com.smarthome.loading.LoadingActivity;
import com.smarthome.main.CallHotlineDialog;
import com.smarthome.main.R;
import com.smarthome.main.SmartHomeActivity;
import com.smarthome.main.SplashScreen;
import com.smarthome.main.appfragment.AppItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: with the stand-ins on this machine, walks a new user's path from the
 * launcher (terms, sign-in, finding the home server, PIN, download, phone name) to the main screen,
 * then opens each tile once and comes back. Each screen reached is printed (activity and texts)
 * and saved as a PNG in target/screens/. Fails when a screen cannot open.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class StartWalk {
    /**
     * Relative to the test JVM's working directory; walk creates it before the first capture.
     */
    private static final File SCREENS = new File("target/screens");
    /**
     * Set from the try-with-resources AppRun in walk; show waits through it, so show only works
     * inside that try block.
     */
    private AppRun app;
    /**
     * Incremented before use, so the first file is 01-<simple class name>.png and the file order
     * follows the walk.
     */
    private int count;

    @Test
    public void walk() throws IOException {
        SCREENS.mkdirs();
        try (AppRun run = new AppRun()) {
            app = run;
            show(app.launch());
            SplashScreen splash = (SplashScreen) app.top();
            splash.findViewById(R.id.acceptTextView).performClick();
            show(app.waitForActivity(ConfirmDialog.class, 5000)).findViewById(R.id.okButton).performClick();
            // After OK, the splash screen asks for permissions later on, so the walk polls until
            // Robolectric has recorded a request.
            app.waitFor(() -> shadowOf(splash).getLastRequestedPermission() != null, 5000);
            // The user allows what the permission prompt asks
            String[] permissions = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
            shadowOf(splash.getApplication()).grantPermissions(permissions);
            // Request code 1 and a new int array, whose zeros equal
            // PackageManager.PERMISSION_GRANTED, make the callback see every permission as
            // granted.
            splash.onRequestPermissionsResult(1, permissions, new int[permissions.length]);

            OTPActivity otp = show(app.waitForActivity(OTPActivity.class, 5000));
            app.keys(otp.getWindow().getDecorView(), "912345678");
            otp.findViewById(R.id.confirm_button).performClick();
            // The SMS code has to be supplied as a JVM system property for this step.
            app.keys(show(app.waitForActivity(ConfirmOTP.class, 10000)).getWindow().getDecorView(),
                    System.getProperty("firebase.auth.smsCode"));

            LoadingActivity loading = app.waitForActivity(LoadingActivity.class, 10000);
            View pad = loading.findViewById(R.id.passwordFragment);
            // The PIN pad's buttons are created after LoadingActivity opens, so the walk polls for
            // oneButton before typing AppRun.PIN.
            app.waitFor(() -> pad.findViewById(R.id.oneButton) != null, 15000);
            show(loading);
            app.keys(pad, AppRun.PIN);
            AddPhoneNameDialog name = show(app.waitForActivity(AddPhoneNameDialog.class, 15000));
            ((EditText) name.findViewById(R.id.scheduleNameEdit)).setText("My phone");
            name.findViewById(R.id.okButton).performClick();

            // The hotline dialog comes up in front of the main screen, and its deny button closes
            // it before the main screen is captured.
            show(app.waitForActivity(CallHotlineDialog.class, 20000)).findViewById(R.id.denyButton).performClick();
            SmartHomeActivity main = show(app.waitForActivity(SmartHomeActivity.class, 10000));
            ViewPager pager = main.findViewById(R.id.contentPager);
            // Starts at 1 because the show just above captured the page shown on opening;
            // setCurrentItem without smooth scrolling, followed by idle, lets each page lay out
            // before its capture.
            for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                pager.setCurrentItem(page, false);
                app.idle();
                show(main);
            }
            GridView tiles = app.tiles();
            for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
                show(app.openTile(((AppItem) tiles.getAdapter().getItem(i)).getType()));
                // Presses back until the main screen is on top again; with n running from 0, at
                // most five presses happen, and the sixth check fails while naming the activity
                // still on top.
                for (int n = 0; app.top() != main; n++) {
                    assertTrue("cannot come back from " + app.top(), n < 5);
                    app.back();
                }
            }
        }
    }

    /**
     * Lets the screen settle, prints its activity and texts and saves its picture.
     */
    private <T extends Activity> T show(T activity) throws IOException {
        // The condition only becomes true after one second of real time, so waitFor keeps the app
        // running for that second before the capture.
        long settled = System.currentTimeMillis() + 1000;
        app.waitFor(() -> System.currentTimeMillis() > settled, 5000);
        View decor = activity.getWindow().getDecorView();
        // A decor with zero width or height has never been laid out, and that counts here as a
        // screen that cannot open.
        assertTrue(activity + " is not shown", decor.getWidth() > 0 && decor.getHeight() > 0);
        List<String> texts = new ArrayList<>();
        collect(decor, texts);
        // The check runs on the joined list string, so NULL anywhere in any text fails, even
        // inside a longer word.
        assertTrue(activity + " shows a text without a language value: " + texts, !texts.toString().contains("NULL"));
        String file = String.format("%02d-%s.png", ++count, activity.getClass().getSimpleName());
        System.out.println("SCREEN " + activity.getClass().getName() + " (" + file + "): " + texts);
        // A bitmap the size of the decor; NATIVE graphics mode is what makes decor.draw produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream output = new FileOutputStream(new File(SCREENS, file))) {
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        return activity;
    }

    /**
     * Depth-first over the view tree, so the texts come out in child order; a view that is hidden
     * or has no visible rectangle cuts off its whole subtree.
     */
    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // An OpenGL surface does not render into the view Canvas, so it leaves a note in the texts
        // in place of what it would show.
        if (view instanceof GLSurfaceView) {
            texts.add("(OpenGL ES view: not drawn on this host)");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so each screen's texts stay on its single printed SCREEN
            // line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
