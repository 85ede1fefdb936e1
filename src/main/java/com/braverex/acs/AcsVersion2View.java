/*
 * Shows the JPEG camera fed by an AcsThreadVer2 reader, which polls /stream/live.jpg, inside an
 * inflated layout with a loading animation. playCamera starts a timer that fires every second and
 * then launches the reader for the ApplicationService.acsData host. Each tick asks checkFrame
 * whether the reader has moved past the stored frame count. If so, it saves the new count and
 * posts the latest bitmap to the image view on the main thread. stopCamera cancels the timer and
 * sets the reader's exit flag.
 */
package com.braverex.acs;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.Timer;
import java.util.TimerTask;

public class AcsVersion2View  extends AcsView {

    private AcsThreadVer2 acsThreadVer2;
    private Timer checkUpdateTimer;

    private ImageView cameraView;
    private ImageView loadingIcon;
    /**
     * Frame count last shown. The timer thread is its only user.
     */
    private int frame = 0;

    public AcsVersion2View (Context context) {
        super(context);
        init();
    }

    @Override
    public void playCamera() {
        // The zero-delay first tick may run before acsThreadVer2 is set at the end of this method,
        // so the tick returns early while it is null.
        checkUpdateTimer = new Timer();
        checkUpdateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (acsThreadVer2 == null) {
                    return;
                }
                boolean update = acsThreadVer2.checkFrame(frame);

                // so sanh khung hinh
                if (update) {
                    // Later ticks compare against this value, so the same frame is not posted
                    // twice.
                    frame = acsThreadVer2.getFrameCount();

                    // Views are touched on the main thread only
                    cameraView.post(() -> cameraView.setImageBitmap(acsThreadVer2.getImage()));
                }
            }
        }, 0, 1000);

        // The reader's constructor builds the request; start() then begins the poll loop.
        acsThreadVer2 = new AcsThreadVer2(ApplicationService.acsData.getIp(), ApplicationService.acsData.getPort());
        acsThreadVer2.start();
    }

    @Override
    public void stopCamera() {
        if (checkUpdateTimer != null) {
            checkUpdateTimer.cancel();
        }
        if (acsThreadVer2 != null) {
            // Only sets the exit flag. The reader stops after its current request and pause.
            acsThreadVer2.exit();
        }
    }

    private void init() {
        // Root of the layout that callers add to their container through getView.
        view = View.inflate(getContext(), R.layout.camera_jpeg_view, null);

        cameraView = (ImageView) view.findViewById(R.id.cameraView);
        loadingIcon = (ImageView) view.findViewById(R.id.loadingIcon);

        // khoi dong animation
        AnimationDrawable loadingAnimation = (AnimationDrawable) loadingIcon.getDrawable();
        loadingAnimation.start();
    }
}
