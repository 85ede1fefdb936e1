/*
 * Runs the doorbell camera screen. On create it sounds the doorbell, loads the ACS camera items
 * and camera sources, picks the first item flagged as updated, and plays its matching source. The
 * previous and next controls step cameraIndex with wrap-around and call playCamera again.
 * playCamera stops the old view and builds a new one from the source type. It also sets the
 * open-door button, bell animation and title from the selected item. While the screen is resumed,
 * it installs a handler that refreshes the status bar and sets isShowAcsCamera.
 */
package com.braverex.acs.camera;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.braverex.camera.CameraJPEGView;
import com.braverex.camera.CameraMJPEGView;
import com.braverex.camera.CameraRTSPView;
import com.braverex.camera.CameraView;
import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.acs.camera.AcsCameraItem;
import com.braverex.sync.interfaces.camera.CameraSource;
import com.smarthome.main.R;
import com.smarthome.main.StatusBarView;

import java.util.ArrayList;

public class AcsCameraActivity extends AppCompatActivity {

    /**
     * AcsCameraThread reads this from another thread to pause signal checks while the screen is
     * shown. It is set true on every resume and false on pause, back or home.
     */
    public static volatile boolean isShowAcsCamera = false;

    // icon tro ve home
    private ImageView homeIcon;
    private ImageView bellAnimation;

    private RelativeLayout statusBar;

    private RelativeLayout cameraView;
    private RelativeLayout previousLayout;
    private RelativeLayout nextLayout;

    private TextView titleACS;
    private TextView openDoor;

    private StatusBarView statusBarView;
    /**
     * At most one camera view plays: it is stopped before replacement in playCamera and in
     * onDestroy.
     */
    private CameraView currentCameraView;

    // signal list lay danh sach va trang thai cac cam acs
    private ArrayList<AcsCameraItem> acsCameraItems;
    private ArrayList<CameraSource> cameraSources;

    /**
     * Index into acsCameraItems, or -1 when no item is flagged as updated. In that case nothing
     * plays until an arrow moves it.
     */
    private int cameraIndex;
    /**
     * Item behind the current source. It is set only by getCameraSource on a match and is read by
     * the open-door click.
     */
    private AcsCameraItem acsCameraItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set layout camera
        setContentView(R.layout.acs_camera_layout);

        // thong bao co amieen chuong bam
        ApplicationService.vibrateSoundService.doorBell();

        // khoi tao du lieu
        init();

        // set su kien
        setAction();

        // play camera
        playCamera();
    }

    @Override
    public void onResume() {
        super.onResume();

        isShowAcsCamera = true;

        // set appHanlder
        ApplicationService.appHandler = new AcsCameraHandler();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        isShowAcsCamera = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        isShowAcsCamera = false;
    }

    @Override
    protected void onDestroy() {
        if (currentCameraView != null) {
            // Stops the stream before the activity goes away.
            currentCameraView.stopCamera();
        }

        super.onDestroy();
    }

    private class AcsCameraHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1001: cap nhat trang thai ket noi
            if (msg.what == 1001) {
                statusBarView.updateConnectState();
            }
        }
    }

    public void playCamera() {
        if (currentCameraView != null) {
            currentCameraView.stopCamera();
        }

        CameraSource cameraSource = getCameraSource();

        // With no source, the old view has already been stopped but stays in the container, and
        // the title and buttons are unchanged.
        if (cameraSource != null) {
            cameraView.removeAllViews();

            // Types are matched as exact, case-sensitive strings.
            switch (cameraSource.getType()) {
                case "mjpeg":
                    currentCameraView = new CameraMJPEGView(getApplicationContext(), cameraSource);
                    break;

                case "rtsp":
                    currentCameraView = new CameraRTSPView(getApplicationContext(), cameraSource);
                    break;

                case "jpeg":
                    currentCameraView = new CameraJPEGView(getApplicationContext(), cameraSource);
                    break;
            }

            // The open-door click uses getControl() directly, so the button is shown only when it
            // is non-null.
            if (acsCameraItem.getControl() != null) {
                openDoor.setVisibility(View.VISIBLE);
            } else {
                openDoor.setVisibility(View.GONE);
            }

            if (acsCameraItem.isUpdate()) {
                bellAnimation.setVisibility(View.VISIBLE);
                // A fresh drawable is set each time so the bell animation restarts from its first
                // frame.
                bellAnimation.setImageDrawable(getResources().getDrawable(R.drawable.bell_animation));
                // This local shadows the field, so the field is reached as this.bellAnimation.
                AnimationDrawable bellAnimation = (AnimationDrawable) this.bellAnimation.getDrawable();
                bellAnimation.start();
            } else {
                bellAnimation.setVisibility(View.GONE);
            }

            titleACS.setText(acsCameraItem.getName());
            cameraView.addView(currentCameraView.getView());

            currentCameraView.playCamera();
        }
    }

    private int getSignalIndex() {
        // Returns the first flagged index, or -1 if none is flagged. For example, flags [false,
        // true, true] give 1.
        for (int i = 0; i <  acsCameraItems.size(); i++) {
            AcsCameraItem acsCameraItem =  acsCameraItems.get(i);

            if (acsCameraItem.isUpdate()) {
                return i;
            }
        }
        return -1;
    }

    private CameraSource getCameraSource() {
        // Covers -1 from getSignalIndex and an empty list.
        if (cameraIndex < 0 || cameraIndex >= acsCameraItems.size()) {
            return null;
        }
        AcsCameraItem acsCameraItem = acsCameraItems.get(cameraIndex);

        for (CameraSource cameraSource : cameraSources) {
            // The first source whose id equals the item's camera id wins.
            if (cameraSource.getId() == acsCameraItem.getCamera().cameraID()) {
                this.acsCameraItem = acsCameraItem;
                return cameraSource;
            }
        }

        return null;
    }

    // Khoi tao cac view
    private void init() {
        // khoi tao view
        homeIcon = (ImageView) findViewById(R.id.homeIcon);
        bellAnimation = (ImageView) findViewById(R.id.bellAnimation);

        statusBar = (RelativeLayout) findViewById(R.id.statusBar);

        cameraView = (RelativeLayout) findViewById(R.id.cameraView);

        previousLayout = (RelativeLayout) findViewById(R.id.previousLayout);
        nextLayout = (RelativeLayout) findViewById(R.id.nextLayout);

        titleACS = (TextView) findViewById(R.id.titleACS);
        openDoor = (TextView) findViewById(R.id.openDoor);
        openDoor.setText(ApplicationService.languageManager.getValue("acs_open_door"));

        // khoi tao obj
        acsCameraItems = new ArrayList<>();

        openDoor.setTypeface(FontManager.textRegularFont);

        titleACS.setTypeface(FontManager.textMediumFont);

        // status bar
        statusBarView = new StatusBarView(getApplicationContext());
        statusBar.addView(statusBarView.getView());
        statusBarView.show();

        // The activity keeps its own list, so changes the manager makes later to its list are not
        // seen here.
        acsCameraItems.addAll(ApplicationService.acsCameraManager.getAcsCameraItems());
        cameraSources = ApplicationService.cameraManager.getCameras();

        // Runs after the list is filled, because the start camera depends on it.
        cameraIndex = getSignalIndex();
    }

    // set su kien cho cac view
    private void setAction() {
        homeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isShowAcsCamera = false;

                // rung phim
                ApplicationService.vibrateSoundService.vibrate();
                finish();
            }
        });

        previousLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Wraps from the first item, or from -1, to the last. With 3 items, 0 becomes 2.
                if (cameraIndex <= 0) {
                    cameraIndex = acsCameraItems.size() - 1;
                } else {
                    cameraIndex--;
                }

                playCamera();
            }
        });

        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps from the last item to the first. With 3 items, 2 becomes 0; from -1 it
                // becomes 0.
                if (cameraIndex >= acsCameraItems.size() - 1) {
                    cameraIndex = 0;
                } else {
                    cameraIndex++;
                }

                playCamera();
            }
        });

        openDoor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes 1 to the control's register on its device.
                ApplicationService.deviceService.setDeviceRegister(acsCameraItem.getControl().register(), 1, acsCameraItem.getControl().device());
            }
        });

    }
}
