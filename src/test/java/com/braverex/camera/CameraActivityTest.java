package com.braverex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.AppRun;
import com.smarthome.main.R;
import com.smarthome.main.appfragment.AppFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The camera tile: live snapshots and an MJPEG stream from the camera stand-in (Basic
 * admin:admin), thumbnails, the choice of camera, and the credentials the cameras need. The app
 * sends no pan/tilt/zoom request.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    private final AppRun app = new AppRun();
    private CameraActivity camera;

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * Whether the picture is the stand-in's still in this colour (a brighter bar moves over it, so
     * one of two columns far apart is enough).
     */
    public static boolean shows(Drawable drawable, int rgb) {
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        for (int x : new int[]{bitmap.getWidth() / 4, bitmap.getWidth() * 3 / 4}) {
            int pixel = bitmap.getPixel(x, bitmap.getHeight() / 2);
            if (Math.abs(Color.red(pixel) - Color.red(rgb)) + Math.abs(Color.green(pixel) - Color.green(rgb))
                    + Math.abs(Color.blue(pixel) - Color.blue(rgb)) < 30) {
                return true;
            }
        }
        return false;
    }

    private View player() {
        return ((ViewGroup) camera.findViewById(R.id.cameraView)).getChildAt(0);
    }

    private ImageView picture() {
        return player().findViewById(R.id.cameraView);
    }

    /**
     * The picture bar item index shows: its thumbnail once no loader covers it.
     */
    private Drawable thumbnail(ViewGroup bar, int index) {
        ViewGroup frame = bar.getChildAt(index).findViewById(R.id.cameraView);
        View top = frame.getChildAt(frame.getChildCount() - 1);
        return top.getId() == R.id.cameraIcon ? ((ImageView) top).getDrawable() : null;
    }

    private void credentials(String user, String password) {
        camera.findViewById(R.id.passwordLayout).performClick();
        VerifyUserDialog dialog = app.waitForActivity(VerifyUserDialog.class, 2000);
        ((EditText) dialog.findViewById(R.id.userNameEdit)).setText(user);
        ((EditText) dialog.findViewById(R.id.passEdit)).setText(password);
        dialog.findViewById(R.id.okButton).performClick();
        app.idle();
    }

    @Test
    public void liveViewThumbnailsAndChoice() {
        app.mainScreen();
        // as after an earlier visit, the first camera has its thumbnail: the chain goes on at once
        ApplicationService.cameraManager.getCameras().get(0).setThumbnail(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        camera = app.openTile(AppFragment.CAMERA_SCREEN);
        assertEquals("Living room", ((TextView) camera.findViewById(R.id.nameCamera)).getText().toString());
        app.waitFor(() -> shows(picture().getDrawable(), 0x3C78B4), 5000);
        ViewGroup bar = camera.findViewById(R.id.listCameraLayout);
        assertEquals(4, bar.getChildCount());
        // the thumbnails load one camera after the other (the MJPEG one from its stream)
        app.waitFor(() -> shows(thumbnail(bar, 1), 0x4B9650) && shows(thumbnail(bar, 2), 0xB4783C), 5000);
        // every tile has the same width, whatever its camera's name
        for (int i = 1; i < bar.getChildCount(); i++) {
            assertEquals(bar.getChildAt(0).getWidth(), bar.getChildAt(i).getWidth());
        }

        bar.getChildAt(1).performClick();
        app.idle();
        assertEquals("Gate", ((TextView) camera.findViewById(R.id.nameCamera)).getText().toString());
        assertTrue(bar.getChildAt(1).findViewById(R.id.cameraIcon).isSelected());
        assertFalse(bar.getChildAt(0).findViewById(R.id.cameraIcon).isSelected());
        app.waitFor(() -> shows(picture().getDrawable(), 0x4B9650), 5000);

        // the MJPEG camera plays its stream
        app.click(bar.getChildAt(2));
        app.waitFor(() -> shows(picture().getDrawable(), 0xB4783C), 5000);
        Drawable frame = picture().getDrawable();
        app.waitFor(() -> picture().getDrawable() != frame && shows(picture().getDrawable(), 0xB4783C), 3000);

        // the RTSP camera plays in the player (the libVLC stand-in reports time, no picture)
        bar.getChildAt(3).performClick();
        app.idle();
        assertTrue(player().findViewById(R.id.playerView) != null);
        app.waitFor(() -> player().findViewById(R.id.stateLayout).getVisibility() == View.GONE, 3000);
    }

    @Test
    public void credentials() {
        app.mainScreen();
        camera = app.openTile(AppFragment.CAMERA_SCREEN);
        app.waitFor(() -> shows(picture().getDrawable(), 0x3C78B4), 5000);

        // a forbidden character keeps the dialog open
        credentials("ad:min", "admin");
        assertTrue(app.top() instanceof VerifyUserDialog);
        app.top().finish();
        app.idle();

        // a wrong password: the camera refuses (its answer, not a picture, reaches the view as an
        // empty bitmap under Robolectric)
        credentials("admin", "wrong");
        assertTrue(app.top() instanceof CameraActivity);
        app.waitFor(() -> picture().getDrawable() != null, 5000);
        assertFalse(shows(picture().getDrawable(), 0x3C78B4));
        // nor does the MJPEG camera on the same host (which has the same credentials)
        app.click(((ViewGroup) camera.findViewById(R.id.listCameraLayout)).getChildAt(2));
        long later = System.currentTimeMillis() + 1000;
        app.waitFor(() -> System.currentTimeMillis() > later, 2000);
        assertNull(picture().getDrawable());

        credentials("admin", "admin");
        app.waitFor(() -> shows(picture().getDrawable(), 0xB4783C), 5000);
    }
}
