/*
 * Shows one camera full screen above a horizontal bar of camera items with thumbnails. onCreate
 * sets up the window, makes a CameraHandler the shared ApplicationService.appHandler, and builds
 * the bar from cameraManager's cameras, playing the first one. Bar items, camera views and other
 * code post numbered messages to appHandler. The handler sets thumbnails, moves the thumbnail
 * chain one item at a time in bar order, switches the playing camera, and opens the security or
 * ACS screens. playCamera swaps the single view inside cameraView, and opens VerifyUserDialog when
 * that view reports it cannot play.
 */
package com.braverex.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braverex.acs.camera.AcsCameraActivity;
import com.braverex.glui.FontManager;
import com.braverex.security.SecurityActivity;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.camera.CameraSource;
import com.smarthome.main.BaseActivity;
import com.smarthome.main.R;

import java.util.ArrayList;

public class CameraActivity extends BaseActivity {
    /**
     * The bar item whose camera is playing: loadBarItem sets it to the first item and message 52
     * changes it. It stays null when no camera was loaded, yet playCamera and message 52 read it,
     * so both need it set.
     */
    private CameraBarItem currentBarItem;
    /**
     * Holds one item per camera, in cameraManager's order; this order, not the ids, decides which
     * item getNextCameraViewItem returns.
     */
    private ArrayList<CameraBarItem> barItems;
    private RelativeLayout cameraView, coverBackground, barBackground, passwordLayout;
    private HorizontalScrollView horizontalScroll;
    private LinearLayout listCameraLayout;
    private RelativeLayout advanceLayout;
    private TextView nameCamera, notifyCount;
    private ImageView homeIcon;
    /**
     * The one view playing inside cameraView; playCamera stops and replaces it, and onDestroy or
     * the home icon stops it and clears it to null.
     */
    private CameraView currentCameraView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sticky immersive mode hides the status and navigation bars; a swipe shows them for a
        // moment and they hide again.
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
        setContentView(R.layout.camera_activity);
        // The screen stays on unless the saved "stayAwake" preference is false, and it also stays
        // on when no preferences are loaded.
        boolean check = ApplicationService.preferences != null ? ApplicationService.preferences.getBoolean("stayAwake", true) : true;
        if (check)
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Together these three flags let the activity show over the lock screen and wake the
        // display.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // init must come first: loadBarItem adds views to listCameraLayout, and playCamera writes
        // to nameCamera and cameraView.
        init();
        // The thumbnail chain that loadBarItem starts answers through appHandler (50, 51, 64).
        ApplicationService.appHandler = new CameraHandler();
        loadBarItem();
        setAction();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets a new handler on every resume, so messages posted to the shared static appHandler
        // reach this activity again each time it comes back to the foreground.
        ApplicationService.appHandler = new CameraHandler();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("CameraActivity", "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("CameraActivity", "onDestroy");
        // Stops the playing view first, then every bar item's thumbnail loader, and only then
        // detaches the camera views.
        if (currentCameraView != null) {
            currentCameraView.stopCamera();
            Log.e("CameraActivity", "stopCamera");
            currentCameraView = null;
        }
        // loadBarItem always creates barItems in onCreate, so the list is non-null here even when
        // no cameras exist.
        for (CameraBarItem mCameraBarItem : barItems) {
            mCameraBarItem.closeUpdateImageCamera();
        }
        cameraView.removeAllViews();
    }

    public void playCamera() {
        // The old view is stopped before removeAllViews so that its reader thread is told to end
        // before a new view is made.
        if (currentCameraView != null)
            currentCameraView.stopCamera();
        CameraSource currentCamera = currentBarItem.getCameraSource();
        cameraView.removeAllViews();
        // The CameraSource type picks the view class; for example "mjpeg" builds a CameraMJPEGView
        // that keeps one stream open.
        switch (currentCamera.getType()) {
            case "rtsp":
                currentCameraView = new CameraRTSPView(this.getApplicationContext(), currentCamera);
                break;
            case "jpeg":
                currentCameraView = new CameraJPEGView(this.getApplicationContext(), currentCamera);
                break;
            case "mjpeg":
                currentCameraView = new CameraMJPEGView(this.getApplicationContext(), currentCamera);
                break;
        }
        nameCamera.setText(currentCamera.getName());
        Log.e("CameraActivity", "" + currentCamera.getUrl());
        cameraView.addView(currentCameraView.getView());
        // The JPEG and MJPEG views return true from isPlay only when both the user name and the
        // password are non-empty. Otherwise the badge shows and VerifyUserDialog opens with the
        // camera's stored name, credentials and id.
        if (currentCameraView.isPlay()) {
            currentCameraView.playCamera();
            notifyCount.setVisibility(View.GONE);
        } else {
            notifyCount.setVisibility(View.VISIBLE);
            Intent verify = new Intent(CameraActivity.this, VerifyUserDialog.class);
            verify.putExtra("cameraName", currentBarItem.getName());
            verify.putExtra("cameraUser", currentBarItem.getCameraSource().getUserName());
            verify.putExtra("cameraPass", currentBarItem.getCameraSource().getPassword());
            verify.putExtra("cameraId", currentBarItem.getCameraSource().getId());
            startActivity(verify);
        }
    }


    private void init() {
        cameraView = (RelativeLayout) findViewById(R.id.cameraView);
        coverBackground = (RelativeLayout) findViewById(R.id.coverBackground);
        barBackground = (RelativeLayout) findViewById(R.id.barBackground);
        passwordLayout = (RelativeLayout) findViewById(R.id.passwordLayout);
        homeIcon = (ImageView) findViewById(R.id.homeIcon);
        nameCamera = (TextView) findViewById(R.id.nameCamera);
        advanceLayout = (RelativeLayout) findViewById(R.id.advanceLayout);
        notifyCount = (TextView) findViewById(R.id.notifyCount);
        listCameraLayout = (LinearLayout) findViewById(R.id.listCameraLayout);
        horizontalScroll = (HorizontalScrollView) findViewById(R.id.horizontalScroll);
        nameCamera.setTypeface(FontManager.textRegularFont);
    }

    /**
     * Does nothing when cameraManager or its camera list is null, and barItems then stays empty.
     */
    private void loadBarItem() {
        barItems = new ArrayList<>();
        if (ApplicationService.cameraManager != null && ApplicationService.cameraManager.getCameras() != null) {
            for (final CameraSource item : ApplicationService.cameraManager.getCameras()) {
                CameraBarItem itemBar = new CameraBarItem(getApplicationContext(), item);
                // Only the first camera becomes current and starts playing, before it is added to
                // the bar, so playCamera runs at most once here.
                if (currentBarItem == null) {
                    currentBarItem = itemBar;
                    itemBar.setActive(true);
                    playCamera();
                }
                barItems.add(itemBar);
                listCameraLayout.addView(itemBar.getView());
            }
            // Starts the thumbnail chain (50 and 64 move it on to the next id).
            if (!barItems.isEmpty()) {
                barItems.get(0).updateThumbnail();
            }
        }

    }

    private void setAction() {
        coverBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visibility of horizontalScroll alone decides whether a tap on the cover
                // shows or hides all four bar views.
                if (horizontalScroll.getVisibility() == View.GONE) {
                    showChannelBar();
                } else {
                    hideChannelBar();
                }
            }
        });

        homeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vibrates, then finishes. For an RTSP view it also stops playback and every
                // thumbnail loader at once, so onDestroy later finds currentCameraView null and
                // only repeats the loader stops.
                ApplicationService.vibrateSoundService.vibrate();
                finish();
                if (currentCameraView != null && currentCameraView instanceof CameraRTSPView) {
                    currentCameraView.stopCamera();
                    Log.e("CameraActivity", "RTSP");
                    currentCameraView = null;
                    for (CameraBarItem mCameraBarItem : barItems) {
                        mCameraBarItem.closeUpdateImageCamera();
                    }
                    cameraView.removeAllViews();
                }
            }
        });
        // Lets the user open the credential dialog for the current camera at any time, with the
        // same extras that playCamera sends.
        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent verify = new Intent(CameraActivity.this, VerifyUserDialog.class);
                verify.putExtra("cameraName", currentBarItem.getName());
                verify.putExtra("cameraUser", currentBarItem.getCameraSource().getUserName());
                verify.putExtra("cameraPass", currentBarItem.getCameraSource().getPassword());
                verify.putExtra("cameraId", currentBarItem.getCameraSource().getId());
                startActivity(verify);
            }
        });
    }

    private void showChannelBar() {
        // CameraHandler has no case for 30 or 31, so while it is appHandler these messages do
        // nothing.
        ApplicationService.appHandler.sendEmptyMessage(30);
        // The top views slide down and the bottom bar slides up; each animation starts before the
        // view becomes visible.
        Animation showBottom = AnimationUtils.loadAnimation(this, R.anim.show_bottom_up);
        Animation showTop = AnimationUtils.loadAnimation(this, R.anim.show_top_down);
        advanceLayout.startAnimation(showTop);
        advanceLayout.setVisibility(View.VISIBLE);
        homeIcon.startAnimation(showTop);
        homeIcon.setVisibility(View.VISIBLE);
        horizontalScroll.startAnimation(showBottom);
        horizontalScroll.setVisibility(View.VISIBLE);
        barBackground.startAnimation(showBottom);
        barBackground.setVisibility(View.VISIBLE);
    }

    private void hideChannelBar() {
        ApplicationService.appHandler.sendEmptyMessage(31);
        Animation hideBottom = AnimationUtils.loadAnimation(this, R.anim.hide_bottom_down);
        Animation hideTop = AnimationUtils.loadAnimation(this, R.anim.hide_bottom_up);
        advanceLayout.startAnimation(hideTop);
        advanceLayout.setVisibility(View.GONE);
        homeIcon.startAnimation(hideTop);
        homeIcon.setVisibility(View.GONE);
        horizontalScroll.startAnimation(hideBottom);
        horizontalScroll.setVisibility(View.GONE);
        barBackground.startAnimation(hideBottom);
        barBackground.setVisibility(View.GONE);
    }

    /**
     * Linear search by camera id. The first match wins, and it returns null when no item has that
     * id.
     */
    private CameraBarItem getCameraViewItem(int id) {
        for (CameraBarItem cameraItem : barItems) {
            if (id == cameraItem.getCameraSource().getId()) {
                return cameraItem;
            }
        }
        return null;
    }

    /**
     * Returns the bar item after the one with this camera id in bar order, or null when there is
     * none.
     */
    private CameraBarItem getNextCameraViewItem(int id) {
        // The loop stops one item short of the end because the last item has no successor; with
        // ids 3, 7, 9, id 7 returns the item for 9, and ids 9 or 5 return null.
        for (int i = 0; i < barItems.size() - 1; i++) {
            if (id == barItems.get(i).getCameraSource().getId()) {
                return barItems.get(i + 1);
            }
        }
        return null;
    }

    /**
     * Created on the UI thread in onCreate and onResume, so the no-argument Handler binds to the
     * main looper and every case below runs on the UI thread. For codes 50, 51, 52 and 64, arg1
     * carries a camera id.
     */
    private class CameraHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 50: {
                    // thumbnail ready: show it, then load the next camera's thumbnail
                    CameraBarItem item = getCameraViewItem(msg.arg1);
                    if (item != null) {
                        item.setThumbnail((Bitmap) msg.obj);
                    }
                    // The thumbnail chain follows bar order, so gaps in the ids do not end it.
                    CameraBarItem itemNext = getNextCameraViewItem(msg.arg1);
                    if (itemNext != null) {
                        itemNext.updateThumbnail();
                    }
                    break;
                }
                // A camera view saved its first good frame; this sets that bitmap on the item but
                // does not move the thumbnail chain on.
                case 51: {
                    CameraBarItem item = getCameraViewItem(msg.arg1);
                    if (item != null) {
                        item.setThumbnail((Bitmap) msg.obj);
                    }
                    break;
                }
                case 64: {
                    // Moves the chain on to the item after id arg1 without setting any bitmap.
                    CameraBarItem item = getNextCameraViewItem(msg.arg1);
                    if (item != null) {
                        item.updateThumbnail();
                    }
                    break;
                }
                case 52: {
                    // a camera was picked in the bar
                    if (msg.arg1 == currentBarItem.getCameraSource().getId())
                        return;
                    // Example: with camera 3 current and a tap on camera 7, item 3 is deselected,
                    // item 7 is selected, and playCamera replaces the view.
                    currentBarItem.setActive(false);
                    currentBarItem = getCameraViewItem(msg.arg1);
                    CameraBarItem item = getCameraViewItem(msg.arg1);
                    if (item != null) {
                        currentBarItem = item;
                        currentBarItem.setActive(true);
                    }
                    playCamera();
                    break;
                }
                case 306: {
                    // Builds a new view from the current CameraSource, so it reads that source's
                    // current user name and password.
                    playCamera();
                    break;
                }
                case 45: {
                    // Opens SecurityActivity only when the security warning level is non-zero.
                    if (ApplicationService.securityManager.getWarningLevel() != 0) {
                        Intent intent = new Intent(CameraActivity.this, SecurityActivity.class);
                        startActivity(intent);
                    }
                    break;
                }
                case 307: {
                    // Code 307 opens AcsCameraActivity; as the last case it needs no break.
                    CameraActivity.this.startActivity(new Intent(CameraActivity.this, AcsCameraActivity.class));
                }
            }
        }
    }
}
