package com.braverex.acs;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.braverex.camera.CameraActivityTest;
import com.smarthome.AppRun;
import com.smarthome.main.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The door station: a ring at the home server stand-in opens its screen over the main screen, with
 * the station's picture (door station stand-in); opening the door ends the ringing.
 */
@RunWith(RobolectricTestRunner.class)
public class AcsActivityTest {
    private final AppRun app = new AppRun();

    @After
    public void tearDown() {
        app.close();
    }

    private static boolean linked() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof AcsThreadVer1 && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void ringViewAndOpen() {
        app.mainScreen();
        app.home.state.ring();
        AcsActivity acs = app.waitForActivity(AcsActivity.class, 5000);
        ImageView bell = acs.findViewById(R.id.bellAnimation);
        assertTrue(bell.getDrawable() instanceof AnimationDrawable);
        ImageView picture = acs.findViewById(R.id.playerView).findViewById(R.id.cameraView);
        app.waitFor(() -> CameraActivityTest.shows(picture.getDrawable(), 0x8C6446), 5000);
        // a live view: the next frames follow
        Drawable first = picture.getDrawable();
        app.waitFor(() -> picture.getDrawable() != first && CameraActivityTest.shows(picture.getDrawable(), 0x8C6446), 3000);

        acs.findViewById(R.id.openDoor).performClick();
        app.waitFor(() -> !(bell.getDrawable() instanceof AnimationDrawable), 5000);
        // leaving the screen ends the link to the station
        app.back();
        app.waitFor(() -> !linked(), 3000);
    }
}
