/*
 * Shows the door-station screen: a 16:9 video area, a bell indicator, and buttons that call
 * acsManager.lockBell and openDoor or return home. The video view is chosen from
 * ApplicationService.acsData's type. Types 1 to 3 build an AcsView that plays on resume and stops
 * on pause, while type 4 hands off to another app and closes. init installs ACSHandler as the
 * shared app handler, whose messages redraw the bell, open the security or camera screens, and
 * refresh the status bar. The window is set to wake the screen and show over the lock screen.
 */
package com.braverex.acs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braverex.acs.camera.AcsCameraActivity;
import com.braverex.glui.FontManager;
import com.braverex.security.SecurityActivity;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.BaseActivity;
import com.smarthome.main.R;
import com.smarthome.main.StatusBarView;

public class AcsActivity extends BaseActivity {
    private RelativeLayout layoutAcs, layoutBell, playerView;
    private TextView titleACS, bell, openText;
    private RelativeLayout openDoor;
    private ImageView bellAnimation;
    private ImageView homeIcon, background;
    private StatusBarView statusBarView;
    private RelativeLayout statusBar;
    private AcsView acsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // The stayAwake preference defaults to true, so the screen stays on unless that preference
        // was turned off.
        if (ApplicationService.preferences.getBoolean("stayAwake", true) == true) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // These flags let the screen turn on and appear over the keyguard when this activity
        // starts.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.acs_screen);
        // init must run first, because setAction and setParamsView use views that it looks up.
        init();
        setAction();
        setParamsView();
        switch (ApplicationService.acsData.getType()) {
            case 1:
                acsView = new AcsVersion1View(getApplicationContext());
                break;
            case 2:
                acsView = new AcsVersion2View(getApplicationContext());
                break;
            case 3:
                acsView = new AcsRTSPView(getApplicationContext());
                break;
            case 4:
                // Type 4 launches another installed package. getLaunchIntentForPackage gives null
                // when that package is missing, and then the store page opens, first through the
                // market scheme and, if no app handles that, through a web URL.
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.commax.ruvie");

                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.commax.ruvie")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.commax.ruvie")));
                    }
                }
                // Finishing and returning skips the player setup below, so acsView stays null.
                finish();
                return;

        }
        // Any views already in the player area are removed before the chosen view is added.
        playerView.removeAllViews();
        playerView.addView(acsView.getView());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stream is started each time the screen comes to the foreground.
        if (acsView != null) acsView.playCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause stops the stream that the matching resume started. The null check covers type
        // 4, which never builds a view.
        if (acsView != null) acsView.stopCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the RTSP view gets a release call here. The other view types are only stopped on
        // pause.
        if (acsView instanceof AcsRTSPView) ((AcsRTSPView) acsView).releaseCamera();
    }

    private void init() {
        layoutAcs = (RelativeLayout) findViewById(R.id.layoutAcs);
        statusBar = (RelativeLayout) findViewById(R.id.statusBar);
        statusBarView = new StatusBarView(getApplicationContext());
        statusBarView.show();
        statusBar.addView(statusBarView.getView());

        background = (ImageView) findViewById(R.id.background);
        homeIcon = (ImageView) findViewById(R.id.homeIcon);

        titleACS = (TextView) findViewById(R.id.titleACS);
        bell = (TextView) findViewById(R.id.bell);
        openText = (TextView) findViewById(R.id.open);
        openDoor = (RelativeLayout) findViewById(R.id.openDoor);

        Typeface typeface = FontManager.textRegularFont;
        titleACS.setTypeface(typeface);
        bell.setTypeface(typeface);
        openText.setTypeface(typeface);
        titleACS.setText(ApplicationService.languageManager
                .getValue("acs_title"));
        bell.setText(ApplicationService.languageManager
                .getValue("acs_bell"));
        openText.setText(ApplicationService.languageManager
                .getValue("acs_open_door"));

        bellAnimation = (ImageView) findViewById(R.id.bellAnimation);
        // updateACS needs bellAnimation, so it runs right after that lookup and shows the ringing
        // state as the screen opens.
        updateACS();

        layoutBell = (RelativeLayout) findViewById(R.id.bellLayout);
        playerView = (RelativeLayout) findViewById(R.id.playerView);
        // Installed during onCreate, so messages reach ACSHandler until another screen sets its
        // own handler.
        ApplicationService.appHandler = new ACSHandler();
    }

    private void setParamsView() {
        // The player is 70 percent of the screen height at 16:9. On an 800 pixel screen, h is 560
        // and w is 16*560/9, which integer division makes 995.
        int h = (int) (ApplicationService.screenHeight * 0.7);
        int w = 16 * h / 9;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutAcs.getLayoutParams();
        layoutParams.width = w;
        // layoutAcs gets only the width and keeps the height from its layout.
        layoutAcs.setLayoutParams(layoutParams);


        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
        params.width = w;
        params.height = h;
        playerView.setLayoutParams(params);
        // background gets the same params object, so it is sized and placed like the player.
        background.setLayoutParams(params);
    }

    private void setAction() {
        homeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationService.vibrateSoundService.vibrate();
                finish();
            }
        });
        layoutBell.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ApplicationService.vibrateSoundService.vibrate();
                ApplicationService.acsManager.lockBell();
            }
        });

        openDoor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ApplicationService.vibrateSoundService.vibrate();
                ApplicationService.acsManager.openDoor();
            }
        });
    }

    private void updateACS() {
        // A ringing value of 0 shows the still bell. Any other value swaps in the animated
        // drawable, plays the door bell sound and starts the animation, and the cast requires
        // bell_animation to be an AnimationDrawable.
        if (ApplicationService.acsManager.isRinging.getValue() == 0) {
            bellAnimation.setImageDrawable(getResources().getDrawable(
                    R.drawable.bell_3));
        } else {
            bellAnimation.setImageDrawable(getResources().getDrawable(R.drawable.bell_animation));
            ApplicationService.vibrateSoundService.doorBell();
            AnimationDrawable bellAnim = (AnimationDrawable) bellAnimation.getDrawable();
            bellAnim.start();
        }
    }

    /**
     * Code 37 reruns updateACS, 45 opens SecurityActivity when the warning level is non-zero, 1001
     * refreshes the status bar, and 307 opens AcsCameraActivity. All other codes are ignored.
     */
    private class ACSHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 37:
                    updateACS();
                    break;
                case 45:
                    // Check security alarm is on and show the alarm screen
                    if (ApplicationService.securityManager.getWarningLevel() != 0) {
                        Intent intent = new Intent(AcsActivity.this, SecurityActivity.class);
                        startActivity(intent);
                    }
                    break;
                case 1001:
                    statusBarView.updateConnectState();
                    break;
                case 307:
                    Intent intent = new Intent(AcsActivity.this, AcsCameraActivity.class);
                    startActivity(intent);
                default:
                    break;
            }
        }
    }
}
