/*
 * Builds a top status bar from the menu_bar layout, with a clock, a connection label, a battery
 * percentage and a battery icon, and hands the inflated layout to callers through getView. show()
 * fills the clock and connection label and registers one receiver for the minute-tick and battery
 * broadcasts. hide() animates the bar away and unregisters that receiver, while show() drops any
 * receiver left from an earlier show(), so repeated calls keep a single registration. The receiver
 * redraws the clock each minute and writes the battery fraction into
 * ApplicationService.batteryPercent before redrawing the battery. Connection and clock text come
 * from shared state in ApplicationService and its language manager.
 */
package com.smarthome.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.BatteryManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.braverex.setting.ServerManagerFragment;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.FileManager;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as a holder rather than a drawn view: the visible bar is the separately inflated field
 * view, and this object only supplies context and resources.
 */
public class StatusBarView extends View {
    private View view;
    private TextView clock;
    private TextView connectState;
    private TextView percentBattery;
    private ImageView battery;
    private FrameLayout mainMenuBar;
    private Calendar now;
    private Context context;
    /**
     * Non-null only between show() and hide(); both methods check it to decide whether an
     * unregister is due.
     */
    private BroadcastReceiver broadcastReceiver;
    private ImageView filterImageView;

    public StatusBarView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        // Inflated without a parent; getView returns it so the caller decides where it is
        // attached.
        view = View.inflate(context, R.layout.menu_bar, null);
        mainMenuBar = (FrameLayout) view.findViewById(R.id.mainMenuBar);
        filterImageView = (ImageView) view.findViewById(R.id.filterImageView);
        clock = (TextView) view.findViewById(R.id.clock);
        connectState = (TextView) view.findViewById(R.id.connectState);
        percentBattery = (TextView) view.findViewById(R.id.percentBattery);
        battery = (ImageView) view.findViewById(R.id.battery);

        connectState.setTypeface(FontManager.textLightFont);
        percentBattery.setTypeface(FontManager.textLightFont);
        clock.setTypeface(FontManager.textMediumFont);

        // The schedule colour scheme is chosen from ApplicationService.isScheduleShow only at
        // construction, so changing that flag later does not restyle an existing bar.
        if(ApplicationService.isScheduleShow) {
            mainMenuBar.setBackgroundColor(Color.WHITE);
            clock.setTextColor(Color.BLACK);
            connectState.setTextColor(Color.BLACK);
            percentBattery.setTextColor(Color.BLACK);
            battery.setColorFilter(getResources().getColor(R.color.black));
            filterImageView.setVisibility(GONE);
        }
    }

    public void show() {
        updateUI();
        updateConnectState();
        view.setVisibility(VISIBLE);
        // Unregistering the earlier receiver first means a second show() without a hide() does not
        // leave the old receiver registered.
        if (broadcastReceiver != null) {
            getContext().unregisterReceiver(broadcastReceiver);
        }
        // broad cast receive
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both actions reach the same receiver, so the action string picks the branch.
                // ACTION_TIME_TICK arrives once a minute and is the clock's only refresh while the
                // bar is shown.
                if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                    // update ui
                    updateUI();
                    // notify
                    if (ApplicationService.appHandler != null)
                        ApplicationService.appHandler.sendEmptyMessage(1007);
                } else if (intent.getAction().compareTo(Intent.ACTION_BATTERY_CHANGED) == 0) {
                    // Stores level divided by scale as a fraction from 0 to 1; for example, level
                    // 50 with scale 100 gives 0.5, which updateBatteryStatus turns into text and
                    // an icon.
                    ApplicationService.batteryPercent = ((float) intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)) / intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    updateBatteryStatus();
                }
            }
        };
        getContext().registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        // The battery broadcast is sticky, so this registration delivers the latest battery state
        // at once and fills the icon without waiting for a change. Both registrations use one
        // receiver, and a single unregisterReceiver call removes both.
        getContext().registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public void hide() {
        // animation
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.hide_top_up);
        view.startAnimation(animation);
        view.setVisibility(GONE);
        // Setting the field back to null lets a later show() skip the unregister and stops a
        // second hide() from unregistering twice.
        if (broadcastReceiver != null) {
            getContext().unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    private void updateUI() {
        updateClock();
        updateWifiStrength();
    }

    /**
     * Does nothing until homePreferences exists. Otherwise it picks a demo label, a connected
     * label, or a disconnected label ending in " ...", and sets ServerManagerFragment.isDemoData
     * to true only for the demo case.
     */
    public void updateConnectState() {
        if(ApplicationService.homePreferences != null) {
            if(ApplicationService.serverUDPItems == null) {
                // The server list is read from files on the first call and then cached in
                // ApplicationService for later calls.
                ApplicationService.serverUDPItems = FileManager.getListFileHome();
            }

            // Until the home has been extracted, the bar reports demo data whatever the session
            // state.
            if (!ApplicationService.homePreferences.getBoolean("homeExtracted", false)) {
                connectState.setText(ApplicationService.languageManager.getValue("demo"));
                ServerManagerFragment.isDemoData = true;
            } else {
                if (ApplicationService.syncSession != null && ApplicationService.syncSession.isConnected()) {
                    // The selected folder name is appended only when more than one server is known
                    // and the name is neither "home" nor empty. For example, two servers with
                    // folderSelected "villa" give the connted text followed by " villa".
                    if (ApplicationService.serverUDPItems.size() > 1) {
                        String name = ApplicationService.homePreferences.getString("folderSelected", "");
                        if(name.equals("home") || name.equals("")) {
                            connectState.setText(ApplicationService.languageManager.getValue("connted"));
                        } else
                        connectState.setText(ApplicationService.languageManager.getValue("connted") + " " + name);
                    }
                    else {
                        connectState.setText(ApplicationService.languageManager.getValue("connted"));
                    }
                    ServerManagerFragment.isDemoData = false;
                } else {
                    // Uses the same naming rule with " ..." added at the end, so the "villa"
                    // example reads as the disconnet text, then " villa ...".
                    if(ApplicationService.serverUDPItems.size() > 1) {
                        String name = ApplicationService.homePreferences.getString("folderSelected", "");
                        if(name.equals("home") || name.equals("")) {
                            connectState.setText(ApplicationService.languageManager.getValue("disconnet") + " ...");
                        } else
                            connectState.setText(ApplicationService.languageManager.getValue("disconnet") + " " + name + " ...");
                    }
                    else {
                        connectState.setText(ApplicationService.languageManager.getValue("disconnet") + " ...");
                    }
                    ServerManagerFragment.isDemoData = false;
                }
            }
        }
    }




    public void setClockVisibility(int visibility) {
        clock.setVisibility(visibility);
    }

    private void updateWifiStrength() {

    }

    private void updateBatteryStatus() {
        // The fraction is scaled to tenths and rounded up, so both 0.5 and 0.41 select
        // battery5.png. The percentage text truncates the fraction times 100, so 0.5 shows "50%".
        int level = (int) Math.ceil((10 * ApplicationService.batteryPercent));
        percentBattery.setText(String.format(Locale.US, "%d%%", (int) (ApplicationService.batteryPercent * 100)));
        String path = "ui/main/" + String.format(Locale.US, "battery%d.png", level);
        try {
            battery.setImageBitmap(getBitmapFromAsset(path));
        } catch (Exception ex) {
            battery.setImageDrawable(context.getResources().getDrawable(R.drawable.battery_frame));
            ex.printStackTrace();
        }
    }

    /**
     * Builds the time from Calendar fields with a localized AM/PM word. Calendar.HOUR runs from 0
     * to 11, so 12:30 in the afternoon reads "0:30" followed by the PM word.
     */
    private void updateClockOld() {
        now = Calendar.getInstance();
        String am_pm;
        if (now.get(Calendar.AM_PM) == Calendar.AM)
            am_pm = ApplicationService.languageManager.getValue("main_bar_am");
        else
            am_pm = ApplicationService.languageManager.getValue("main_bar_pm");
        clock.setText(String.format(Locale.getDefault(), "%d:%02d %s", now.get(Calendar.HOUR), now.get(Calendar.MINUTE), am_pm));
    }

    private void updateClock() {
        // "SA" and "CH" are the markers used when no language manager exists yet.
        String amValue = "SA";
        String pmValue = "CH";
        if (ApplicationService.languageManager != null) {
            amValue = ApplicationService.languageManager.getValue("am_value");
            pmValue = ApplicationService.languageManager.getValue("pm_value");
        }
        Date date = new Date();
        SimpleDateFormat hhmm = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat hhmm24 = new SimpleDateFormat("HH:mm");
        // In 24-hour mode the formatted time is shown as it is, for example 14:05.
        if (ApplicationService.is24h())
            clock.setText(hhmm24.format(date));
        else {
            String time = hhmm.format(date);
            // The 12-hour text is split at its space and the marker is replaced with the
            // language's own word, so "02:05 PM" becomes "02:05 " plus pm_value. A marker that
            // matches neither pair is left as formatted.
            String[] splitStr = time.split(" ");
            if (splitStr[1].equalsIgnoreCase("CH") || splitStr[1].equalsIgnoreCase("PM"))
                time = splitStr[0] + " " + pmValue;
            else if (splitStr[1].equalsIgnoreCase("SA") || splitStr[1].equalsIgnoreCase("AM"))
                time = splitStr[0] + " " + amValue;
            clock.setText(time);
        }
    }

    /**
     * Throws IOException when the asset cannot be opened, and the finally block closes the stream
     * whether or not decoding succeeds.
     */
    private Bitmap getBitmapFromAsset(String strName) throws IOException {
        AssetManager assetManager = context.getAssets();
        InputStream input = assetManager.open(strName);
        try {
            return BitmapFactory.decodeStream(input);
        } finally {
            input.close();
        }
    }

    /**
     * Returns the inflated layout, which is what callers add to the screen; the StatusBarView
     * object itself is not the visible bar.
     */
    public View getView() {
        return view;
    }
}
