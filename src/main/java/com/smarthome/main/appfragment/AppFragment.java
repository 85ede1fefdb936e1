/*
 * Shows the main grid of feature tiles and starts the matching activity when a tile is tapped.
 * onCreate decides which tiles exist from feature checks on ApplicationService. onCreateView binds
 * them to an AppAdapter and a click listener that switches on each tile's type. A Handler
 * published as ApplicationService.resultDataBackHandler lets other code deliver an upload list for
 * the music screen or add the alarm tile later. onDestroyView withdraws that handler, and onResume
 * rebinds the grid so names and badges are refreshed.
 */
package com.smarthome.main.appfragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.braverex.about.AboutActivity;
import com.braverex.acs.AcsActivity;
import com.braverex.camera.CameraActivity;
import com.braverex.clients.ClientActivity;
import com.braverex.device.DeviceActivity;
import com.braverex.music.MusicActivity;
import com.braverex.musicv2.main.MusicV2MainScreen;
import com.braverex.musicv2.uploadlist.UploadListItem;
import com.braverex.notify.NotifyActivity;
import com.braverex.schedule.ScheduleActivity;
import com.braverex.schedules.SchedulesActivity;
import com.braverex.security.SecurityActivity;
import com.braverex.setting.SettingActivity;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.ContentFragment;
import com.smarthome.main.R;
import com.smarthome.main.SplashScreen;

import java.util.ArrayList;

public class AppFragment extends ContentFragment {
    private GridView appGrid;
    /**
     * Static, so it survives fragment recreation within one process but starts false in a new
     * process; onCreate relies on this to spot a restore into such a process.
     */
    private static boolean isInit = false;
    private AppAdapter functionAdapter;
    private ArrayList<AppItem> appItems;
    /**
     * Tile type codes read by the click listener and the adapter. SETTING_SCREEN is also the
     * request code for the settings activity, and UPDATE_SUPPORT_ALARM is also a handler message
     * code.
     */
    public static final int CONTROL_SCREEN = 1;
    public static final int CAMERA_SCREEN = 2;
    public static final int ACS_SCREEN = 3;
    public static final int SECURITY_SCREEN = 4;
    public static final int NOTIFICATION_SCREEN = 5;
    public static final int CLIENT_SCREEN = 6;
    public static final int SCHEDULE_SCREEN = 7;
    public static final int SETTING_SCREEN = 8;
    public static final int MUSIC_SCREEN = 9;
    public static final int WEATHER = 10;
    public static final int MUSIC_V2_SCREEN = 11;
    public static final int ABOUT_SCREEN = 12;
    public static final int ALARM_SCREEN = 13;
    public static final int UPDATE_SUPPORT_ALARM = 14;

    /**
     * Filled by handler message 1 and passed as the "data" extra to the music v2 screen; it stays
     * null until that message arrives.
     */
    private ArrayList<UploadListItem> uploadListItems;
    private Handler resultDataBackHandler;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Marks the bundle so onCreate can tell a restored instance from a fresh one.
        outState.putBoolean("stateSave", true);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored fragment whose isInit is still false sends the user to SplashScreen with
        // CLEAR_TOP, finishes its activity and returns before any tile list is built.
        if (savedInstanceState != null && savedInstanceState.getBoolean("stateSave", false) && !isInit) {
            Intent intent = new Intent(getActivity(), SplashScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
            return;
        }
        isInit = true;
        // Tiles appear in this order: control, camera, acs, security, information, client,
        // schedule, alarm, music, setting. Each conditional tile is skipped when its check fails.
        appItems = new ArrayList<>();
        if (ApplicationService.homeDataService.isHome())
            appItems.add(new AppItem("control", "ui/icon/device.png", CONTROL_SCREEN));
        if (ApplicationService.cameraManager.isCamera())
            appItems.add(new AppItem("camera", "ui/icon/camera.png", CAMERA_SCREEN));
        if (ApplicationService.acsData.isAcs())
            appItems.add(new AppItem("acs", "ui/icon/acs.png", ACS_SCREEN));
        // Security appears when either inside or outside security is available.
        if (ApplicationService.securityService.isInside() || ApplicationService.securityService.isOutside())
            appItems.add(new AppItem("security", "ui/icon/security.png", SECURITY_SCREEN));
        appItems.add(new AppItem("information", "ui/icon/notify.png", NOTIFICATION_SCREEN));
        appItems.add(new AppItem("client", "ui/icon/access control.png", CLIENT_SCREEN));
        if (ApplicationService.homeDataService.isHome())
            appItems.add(new AppItem("schedule", "ui/icon/schedule.png", SCHEDULE_SCREEN));

        // The alarm tile needs both a home and the isSupportAlarm preference; it can also be added
        // later through the UPDATE_SUPPORT_ALARM message.
        if (ApplicationService.homeDataService.isHome()) {
            if (ApplicationService.preferences.getBoolean("isSupportAlarm", false)) {
                appItems.add(new AppItem("schedules", "ui/icon/schedule_2.png", ALARM_SCREEN));
            }
        }
        // Exactly one music tile is added: it points to the v2 screen when that exists and to the
        // older screen otherwise.
        if (ApplicationService.musicDataService.isMusicV2isExists()) {
            appItems.add(new AppItem("music", "ui/icon/music.png", MUSIC_V2_SCREEN));
        } else
            appItems.add(new AppItem("music", "ui/icon/music.png", MUSIC_SCREEN));
        appItems.add(new AppItem("setting", "ui/icon/setting.png", SETTING_SCREEN));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Settings may have changed stayAwake, so the keep-screen-on window flag is reapplied on
        // return, and a missing preference counts as true.
        if (requestCode == SETTING_SCREEN) {
            if (ApplicationService.preferences.getBoolean("stayAwake", true))
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            else
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.function_fragment, container, false);
        appGrid = view.findViewById(R.id.functionGrid);
        functionAdapter = new AppAdapter(getContext(), appItems);
        appGrid.setAdapter(functionAdapter);
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int action = appItems.get(position).getType();
                switch (action) {
                    case CONTROL_SCREEN:
                        Intent deviceIntent = new Intent(getActivity(), DeviceActivity.class);
                        // CLEAR_TOP with SINGLE_TOP reuses an existing DeviceActivity in the task
                        // and closes the activities above it, instead of stacking a new one.
                        deviceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(deviceIntent);
                        break;
                    case CAMERA_SCREEN:
                        Intent cameraIntent = new Intent(getActivity(), CameraActivity.class);
                        startActivity(cameraIntent);
                        break;
                    case SETTING_SCREEN:
                        Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
                        // Started for a result so that onActivityResult can reapply the screen-on
                        // setting.
                        startActivityForResult(settingIntent, SETTING_SCREEN);
                        break;
                    case NOTIFICATION_SCREEN:
                        Intent notificationIntent = new Intent(getActivity(), NotifyActivity.class);
                        startActivity(notificationIntent);
                        break;
                    case ACS_SCREEN:
                        Intent acsIntent = new Intent(getActivity(), AcsActivity.class);
                        startActivity(acsIntent);
                        break;
                    case CLIENT_SCREEN:
                        Intent clientIntent = new Intent(getActivity(), ClientActivity.class);
                        startActivity(clientIntent);
                        break;
                    case SECURITY_SCREEN:
                        Intent securityIntent = new Intent(getActivity(), SecurityActivity.class);
                        startActivity(securityIntent);
                        break;
                    case SCHEDULE_SCREEN:
                        Intent scheduleIntent = new Intent(getActivity(), ScheduleActivity.class);
                        startActivity(scheduleIntent);
                        break;
                    case MUSIC_SCREEN:
                        Intent intent = new Intent(getActivity(), MusicActivity.class);
                        startActivity(intent);
                        break;
                    case MUSIC_V2_SCREEN:
                        Intent musicV2Activity = new Intent(getActivity(), MusicV2MainScreen.class);
                        musicV2Activity.putExtra("data", uploadListItems);
                        startActivity(musicV2Activity);
                        break;
                    case ABOUT_SCREEN:
                        Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
                        startActivity(aboutIntent);
                        break;
                    case ALARM_SCREEN:
                        Intent intentAlarm = new Intent(getActivity(), SchedulesActivity.class);
                        startActivity(intentAlarm);
                        break;
                }
            }
        });

        // Other code reaches this fragment through the handler published in ApplicationService.
        // The field keeps its own reference so onDestroyView can check it is still the registered
        // one.
        ApplicationService.resultDataBackHandler = resultDataBackHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        uploadListItems = (ArrayList<UploadListItem>) msg.obj;
                        break;
                    case UPDATE_SUPPORT_ALARM:
                        // Inserts an alarm tile right after each schedule tile. The next pass
                        // reaches the new alarm item, whose type differs, so one tile is added per
                        // schedule tile; with schedule at index 6, the alarm goes to 7 and the
                        // following tiles shift by one.
                        for (int i = 0; i < appItems.size(); i++) {
                            if (appItems.get(i).getType() == SCHEDULE_SCREEN) {
                                appItems.add(i + 1, new AppItem("schedules", "ui/icon/schedule_2.png", ALARM_SCREEN));
                            }
                        }
                        // The adapter wraps this same list, so notifying it is enough to show the
                        // new tile.
                        functionAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The shared reference is cleared only if it still points here, so a handler published by
        // a newer instance is kept. Pending messages are then dropped so none runs after the view
        // is gone.
        if (ApplicationService.resultDataBackHandler == resultDataBackHandler) {
            ApplicationService.resultDataBackHandler = null;
        }
        resultDataBackHandler.removeCallbacksAndMessages(null);
        resultDataBackHandler = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLanguage();
    }

    private void updateLanguage() {
        // Rebinding every tile reads names again through the language manager and recomputes the
        // security badge and text size.
        functionAdapter.notifyDataSetChanged();
    }

    /**
     * The ContentFragment update hooks are empty here; the grid refreshes only through onResume
     * and the handler.
     */
    @Override
    public void updateActiveRoom() {
    }

    @Override
    public void updateContext() {
    }

    @Override
    public void updateFunction() {
    }

    @Override
    public void updateIndoorEnvironment() {
    }

    @Override
    public void updateNotification() {
    }

    @Override
    public void updateOutdoorEnvironment() {

    }

    @Override
    public void updateTime() {
    }
}
