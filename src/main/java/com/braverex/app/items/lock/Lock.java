/*
 * Shows and hides the lock settings panels of one activity, all driven by a single Handler stored
 * in ApplicationService.lockHandler, where each message code creates, shows or hides one overlay
 * added on top of the activity's content. The constructor installs that handler first, then
 * measures the display, adds the hidden camera button and builds the two centred layout params
 * that later show messages rely on. Two codes start background threads that poll the lock's
 * visitor PIN register once a second and report back through messages. LockView and the polling
 * threads post into this handler and into ApplicationService.deleteHandler, which LockView
 * installs. Each panel is kept in a field when shown so that a later hide message can reach it.
 */
package com.braverex.app.items.lock;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.braverex.app.items.StateMonitor;
import com.braverex.dialog.ConfirmDialog;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.smarthome.main.R;

public class Lock {
    /**
     * Message codes for lockHandler; several are also reused as codes for deleteHandler and
     * enableHandler.
     */
    public static final int SHOW_LOCK_VIEW = 1;
    public static final int SHOW_TEMPORARY_PASSWORD = 2;
    public static final int SHOW_CHANGE_PASSWORD = 3;
    /**
     * Sent to deleteHandler, not to this handler, to make LockView rebuild itself from the current
     * visitor PIN.
     */
    public static final int GONE_CHANGE_PASSWORD_PIN = 4;
    public static final int MASTER = 5;
    public static final int GONE_MASTER = 6;
    public static final int GONE_LOCK_VIEW = 7;

    public static final int WAIT_SCREEN = 8;
    public static final int GONE_WAIT_SCREEN = 9;
    public static final int TIME_OUT_WAIT_SCREEN = 10;
    public static final int TIME_OUT_DELETE_SCREEN = 11;
    public static final int GONE_MASTER_NEW = 12;
    /**
     * Register polled by both timeout threads; LockView declares the same number for its own
     * reads, so the two must stay equal.
     */
    private static final int VISITOR_PIN_REGISTER = 314;
    public static final int SHOW_ENTER_PASSWORD_NEW = 13;
    public static final int SHOW_TEMPORARY_PASSWORD_NEW = 14;
    /**
     * Stay zero until addViewTo3DScreen reads the display metrics in the constructor.
     */
    private int mainScreenWidth = 0;
    private int mainScreenHeight = 0;

    /**
     * Side length in pixels of the square camera button, also used to push its left margin right
     * of the screen centre.
     */
    private int cameraButtonWidth = 100;
    private int cameraButtonLeft = 0;
    private AppCompatActivity appCompatActivity;
    private LockView lockView;
    private LockButtonView lockButtonView;
    /**
     * zoomInLayout places the change-password and master panels, zoomInLayout1 the lock view and
     * the wait screen.
     */
    private LinearLayout.LayoutParams zoomInLayout;
    private LinearLayout.LayoutParams zoomInLayout1;
    private Master master;
    private WaitScreen waitScreen;
    private EnterChangePasswordPin enterChangePasswordPin;
    /**
     * Holds only the monitor of the latest timeout; each running thread keeps its own reference.
     */
    private StateMonitor pinLockStateMoniter;

    public Lock(AppCompatActivity activity) {
        this.appCompatActivity = activity;
        // The no-argument Handler binds to the Looper of the thread that builds Lock, so every
        // case below runs on that thread.
        ApplicationService.lockHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case SHOW_LOCK_VIEW:
                        // SHOW_LOCK_VIEW, MASTER, SHOW_CHANGE_PASSWORD and both TIME_OUT codes
                        // must carry a DeviceItem in msg.obj, or the cast fails.
                        DeviceItem devicePIN = (DeviceItem) msg.obj;
                        lockView = new LockView(activity, devicePIN);
                        // getView must run before showView because it inflates the card that
                        // showView animates, and it also installs deleteHandler.
                        activity.addContentView(lockView.getView(), zoomInLayout1);
                        lockView.showView(View.VISIBLE, animationVisible());
                        ApplicationService.enableHandler.sendEmptyMessage(SHOW_LOCK_VIEW);
                        break;
                    case TIME_OUT_WAIT_SCREEN:
                        DeviceItem deviceItem = (DeviceItem) msg.obj;
                        // These two queue behind the current message, so they run after the poller
                        // starts; both dereference enterChangePasswordPin and lockView, so
                        // SHOW_CHANGE_PASSWORD and SHOW_LOCK_VIEW must have been handled first.
                        ApplicationService.lockHandler.sendEmptyMessage(SHOW_ENTER_PASSWORD_NEW);
                        ApplicationService.lockHandler.sendEmptyMessage(SHOW_TEMPORARY_PASSWORD_NEW);
                        // Each polling thread reads its own local copy of the monitor, so a later
                        // TIME_OUT_ message does not replace it under a thread still running.
                        pinLockStateMoniter = new StateMonitor(deviceItem.getDevice(), VISITOR_PIN_REGISTER);
                        final StateMonitor waitMonitor = pinLockStateMoniter;
                        // Polls at most 20 times, one second apart, so it waits roughly 20 seconds
                        // before giving up.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < 20; i++) {
                                    if (waitMonitor.updated()) {
                                        // The register value is compared only on passes where
                                        // updated() reports a change; a match ends the loop at
                                        // once.
                                        if (ApplicationService.changeLockPin.equals(ApplicationService.initVisitorPIN(waitMonitor.getValue()))) {
                                            ApplicationService.lockHandler.sendEmptyMessage(GONE_WAIT_SCREEN);
                                            ApplicationService.deleteHandler.sendEmptyMessage(GONE_CHANGE_PASSWORD_PIN);
                                            break;
                                        }
                                    }

                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();

                                    }
                                }
                                // Re-checks the last read value: after an early match this is
                                // false and nothing happens, otherwise the wait screen is hidden
                                // and ConfirmDialog opens with code 997.
                                if (!ApplicationService.changeLockPin.equals(ApplicationService.initVisitorPIN(waitMonitor.getValue()))) {
                                    ApplicationService.lockHandler.sendEmptyMessage(GONE_WAIT_SCREEN);
                                    Intent intent = new Intent(activity, ConfirmDialog.class);
                                    intent.putExtra("MESSAGE_POPUP", 997);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(intent);
                                }
                            }
                        }).start();

                        break;
                    case SHOW_TEMPORARY_PASSWORD:
                        // Slides the panel down by its own height over 200 ms while hiding it.
                        enterChangePasswordPin.showView(outToToptAnimation(), View.GONE);
                        // Requires lockView to exist; re-enabling only happens while its card is
                        // showing.
                        if (lockView.getMainLayout().getVisibility() == View.VISIBLE) {
                            // Re-enable the list and the change password layout of the lock view
                            ApplicationService.deleteHandler.sendEmptyMessage(2);
                            ApplicationService.deleteHandler.sendEmptyMessage(3);
                        }
                        break;
                    case SHOW_CHANGE_PASSWORD:
                        DeviceItem deviceItem1 = (DeviceItem) msg.obj;
                        enterChangePasswordPin = new EnterChangePasswordPin(activity, deviceItem1);
                        activity.addContentView(enterChangePasswordPin.getView(), zoomInLayout);
                        enterChangePasswordPin.showView(inToBottomAnimation(), View.VISIBLE);
                        break;
                    case SHOW_TEMPORARY_PASSWORD_NEW:
                        // animation() lasts zero milliseconds, so this variant hides the panel at
                        // once.
                        enterChangePasswordPin.showView(animation(), View.GONE);
                        if (lockView.getMainLayout().getVisibility() == View.VISIBLE) {
                            ApplicationService.deleteHandler.sendEmptyMessage(2);
                            ApplicationService.deleteHandler.sendEmptyMessage(3);
                        }
                        break;
                    case GONE_MASTER_NEW:
                        // Guard for hide messages that arrive before any MASTER message has
                        // created the panel.
                        if (master == null)
                            break;
                        master.showView(animation(), View.GONE);
                        break;
                    case MASTER:
                        DeviceItem devicePIN1 = (DeviceItem) msg.obj;
                        master = new Master(activity, devicePIN1);
                        activity.addContentView(master.getView(), zoomInLayout);
                        master.showView(inToBottomAnimation(), View.VISIBLE);

                        break;
                    case GONE_MASTER:
                        if (master == null)
                            break;
                        master.showView(outToToptAnimation(), View.GONE);
                        break;
                    case GONE_LOCK_VIEW:
                        if (lockView == null)
                            break;
                        // Fades the card out, using the fadeout resource.
                        lockView.showView(View.GONE, animationGONE());
                        break;
                    case WAIT_SCREEN:
                        // A new wait screen is built each time; GONE_WAIT_SCREEN hides only the
                        // one stored last.
                        waitScreen = new WaitScreen(activity);
                        activity.addContentView(waitScreen.getView(), zoomInLayout1);
                        waitScreen.showView(View.VISIBLE);
                        break;
                    case GONE_WAIT_SCREEN:
                        if (waitScreen == null) {
                            break;
                        }
                        waitScreen.showView(View.GONE);
                        break;
                    // Sent by LockView after it writes the clear register, so this polls until the
                    // visitor register confirms the clear.
                    case TIME_OUT_DELETE_SCREEN:
                        DeviceItem deviceItem2 = (DeviceItem) msg.obj;
                        pinLockStateMoniter = new StateMonitor(deviceItem2.getDevice(), VISITOR_PIN_REGISTER);
                        final StateMonitor deleteMonitor = pinLockStateMoniter;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < 20; i++) {
                                    if (deleteMonitor.updated()) {
                                        // Success here means the refreshed value has gone above
                                        // 9999, the same test LockView uses to choose its layout.
                                        if (deleteMonitor.getValue() > 9999) {
                                            ApplicationService.lockHandler.sendEmptyMessage(GONE_WAIT_SCREEN);
                                            ApplicationService.deleteHandler.sendEmptyMessage(GONE_CHANGE_PASSWORD_PIN);
                                            break;
                                        }
                                    }

                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Example: if the value is still 1234 after the 20 passes, the
                                // wait screen is hidden and ConfirmDialog opens with code 999; at
                                // 10000 or more nothing is shown.
                                if (deleteMonitor.getValue() < 10000) {
                                    ApplicationService.lockHandler.sendEmptyMessage(GONE_WAIT_SCREEN);
                                    Intent intent = new Intent(activity, ConfirmDialog.class);
                                    intent.putExtra("MESSAGE_POPUP", 999);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(intent);
                                }
                            }
                        }).start();
                        break;
                }
            }
        };

        // Must run before the size maths below, since it fills mainScreenWidth and
        // mainScreenHeight, which would otherwise still be zero.
        addViewTo3DScreen();
        // Example for a 1920x1080 display: width 1440, height 900, left 240, top 90; the second
        // set gives width 1200, height 675, left 360, top 540-337=203.
        int widthLockView = (mainScreenWidth * 6 / 8);
        int heightLockView = widthLockView * 10 / 16;

        int widthLockView1 = (mainScreenWidth * 5 / 8);
        int heightLockView1 = widthLockView1 * 9 / 16;

        final int leftLockView = (mainScreenWidth / 2 - widthLockView / 2);
        final int topLockView = (mainScreenHeight / 2 - (heightLockView) / 2);

        final int leftLockView1 = (mainScreenWidth / 2 - widthLockView1 / 2);
        final int topLockView1 = (mainScreenHeight / 2 - (heightLockView1) / 2);

        Log.e("TAG", "top: " + topLockView + " left: " + leftLockView + " width: " + widthLockView + " height: " + heightLockView);

        // The height adds the top margin plus 30 px, so with the example above it is
        // 900+90+30=1020.
        zoomInLayout = new LinearLayout.LayoutParams(widthLockView, heightLockView + topLockView + 30);
        zoomInLayout.setMargins(leftLockView, topLockView, 0, 0);

        zoomInLayout1 = new LinearLayout.LayoutParams(widthLockView1, heightLockView1);
        zoomInLayout1.setMargins(leftLockView1, topLockView1, 0, 0);
    }

    private void addViewTo3DScreen() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        appCompatActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        mainScreenWidth = displayMetrics.widthPixels;
        mainScreenHeight = displayMetrics.heightPixels;
        // Example: on a 1920-wide display the button sits at 960+200=1160 px from the left.
        cameraButtonLeft = (mainScreenWidth / 2 + cameraButtonWidth * 2);

        // lockHandler is already assigned at this point, because the constructor installs it
        // before calling this method.
        lockButtonView = new LockButtonView(appCompatActivity, ApplicationService.lockHandler);
        View view = lockButtonView.getView();
        LinearLayout.LayoutParams buttonView = new LinearLayout.LayoutParams(cameraButtonWidth, cameraButtonWidth);
        buttonView.setMargins(cameraButtonLeft, 0, 0, 0);
        appCompatActivity.addContentView(view, buttonView);
    }

    private Animation inToBottomAnimation() {
        Animation animate;
        // Starts one own-height below its final place and slides up into it over 200 ms.
        animate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animate.setDuration(200);
        animate.setInterpolator(new AccelerateInterpolator());
        return animate;
    }

    private Animation outToToptAnimation() {
        Animation animate;
        animate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        animate.setDuration(200);
        animate.setInterpolator(new AccelerateInterpolator());
        return animate;
    }

    private Animation animation() {
        Animation animation;
        // The start and end offsets are equal and the duration is zero, so the view does not move;
        // it serves only to hide a panel instantly.
        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(0);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    private Animation animationGONE() {
        return AnimationUtils.loadAnimation(appCompatActivity, R.anim.fadeout);
    }

    private Animation animationVisible() {
        return AnimationUtils.loadAnimation(appCompatActivity, R.anim.fadein);
    }
}
