/*
 * Hosts the full-screen schedule screen, with a room fragment in one container and a device or
 * schedule-list fragment in another that is swapped as the user navigates. In onResume it installs
 * its ScheduleHandle as the shared ApplicationService.appHandler, so other components can post
 * integer-coded messages that it turns into fragment replacements, activity launches, blur toggles
 * or list refreshes. Date and time picks go to SetDateTimeDialog through startActivityForResult.
 * Accepted results are forwarded to ApplicationService.addScheduleHandler as code 1004 for a start
 * time or 1002 for either end time. onCreate also measures three item layouts once and publishes
 * their heights in static fields.
 */
package com.braverex.schedule;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.acs.camera.AcsCameraActivity;
import com.braverex.schedule.add_schedule.ScheduleAirFragment;
import com.braverex.schedule.add_schedule.ScheduleDetailFragment;
import com.braverex.security.SecurityActivity;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.braverex.sync.interfaces.data.RoomItem;
import com.braverex.util.SetDateTimeDialog;
import com.smarthome.main.BaseActivity;
import com.smarthome.main.Blur;
import com.smarthome.main.R;
import com.smarthome.main.StatusBarView;

import java.util.Calendar;

public class ScheduleActivity extends BaseActivity {
    /**
     * Placeholders in order: begin, end, enable as an integer, recurrent, areaid, sensor as an
     * integer, then the element body.
     */
    public static final String SCHEDULE_INFO = "<item begin=\"%s\" end=\"%s\" enable=\"%d\" recurrent=\"%s\" areaid=\"%s\" sensor=\"%d\">%s</item>";
    /**
     * Same attributes and order as SCHEDULE_INFO, but with an empty element body, so it takes one
     * argument fewer.
     */
    public static final String SCHEDULE_ENABLE = "<item begin=\"%s\" end=\"%s\" enable=\"%d\" recurrent=\"%s\" areaid=\"%s\" sensor=\"%d\"></item>";
    public static final String REGISTER_VALUE = "<value register=\"%d\" value=\"%d\" power=\"%d\"/>";
    /**
     * The year is padded to four digits and the other fields to two, and the seconds are always
     * written as 00.
     */
    public static final String DATE_TIME = "%04d-%02d-%02d %02d:%02d:00";
    /**
     * Hour 7 and minute 5 format as "07:05".
     */
    public static final String TIME = "%02d:%02d";
    /**
     * Each constant serves both as a handler message code and as the request code for the dialog
     * result, so onActivityResult can tell the air and relay end-time picks apart.
     */
    public static final int SET_END_TIME_AIR = 1005;
    public static final int SET_END_TIME_RELAY = 1006;
    /**
     * Set when the blurred background is shown by message 77, and cleared by message 77 again or
     * by 79.
     */
    private boolean isAddScheduleShow = false;
    private RelativeLayout mainLayout;
    private RelativeLayout addScheduleBackground;
    private StatusBarView statusBarView;
    private Intent intent;
    private RelativeLayout statusBar;
    private ScheduleMainFragment scheduleMainFragment;
    private ScheduleListFragment scheduleListFragment;
    private ScheduleRoomFragment scheduleRoomFragment;
    private ImageView homeIcon;

    /**
     * Natural heights of item layouts measured in onCreate; each stays 0 until the first onCreate
     * runs.
     */
    public static int listViewHeight, scheduleItemHeight, gridViewHeight;

    /**
     * Created with the no-argument Handler constructor in onResume, so it binds to the main
     * thread's looper and every case runs on the UI thread.
     */
    private class ScheduleHandle extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            FragmentTransaction transaction;
            switch (msg.what) {
                // refresh the schedule list
                case 27:
                    updateUI();
                    break;

                // connection state changed
                case 1001:
                    statusBarView.updateConnectState();
                    break;

                // room selected: show the schedules of that room
                case 78:
                    // Kept in the field so that message 76 can later return to this same room's
                    // fragment.
                    scheduleMainFragment = ScheduleMainFragment.newInstance((RoomItem) msg.obj);
                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                    transaction.replace(R.id.scheduleDevice, scheduleMainFragment);
                    transaction.commit();
                    homeIcon.setVisibility(View.VISIBLE);
                    break;

                // device selected: show its schedule list
                case 75:
                    DeviceItem deviceItem = (DeviceItem) msg.obj;
                    scheduleListFragment = ScheduleListFragment.newInstance(deviceItem);
                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                    // The device name is used as the fragment tag.
                    transaction.replace(R.id.scheduleDevice, scheduleListFragment, deviceItem.getName());
                    transaction.commit();
                    break;

                // security alert
                case 45:
                    // The security screen opens only when the warning level is nonzero, so an
                    // alert at level 0 does nothing here.
                    if (ApplicationService.securityManager.getWarningLevel() != 0) {
                        Intent intent = new Intent(ScheduleActivity.this, SecurityActivity.class);
                        startActivity(intent);
                    }
                    break;

                // open the camera screen
                case 307:
                    Intent cameraIntent = new Intent(ScheduleActivity.this, AcsCameraActivity.class);
                    startActivity(cameraIntent);
                    break;

                // back to the device overview
                case 76:
                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                    transaction.replace(R.id.scheduleDevice, scheduleMainFragment);
                    transaction.commit();
                    break;

                // toggle the blurred background behind the add schedule view
                case 77:
                    if (isAddScheduleShow) {
                        addScheduleBackground.setVisibility(View.GONE);
                        isAddScheduleShow = false;
                    } else {
                        // The blurred snapshot of mainLayout is taken first and set as the
                        // background before the overlay becomes visible.
                        addScheduleBackground.setBackground(new BitmapDrawable(takeScreenshot()));
                        addScheduleBackground.setVisibility(View.VISIBLE);
                        isAddScheduleShow = true;
                    }
                    break;

                // add schedule cancelled
                case 79:
                    addScheduleBackground.setVisibility(View.GONE);
                    isAddScheduleShow = false;
                    break;

                // pick the start time
                case 1004:
                    // msg.obj must be a Calendar. The hour and the AM/PM value come from
                    // ScheduleDetailFragment's static fields rather than from the calendar, and
                    // the month is Calendar's zero-based month, so January is sent as 0.
                    Calendar calendar = (Calendar) msg.obj;
                    Intent intent = new Intent(ScheduleActivity.this, SetDateTimeDialog.class);
                    intent.putExtra("year", calendar.get(Calendar.YEAR));
                    intent.putExtra("month", calendar.get(Calendar.MONTH));
                    intent.putExtra("day", calendar.get(Calendar.DAY_OF_MONTH));
                    intent.putExtra("hour", ScheduleDetailFragment.hour);
                    intent.putExtra("minute", calendar.get(Calendar.MINUTE));
                    intent.putExtra("am_pm", ScheduleDetailFragment.ampmValue);
                    startActivityForResult(intent, 1004);
                    Log.e("ScheduleActivity", " hour: " + ScheduleDetailFragment.hour);
                    break;

                // The end time for an air conditioner takes its hour from the calendar's 24-hour
                // field and its AM/PM value from ScheduleAirFragment.
                case SET_END_TIME_AIR:
                    calendar = (Calendar) msg.obj;
                    intent = new Intent(ScheduleActivity.this, SetDateTimeDialog.class);
                    intent.putExtra("year", calendar.get(Calendar.YEAR));
                    intent.putExtra("month", calendar.get(Calendar.MONTH));
                    intent.putExtra("day", calendar.get(Calendar.DAY_OF_MONTH));
                    intent.putExtra("hour", calendar.get(Calendar.HOUR_OF_DAY));
                    intent.putExtra("minute", calendar.get(Calendar.MINUTE));
                    intent.putExtra("am_pm", ScheduleAirFragment.ampmValue);
                    startActivityForResult(intent, SET_END_TIME_AIR);
                    break;

                // Same as the air case, but the AM/PM value comes from ScheduleDetailFragment.
                case SET_END_TIME_RELAY:
                    calendar = (Calendar) msg.obj;
                    intent = new Intent(ScheduleActivity.this, SetDateTimeDialog.class);
                    intent.putExtra("year", calendar.get(Calendar.YEAR));
                    intent.putExtra("month", calendar.get(Calendar.MONTH));
                    intent.putExtra("day", calendar.get(Calendar.DAY_OF_MONTH));
                    intent.putExtra("hour", calendar.get(Calendar.HOUR_OF_DAY));
                    intent.putExtra("minute", calendar.get(Calendar.MINUTE));
                    intent.putExtra("am_pm", ScheduleDetailFragment.ampmValue);
                    startActivityForResult(intent, SET_END_TIME_RELAY);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Immersive sticky mode: content is laid out behind the hidden status and navigation bars,
        // and the bars reappear only briefly after a swipe.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Records in shared state that the schedule screen is showing.
        ApplicationService.isScheduleShow = true;

        // Keeps the screen on when the preferences object is null or the "stayAwake" key is
        // missing.
        boolean isAwake = ApplicationService.preferences != null ? ApplicationService.preferences.getBoolean("stayAwake", true) : true;
        if (isAwake) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // These flags let the screen show over the lock screen, dismiss the keyguard and wake the
        // display.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setContentView(R.layout.schedule_screen);

        // Measuring with UNSPECIFIED gives each layout's natural size without a parent, before any
        // real layout pass has run.
        View view = View.inflate(getApplicationContext(), R.layout.schedule_device_item, null);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        gridViewHeight = view.getMeasuredHeight();

        view = View.inflate(getApplicationContext(), R.layout.room_item_schedule, null);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        listViewHeight = view.getMeasuredHeight();
        Log.e("ScheduleActivity", "size: " + listViewHeight);

        view = View.inflate(getApplicationContext(), R.layout.schedule_item, null);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        scheduleItemHeight = view.getMeasuredHeight();

        mainLayout = findViewById(R.id.mainLayout);
        addScheduleBackground = findViewById(R.id.addScheduleBackground);

        statusBar = findViewById(R.id.statusBar);
        // The status bar view is added into the statusBar container and refreshed later by message
        // 1001.
        statusBarView = new StatusBarView(getApplicationContext());
        statusBar.addView(statusBarView.getView());
        statusBarView.show();

        homeIcon = findViewById(R.id.homeIcon);
        homeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationService.vibrateSoundService.vibrate();
                finish();
            }
        });

        // Starts with a main fragment for a null room, which message 78 replaces once a room is
        // chosen.
        scheduleMainFragment = ScheduleMainFragment.newInstance(null);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.scheduleDevice, scheduleMainFragment);
        transaction.commit();

        scheduleRoomFragment = ScheduleRoomFragment.newInstance();
        FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();
        transaction1.replace(R.id.scheduleRoom, scheduleRoomFragment);
        transaction1.commit();

        // A static back-reference to this activity, cleared in onDestroy.
        ScheduleDetailFragment.scheduleActivity = this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only RESULT_OK results are forwarded, with the result Intent as msg.obj. A start-time
        // result keeps code 1004, and both end-time request codes map to 1002, so
        // addScheduleHandler must be set before a dialog returns.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1004) {
            if (resultCode == RESULT_OK) {
                Message message = new Message();
                message.what = 1004;
                message.obj = data;
                ApplicationService.addScheduleHandler.sendMessage(message);
            }
        } else if (requestCode == SET_END_TIME_AIR) {
            if (resultCode == RESULT_OK) {
                Message message = new Message();
                message.what = 1002;
                message.obj = data;
                ApplicationService.addScheduleHandler.sendMessage(message);
            }
        } else if (requestCode == SET_END_TIME_RELAY) {
            if (resultCode == RESULT_OK) {
                Message message = new Message();
                message.what = 1002;
                message.obj = data;
                ApplicationService.addScheduleHandler.sendMessage(message);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh handler is installed on every resume, replacing whatever handler another screen
        // had set, so messages sent to appHandler reach this activity once it is in front again.
        ApplicationService.appHandler = new ScheduleHandle();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The reference is cleared only if it still points here, so a newer instance that
        // registered itself is not wiped.
        if (ScheduleDetailFragment.scheduleActivity == this) {
            ScheduleDetailFragment.scheduleActivity = null;
        }
        super.onDestroy();
    }

    private void updateUI() {
        Log.e("ScheduleActivity", " update ui");
        // The refresh is skipped unless a schedule list fragment exists and is currently visible.
        if (scheduleListFragment != null) {
            if (scheduleListFragment.isVisible()) {
                scheduleListFragment.updateUI();
            }
        }
    }

    private Bitmap takeScreenshot() {
        // The drawing cache is copied with createBitmap before caching is turned off, so the
        // returned bitmap does not depend on the cache.
        mainLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(mainLayout.getDrawingCache());
        mainLayout.setDrawingCacheEnabled(false);
        return Blur.blur(bitmap, 20, getApplicationContext());
    }
}
