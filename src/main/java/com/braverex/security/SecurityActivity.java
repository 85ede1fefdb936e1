/*
 * Runs the full-screen security screen and turns the messages its fragments post into screen
 * changes, through one Handler. onCreate sets the window flags, binds the views in init and wires
 * the clicks in setAction. Once the inside frame has been measured, it adds the inside and outside
 * warning pages at that frame's size. onResume installs a new SecurityHandler as
 * ApplicationService.appHandler and shows any queued photo. The handler's message codes open or
 * close the right-hand pane, select a zone and play its cameras, toggle the bottom bars, or
 * refresh warnings and device states. The zone cameras are stopped when another zone is chosen,
 * when the close button is tapped and when the activity is destroyed.
 */
package com.braverex.security;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.acs.camera.AcsCameraActivity;
import com.braverex.dialog.ConfirmDialog;
import com.braverex.glui.FontManager;
import com.braverex.musicv2.Constant;
import com.braverex.security.advance.AdvanceFragment;
import com.braverex.security.advance.DescriptionFragment;
import com.braverex.security.advance.DeviceControlFragment;
import com.braverex.security.advance.SecurityNotifyFragment;
import com.braverex.security.camera.SecurityCameraJPEGView;
import com.braverex.security.camera.SecurityCameraMJPEGView;
import com.braverex.security.camera.SecurityCameraRTSPView;
import com.braverex.security.camera.SecurityCameraView;
import com.braverex.security.verticalviewpager.VerticalViewPager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.camera.CameraManager;
import com.braverex.sync.interfaces.camera.CameraSource;
import com.braverex.sync.interfaces.notify.NotifyService;
import com.braverex.sync.interfaces.security.DeviceItem;
import com.braverex.sync.interfaces.security.Zone;
import com.braverex.sync.interfaces.security.ZoneGroup;
import com.smarthome.main.BaseActivity;
import com.smarthome.main.Blur;
import com.smarthome.main.R;
import com.smarthome.main.StatusBarView;

import java.util.ArrayList;

/**
 * Security screen: the floors (inside) or the outside views with their zones, the on/off bars,
 * and the panes its fragments open: advance settings and device control (securityAdvanceFrame),
 * security settings (settingFragment), the guide, the AI camera screens, the zone cameras and the
 * latest security photo. Children reach it through ApplicationService.appHandler.
 */
public class SecurityActivity extends BaseActivity {
    /**
     * Warning value of the zone tapped last (ZoneItemView).
     */
    public static int warningValueZoneSelected;
    /**
     * The RTSP zone camera's view while it plays (SecurityCameraRTSPView).
     */
    public static TextureView textureView;

    private RelativeLayout mainLayout, settingBackground, photoLayout, cameraLayout;
    private FrameLayout insideFrame, outsideFrame, securityAdvanceFrame, descriptionFrame;
    private LinearLayout barLayout, cameraList;
    private TextView insideButton, outsideButton, zoneName, photoTime, warningButton, sirenButton;
    private ImageView homeIcon, advanceButton, notifyButton, securityPhoto;
    private StatusBarView statusBarView;
    private SecurityWarningInsideFragment insideFragment;
    private SecurityWarningOutsideFragment outsideFragment;
    /**
     * Holds the bars given to the vertical pager, so that message 41 can refresh each of them in
     * place.
     */
    private ArrayList<SecurityControlBarItem> controlBarItems = new ArrayList<>();
    /**
     * Holds the views playing for the selected zone; closeCameras stops only what is in this list,
     * so every view added to cameraList must be added here too.
     */
    private ArrayList<SecurityCameraView> cameraViews = new ArrayList<>();
    /**
     * Fed touches only while the outside frame is visible (dispatchTouchEvent).
     */
    private SimpleGestureFilter gestureFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Immersive sticky mode hides the status and navigation bars; a swipe from the edge shows
        // them briefly, and they hide again on their own.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // A null preferences object also counts as awake, so the screen is kept on unless
        // "stayAwake" is stored as false.
        boolean isAwake = ApplicationService.preferences == null || ApplicationService.preferences.getBoolean("stayAwake", true);
        if (isAwake) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // A warning opens this screen, also over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // The layout must be set before init, and init must run before setAction, because the
        // listeners are attached to the fields that init assigns.
        setContentView(R.layout.security_screen);
        init();
        setAction();
        // The zone views are scaled to the frame, so the pages are made once it is measured.
        insideFrame.post(this::loadWarningFragments);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume installs a new handler, so whatever was installed before, messages sent
        // through ApplicationService.appHandler are handled here from then on.
        ApplicationService.appHandler = new SecurityHandler();
        // A photo that was queued while the screen was paused shows on return.
        showPhoto();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the players of the zone cameras still open when the screen goes away.
        closeCameras();
    }

    /**
     * Outside views change with a left or right swipe.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (outsideFrame.getVisibility() == View.VISIBLE) {
            // The filter's result is ignored, so the same event still reaches the views below
            // through super.
            gestureFilter.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void init() {
        mainLayout = findViewById(R.id.mainLayout);
        insideFrame = findViewById(R.id.insideFrame);
        outsideFrame = findViewById(R.id.outsideFrame);
        securityAdvanceFrame = findViewById(R.id.securityAdvanceFrame);
        descriptionFrame = findViewById(R.id.descriptionFrame);
        settingBackground = findViewById(R.id.settingBackground);
        photoLayout = findViewById(R.id.photoLayout);
        securityPhoto = findViewById(R.id.securityPhoto);
        photoTime = findViewById(R.id.photoTime);
        cameraLayout = findViewById(R.id.cameraLayout);
        cameraList = findViewById(R.id.cameraList);
        barLayout = findViewById(R.id.barLayout);
        insideButton = findViewById(R.id.insideButton);
        outsideButton = findViewById(R.id.outsideButton);
        zoneName = findViewById(R.id.zoneName);
        homeIcon = findViewById(R.id.homeIcon);
        advanceButton = findViewById(R.id.advanceButton);
        notifyButton = findViewById(R.id.notifyButton);
        warningButton = findViewById(R.id.warningButton);
        sirenButton = findViewById(R.id.sirenButton);

        RelativeLayout statusBar = findViewById(R.id.statusBar);
        statusBarView = new StatusBarView(getApplicationContext());
        statusBar.addView(statusBarView.getView());
        // show must follow addView so the status bar view is on screen when it starts.
        statusBarView.show();

        insideButton.setText(ApplicationService.languageManager.getValue("security_inside"));
        outsideButton.setText(ApplicationService.languageManager.getValue("security_outside"));
        insideButton.setTypeface(FontManager.textRegularFont);
        outsideButton.setTypeface(FontManager.textRegularFont);
        zoneName.setTypeface(FontManager.textMediumFont);
        warningButton.setText(ApplicationService.languageManager.getValue("security_turn_off_warning"));
        sirenButton.setText(ApplicationService.languageManager.getValue("turn_off_siren"));
        // Called once here; after that, message 45 keeps the buttons in step with the warning
        // level.
        updateWarningButtons();
        insideButton.setVisibility(ApplicationService.securityService.isInside() ? View.VISIBLE : View.GONE);
        outsideButton.setVisibility(ApplicationService.securityService.isOutside() ? View.VISIBLE : View.GONE);

        // One on/off bar, and a second one for the outside security when the home has outside views.
        controlBarItems.add(SecurityControlBarItem.newInstance(SecurityControlBarItem.SECURITY_ENABLE, this));
        if (ApplicationService.securityService.isOutside()) {
            controlBarItems.add(SecurityControlBarItem.newInstance(SecurityControlBarItem.SECURITY_OUTSIDE, this));
        }
        VerticalViewPager controlViewPager = findViewById(R.id.controlViewPager);
        controlViewPager.setAdapter(new SecurityControlBarAdapter(getSupportFragmentManager(), controlBarItems));

        // Swiping left goes to the next outside view and swiping right to the previous one.
        // Because the pages are added in a posted call, a swipe made before that call runs finds
        // outsideFragment null and is dropped.
        gestureFilter = new SimpleGestureFilter(this, direction -> {
            if (outsideFragment == null) {
                return;
            }
            if (direction == SimpleGestureFilter.SWIPE_LEFT) {
                outsideFragment.nextFragment();
            } else if (direction == SimpleGestureFilter.SWIPE_RIGHT) {
                outsideFragment.previousFragment();
            }
        });
    }

    private void setAction() {
        homeIcon.setOnClickListener(v -> {
            // Vibrates as tap feedback before leaving the screen.
            ApplicationService.vibrateSoundService.vibrate();
            finish();
        });
        insideButton.setOnClickListener(v -> showWarning(true));
        outsideButton.setOnClickListener(v -> showWarning(false));
        advanceButton.setOnClickListener(v -> openPane(AdvanceFragment.newInstance()));
        notifyButton.setOnClickListener(v -> {
            // A second tap on the bell closes the notification pane. With no security
            // notifications stored, a message dialog shows instead of an empty pane.
            if (getPane() instanceof SecurityNotifyFragment) {
                closePane();
            } else if (!ApplicationService.notifyService.isData(NotifyService.TYPE_SECURITY)) {
                confirm(Constant.NO_WARNING_LOG);
            } else {
                openPane(SecurityNotifyFragment.newInstance());
            }
        });
        // These buttons only ask for confirmation: each starts ConfirmDialog with its message
        // code.
        warningButton.setOnClickListener(v -> confirm(Constant.CONFIRM_TURN_OFF_WARNING));
        sirenButton.setOnClickListener(v -> confirm(Constant.CONFIRM_TURN_OFF_SIREN));
        // A tap on the photo hides it; the bitmap stays set until the next photo replaces it.
        photoLayout.setOnClickListener(v -> photoLayout.setVisibility(View.GONE));
        findViewById(R.id.cameraClose).setOnClickListener(v -> closeCameras());
    }

    private void confirm(int message) {
        Intent intent = new Intent(this, ConfirmDialog.class);
        // The message code travels to the dialog as the "MESSAGE_POPUP" extra.
        intent.putExtra("MESSAGE_POPUP", message);
        startActivity(intent);
    }

    /**
     * The turn-off buttons show while a warning is on.
     */
    private void updateWarningButtons() {
        // Any nonzero warning level shows both buttons; level 0 hides both.
        int visibility = ApplicationService.securityManager.getWarningLevel() != 0 ? View.VISIBLE : View.GONE;
        warningButton.setVisibility(visibility);
        sirenButton.setVisibility(visibility);
    }

    private void loadWarningFragments() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Each page is added only when the home has that kind of view, so either fragment field
        // may stay null.
        if (ApplicationService.securityService.isInside()) {
            insideFragment = SecurityWarningInsideFragment.newInstance(insideFrame.getWidth(), insideFrame.getHeight());
            transaction.replace(R.id.insideFrame, insideFragment);
        }
        if (ApplicationService.securityService.isOutside()) {
            // The outside frame is gone until shown; it takes the inside frame's place and size.
            outsideFragment = SecurityWarningOutsideFragment.newInstance(insideFrame.getWidth(), insideFrame.getHeight());
            transaction.replace(R.id.outsideFrame, outsideFragment);
        }
        // A home with only outside views leaves insideFragment null, so showWarning(false) opens
        // the outside frame. A home with both kinds opens the inside frame first.
        transaction.commit();
        showWarning(insideFragment != null);
    }

    private void showWarning(boolean inside) {
        // Exactly one of the two frames is visible, and the selected button marks which one.
        insideFrame.setVisibility(inside ? View.VISIBLE : View.GONE);
        outsideFrame.setVisibility(inside ? View.GONE : View.VISIBLE);
        insideButton.setSelected(inside);
        outsideButton.setSelected(!inside);
    }

    private Fragment getPane() {
        // The pane is whatever fragment sits in securityAdvanceFrame; null means no pane is open.
        return getSupportFragmentManager().findFragmentById(R.id.securityAdvanceFrame);
    }

    private void openPane(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The exit animation plays on the pane being replaced when a new one opens over it.
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right);
        transaction.replace(R.id.securityAdvanceFrame, fragment);
        transaction.commit();
        // commit only schedules the transaction, so the frame is shown at once and the fragment
        // appears when the transaction runs.
        securityAdvanceFrame.setVisibility(View.VISIBLE);
    }

    private void closePane() {
        Fragment pane = getPane();
        if (pane != null) {
            // The pane is removed rather than hidden, so the next openPane starts from a new
            // fragment instance.
            getSupportFragmentManager().beginTransaction().remove(pane).commit();
        }
        // The frame plays the exit animation itself, because the removed fragment has none.
        securityAdvanceFrame.startAnimation(AnimationUtils.loadAnimation(this, R.anim.exit_to_right));
        securityAdvanceFrame.setVisibility(View.GONE);
    }

    private void updateWarning() {
        // Either page may be missing, depending on which kinds of view the home has.
        if (insideFragment != null) {
            insideFragment.updateWarning();
        }
        if (outsideFragment != null) {
            outsideFragment.updateWarning();
        }
    }

    /**
     * Shows the zone's name and plays its cameras side by side; a zone without camera
     * and without a floor to open says so.
     */
    private void selectZone(ZoneGroup zoneGroup, int zoneId) {
        Zone zone = zoneGroup.getZoneByID(zoneId);
        if (zone == null) {
            // An unknown zone id changes nothing, and the cameras of the previous zone keep
            // playing.
            return;
        }
        // For a floor "1F" and a zone "Hall", the text reads "1F - Hall".
        zoneName.setText(zoneGroup.getFloor() + " - " + zone.getName());
        // The previous zone's cameras are stopped and their views removed before the new ones are
        // added.
        closeCameras();
        ArrayList<CameraSource> cameras = zone.getCameraSources();
        for (int i = 0; i < cameras.size(); i++) {
            SecurityCameraView cameraView;
            // RTSP and MJPEG sources get their own views; any other type falls back to the JPEG
            // view.
            switch (cameras.get(i).getType()) {
                case CameraManager.RTSP:
                    cameraView = new SecurityCameraRTSPView(getApplicationContext(), cameras.get(i), i);
                    break;
                case CameraManager.MJPEG:
                    cameraView = new SecurityCameraMJPEGView(getApplicationContext(), cameras.get(i), i);
                    break;
                default:
                    cameraView = new SecurityCameraJPEGView(getApplicationContext(), cameras.get(i), i);
                    break;
            }
            // Width 0 with weight 1 gives every camera an equal share of the row; with three
            // cameras, each takes a third.
            cameraList.addView(cameraView.getView(), new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1));
            cameraView.playCamera();
            cameraViews.add(cameraView);
        }
        // A zone without cameras hides the strip that closeCameras has just emptied.
        cameraLayout.setVisibility(cameraViews.isEmpty() ? View.GONE : View.VISIBLE);
        // A zone that opens a floor (its detail, 67) needs no camera.
        if (cameraViews.isEmpty() && zone.getDetail() == -1) {
            ApplicationService.zoneNameString = zone.getName();
            confirm(Constant.NO_CAMERA_SECURITY);
        }
    }

    private void closeCameras() {
        // With no cameras open, this only clears the empty row and hides the strip.
        for (SecurityCameraView cameraView : cameraViews) {
            cameraView.stopCamera();
        }
        cameraViews.clear();
        cameraList.removeAllViews();
        cameraLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the newest photo the server sent (SecurityPhotoThread), if any arrived.
     */
    private void showPhoto() {
        ImageItem imageItem = null;
        // Drains the whole queue and keeps only the last item polled. With three photos queued,
        // the third is shown and the other two are dropped.
        while (ApplicationService.arrayImages != null && !ApplicationService.arrayImages.isEmpty()) {
            imageItem = ApplicationService.arrayImages.poll();
        }
        if (imageItem == null) {
            return;
        }
        // The whole byte array is decoded as one image.
        securityPhoto.setImageBitmap(BitmapFactory.decodeByteArray(imageItem.getImage(), 0, imageItem.getImage().length));
        photoTime.setText(imageItem.getFullTime());
        photoLayout.setVisibility(View.VISIBLE);
    }

    private void setBarsVisible(boolean visible) {
        // The animation starts before the visibility changes, so the bars slide in or out instead
        // of jumping.
        barLayout.startAnimation(AnimationUtils.loadAnimation(this, visible ? R.anim.show_bottom_up : R.anim.hide_bottom_down));
        barLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A blurred copy of the screen behind the settings.
     */
    private Bitmap takeScreenshot() {
        // The drawing cache is turned on only for this capture. createBitmap copies it, so the
        // copy outlives the cache once the cache is turned off again.
        mainLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(mainLayout.getDrawingCache());
        mainLayout.setDrawingCacheEnabled(false);
        // The blurred bitmap from Blur.blur is what case 47 sets as the settings background.
        return Blur.blur(bitmap, 20, getApplicationContext());
    }

    /**
     * Created in onResume on the main thread, so its messages run on that thread and may touch
     * views.
     */
    private class SecurityHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // the guide's done button: hide it, then (2) drop it
                case 1:
                    descriptionFrame.startAnimation(AnimationUtils.loadAnimation(SecurityActivity.this, R.anim.fadeout));
                    descriptionFrame.setVisibility(View.GONE);
                    break;
                // Removing the guide is a separate message from hiding it, so the fade-out of case
                // 1 can play first. If the guide is already gone, nothing happens.
                case 2: {
                    Fragment description = getSupportFragmentManager().findFragmentById(R.id.descriptionFrame);
                    if (description != null) {
                        getSupportFragmentManager().beginTransaction().remove(description).commit();
                    }
                    break;
                }
                // done in the advance settings or the device control
                case 9:
                    closePane();
                    break;
                // a security photo arrived
                case 19:
                    showPhoto();
                    break;
                // notifications changed
                case 39:
                case 44:
                    // Only an open notification pane is refreshed; otherwise the message is
                    // ignored.
                    if (getPane() instanceof SecurityNotifyFragment) {
                        ((SecurityNotifyFragment) getPane()).updateUI();
                    }
                    break;
                // security switched on or off
                case 41:
                    // Every bar re-reads the security state, including the outside bar when it
                    // exists.
                    for (SecurityControlBarItem item : controlBarItems) {
                        item.updateEnableSecurity();
                    }
                    break;
                // warning level or zones changed
                case 45:
                    // Both the warning pages and the turn-off buttons follow the new level.
                    updateWarning();
                    updateWarningButtons();
                    break;
                // a zone tapped: obj its group, arg1 its id; the bars come back with it
                case 46:
                    selectZone((ZoneGroup) msg.obj, msg.arg1);
                    // Bars that were hidden by a zoom (79) come back when a zone is chosen, so the
                    // camera strip and its controls are reachable again.
                    if (barLayout.getVisibility() != View.VISIBLE) {
                        setBarsVisible(true);
                    }
                    break;
                // the security settings open over a blurred copy of the screen, and close (48)
                case 47:
                    // The screenshot is taken before the background is shown.
                    settingBackground.setBackground(new BitmapDrawable(getResources(), takeScreenshot()));
                    settingBackground.setVisibility(View.VISIBLE);
                    break;
                case 48:
                    settingBackground.setVisibility(View.GONE);
                    break;
                // a device tapped: obj its DeviceItem
                case 66:
                    // Replaces any pane that is already open with the control of the tapped
                    // device.
                    openPane(DeviceControlFragment.newInstance((DeviceItem) msg.obj));
                    break;
                // a zone with a detail: arg1 the floor to show
                case 67:
                    // Without inside views, the request is ignored. Otherwise the inside frame is
                    // shown first, so the floor opens where it can be seen.
                    if (insideFragment != null) {
                        showWarning(true);
                        insideFragment.showFloor(msg.arg1);
                    }
                    break;
                // device states changed
                case 71:
                    // Only warning pages whose view exists are refreshed; a page that has no view
                    // yet is skipped.
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof SecurityWarningFragment && fragment.getView() != null) {
                            ((SecurityWarningFragment) fragment).updateDeviceState();
                        }
                    }
                    // An open device control pane gets the same code 71 through its own handler.
                    if (ApplicationService.deviceControllHandler != null && getPane() instanceof DeviceControlFragment) {
                        ApplicationService.deviceControllHandler.sendEmptyMessage(71);
                    }
                    break;
                // zooming started (obj the zoom): the bars give way; a tap (490) toggles them
                case 79:
                    // Zooming only hides the bars and never shows them; a tap (490) or a zone
                    // choice (46) brings them back.
                    if (barLayout.getVisibility() == View.VISIBLE) {
                        setBarsVisible(false);
                    }
                    break;
                case 490:
                    // Flips the bars: hidden ones slide up, shown ones slide down.
                    setBarsVisible(barLayout.getVisibility() != View.VISIBLE);
                    break;
                case 307:
                    startActivity(new Intent(SecurityActivity.this, AcsCameraActivity.class));
                    break;
                // the guide
                case 400:
                    descriptionFrame.setVisibility(View.VISIBLE);
                    // The guide replaces any fragment already in its frame, fading in; its removal
                    // comes later through messages 1 and 2.
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.fadein, R.anim.fadeout)
                            .replace(R.id.descriptionFrame, DescriptionFragment.newInstance()).commit();
                    break;
                case 1001:
                    // Redraws the connection indicator of the status bar added in init.
                    statusBarView.updateConnectState();
                    break;
            }
        }
    }
}
