package com.braverex.acs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.acs.camera.AcsCameraActivity;
import com.braverex.camera.CameraActivityTest;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.AppRun;
import com.smarthome.main.R;
import com.smarthome.main.appfragment.AppFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The door station: its screen with the station's picture (door station stand-in), a ring at the
 * home server stand-in, opening the door (the acs entry's control register of the demo home's
 * camera/camera.xml); a ring over the cameras opens the gate camera's pop-up.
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

    private static boolean doorOpened() {
        return ApplicationService.deviceService.getDeviceByName("LOCK1").getRegisterValue(16) == 1;
    }

    @Test
    public void ringViewAndOpen() {
        app.mainScreen();
        AcsActivity acs = app.openTile(AppFragment.ACS_SCREEN);
        ImageView picture = acs.findViewById(R.id.playerView).findViewById(R.id.cameraView);
        app.waitFor(() -> CameraActivityTest.shows(picture.getDrawable(), 0x8C6446), 5000);
        // a live view: the next frames follow
        Drawable first = picture.getDrawable();
        app.waitFor(() -> picture.getDrawable() != first && CameraActivityTest.shows(picture.getDrawable(), 0x8C6446), 3000);

        app.home.state.ring();
        ImageView bell = acs.findViewById(R.id.bellAnimation);
        app.waitFor(() -> bell.getDrawable() instanceof AnimationDrawable, 5000);
        // the gate camera's pop-up comes over this screen; back from it, the live view goes on
        app.waitForActivity(AcsCameraActivity.class, 8000);
        app.back();
        Drawable paused = picture.getDrawable();
        app.waitFor(() -> picture.getDrawable() != paused && CameraActivityTest.shows(picture.getDrawable(), 0x8C6446), 3000);
        // opening ends the ringing and opens the door on the home server
        acs.findViewById(R.id.openDoor).performClick();
        app.waitFor(() -> ApplicationService.acsManager.isRinging.getValue() == 0 && doorOpened(), 5000);
        // leaving the screen ends the link to the station
        app.back();
        app.waitFor(() -> !linked(), 3000);
    }

    @Test
    public void ringOverCameras() {
        app.mainScreen();
        app.openTile(AppFragment.CAMERA_SCREEN);
        app.home.state.ring();
        // the cameras' signal check runs every 5 s
        AcsCameraActivity gate = app.waitForActivity(AcsCameraActivity.class, 8000);
        assertEquals("Gate", ((TextView) gate.findViewById(R.id.titleACS)).getText().toString());
        ImageView picture = ((ViewGroup) gate.findViewById(R.id.cameraView)).getChildAt(0).findViewById(R.id.cameraView);
        app.waitFor(() -> CameraActivityTest.shows(picture.getDrawable(), 0x4B9650), 5000);
        assertTrue(gate.findViewById(R.id.bellAnimation).isShown());
        app.click(gate.findViewById(R.id.openDoor));
        // opening the door ends the ringing and turns the bell off
        app.waitFor(() -> doorOpened() && ApplicationService.acsManager.isRinging.getValue() == 0
                && ApplicationService.deviceService.getDeviceByName("LOCK1").getRegisterValue(20) == 0, 5000);
        // once the pop-up is closed and the signal check has seen the bell off, the next ring opens it again
        app.click(gate.findViewById(R.id.homeIcon));
        long closed = System.currentTimeMillis();
        app.waitFor(() -> System.currentTimeMillis() - closed > 5500, 7000);
        app.home.state.ring();
        app.waitFor(() -> app.top() instanceof AcsCameraActivity && app.top() != gate, 8000);
    }
}
