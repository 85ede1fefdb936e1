/*
 * Holds the app's global state in static fields, together with the routines that fill that state.
 * initConstant derives folders and device identity from context, and initializePreferences loads
 * the saved home's settings through preferences. startService builds every service and starts the
 * background threads, which stopService interrupts. checkIsActive queries the cloud check on its
 * own thread and reports through ConfirmDialog or showVoiceButtonHandler. The remaining methods
 * are helpers for assets, format strings, PINs, pixels and conversions between 24-hour time and
 * the shown am/pm form, and they read context and languageManager, so those must be set first.
 */
package com.braverex.sync.interfaces;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;

import com.braverex.acs.camera.AcsCameraThread;
import com.braverex.authentication.APIOwncloud;
import com.braverex.authentication.ApplicationData;
import com.braverex.authentication.HttpsConnection;
import com.braverex.command.SMCService;
import com.braverex.dialog.ConfirmDialog;
import com.braverex.findserver.ServerInformation;
import com.braverex.glui.GLTexture;
import com.braverex.musicv2.MusicDataService;
import com.braverex.musicv2.ssdp.ServerItem;
import com.braverex.musicv2.streaming.RoomItem;
import com.braverex.musicv2.upload.UploadHttp;
import com.braverex.security.ImageItem;
import com.braverex.setting.ServerUDPItem;
import com.braverex.sync.interfaces.acs.AcsData;
import com.braverex.sync.interfaces.acs.AcsManager;
import com.braverex.sync.interfaces.acs.camera.AcsCameraManager;
import com.braverex.sync.interfaces.airconditioner.AirConditionerService;
import com.braverex.sync.interfaces.aisecurity.AISecurityService;
import com.braverex.sync.interfaces.camera.CameraManager;
import com.braverex.sync.interfaces.camera.CameraService;
import com.braverex.sync.interfaces.client.ClientService;
import com.braverex.sync.interfaces.context.ContextItem;
import com.braverex.sync.interfaces.context.ContextService;
import com.braverex.sync.interfaces.data.HomeDataService;
import com.braverex.sync.interfaces.device.DeviceScheduleService;
import com.braverex.sync.interfaces.device.DeviceService;
import com.braverex.sync.interfaces.home.Function;
import com.braverex.sync.interfaces.home.HomeService;
import com.braverex.sync.interfaces.language.LanguageManager;
import com.braverex.sync.interfaces.media.MediaScheduleService;
import com.braverex.sync.interfaces.media.MediaService;
import com.braverex.sync.interfaces.notify.NotifyRequestThread;
import com.braverex.sync.interfaces.notify.NotifyService;
import com.braverex.sync.interfaces.photo.PhotoService;
import com.braverex.sync.interfaces.photo.SecurityPhotoThread;
import com.braverex.sync.interfaces.photo.SecurityXmlPhotoThread;
import com.braverex.sync.interfaces.schedules.AlarmService;
import com.braverex.sync.interfaces.security.SecurityManager;
import com.braverex.sync.interfaces.security.SecurityService;
import com.braverex.sync.network.EncryptService;
import com.braverex.sync.network.SyncSession;
import com.braverex.sync.ssl.GetIPThread;
import com.braverex.sync.ssl.SSLService;
import com.braverex.util.Xml;
import com.braverex.voicecommand.VoiceCommand;
import com.braverex.voicecommandservice.customui.KeyItem;
import com.smarthome.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Static hub of the app: preferences, services, handlers of the screens and shared flags. The
 * handlers stay null until the screen that owns one sets it.
 */
public class ApplicationService {

    /** Address of the installation check; %s are the domain and the client key. */
    public static final String checkActiveServer = ApplicationData.CLOUD_SERVICE + "checkactive?domain=%s&key=%s";

    // Preferences
    public static SharedPreferences preferences;
    /**
     * changeRoom saves through this editor and skips saving while it is null.
     */
    public static SharedPreferences.Editor editor;
    public static SharedPreferences homePreferences;
    public static SharedPreferences.Editor homeEditor;
    public static SharedPreferences rulesPreferences;
    public static SharedPreferences.Editor rulesEditor;

    // Services
    public static SyncSession syncSession;
    /**
     * Created when the class loads; startService loads its key before it creates anything else.
     */
    public static EncryptService encryptService = new EncryptService();
    public static GetIPThread getIPThread;
    public static SSLService sslService;
    public static ClientService clientService;
    public static HomeService homeService;
    public static HomeDataService homeDataService;
    public static DeviceService deviceService;
    public static DeviceScheduleService deviceScheduleService;
    public static SecurityManager securityManager;
    public static SecurityService securityService;
    public static NotifyService notifyService;
    public static MediaService mediaService;
    public static MediaScheduleService mediaScheduleService;
    public static AlarmService alarmService;
    public static AcsManager acsManager;
    public static AcsData acsData;
    public static AcsCameraManager acsCameraManager;
    public static AcsCameraThread acsCameraThread;
    public static CameraManager cameraManager;
    public static CameraService serverCamera;
    public static AirConditionerService airConditionerService;
    public static AutoActionService autoActionService;
    public static PasswordService passwordService;
    public static ContextService contextService;
    public static AISecurityService aiSecurityService;
    public static PhotoService photoService;
    public static SecurityPhotoThread photoThread;
    public static SecurityXmlPhotoThread xmlPhotoThread;
    public static VibrateSoundService vibrateSoundService;
    public static LanguageManager languageManager;
    public static MusicDataService musicDataService;
    public static VoiceCommand voiceCommand;
    /**
     * Replaced with a new empty queue on each startService.
     */
    public static Queue<ImageItem> arrayImages;
    public static ArrayList<UploadHttp> uploadHttps;
    public static GLTexture currentTextureScreen;
    public static Bundle setVolumeparams;

    // Handlers
    public static Handler appHandler, loadingHandler, downloadDataHandler, dataSearch, exitAppHandler,
            resultDataBackHandler, showVoiceButtonHandler, showVoiceButton3DHandler, handlerVoidCommand,
            voiceServiceHandler, voiceServiceNotificationHandler, speechTextHandler, serviceHandler,
            aboutFragmentHandler, callHandler, clientActivityHandler, confirmClientHandler,
            settingActivityHandler, changeLanguageHandler, fingerPrintHandler, passcodeHandler,
            offNotifySwitchHandler, hideUploadIconHandler, uploadListHandler, roomListHandler,
            lockAppHandler, lockHandler, lockViewHandler, enableHandler, deleteHandler, ruleHandler,
            oTPHandler, addDataHandler, chooseServerAddDataHandler, addScheduleHandler,
            mainScheduleHandler, mainSchedulesHandler, scheduleListFragmentHandler, roomScheduleHandler,
            alarmDeviceFragmentHandler, deviceSelectedFragmentHandler, deviceStateHandler,
            deviceControllHandler, contextFragmentHandler, contextDeviceFragmentHandler,
            contextMusicHandler, musicContextHandler, musicScheduleEditHandler, musicSourceHandler,
            musicSourceV2FragmentHandler, musicV2MainScreenHandler, musicControllerHandler,
            selectMusicSourceHandler, selectZoneHandler, changeIconSelectZoneHandler,
            changeServerHandler, nowplayingListHandler, nowplayingMainHandler, nowplayingSongHandler,
            reloadMusicDataHandler, cancelUploadHandler, upLoadDoneHandler, securityMainFragmentHandler,
            securitySettingFragmentHandler, notificationSoundHandler, responseVoiceFragmentHandler;

    // Flags
    public static boolean isVoiceOn, isLookScreen, isExitApp, isCallResultActivity, constructionStatus,
            constructionStatus1, constructionStatus2, checkActive_2, isScheduleShow,
            isScheduleMainFragmentShow, isClickFromDeviceSelectedView, isDaily, isStartTime,
            isUploadDone, isTreamingPlay, isZoom, checkEditContext, isAdvanceAnnimationSetting,
            isDisplayAnnimationSetting, isEffectAnnimationSetting, isGrandRecordAudio,
            isConfirmGrandRecordAudio;
    /**
     * responseVolume starts at 100; the other ints start at 0 until they are loaded or set.
     */
    public static int activeRoom, screenWidth, screenHeight, serverHttpPort, responseVolume = 100,
            masterPIN0, masterPIN1, masterPIN2, masterPINLeght;
    /** Text size in the unit SettingPickerFragment stores. */
    public static float TEXT_SIZE = 16f;
    /** Battery level as a fraction from 0 to 1. */
    public static float batteryPercent;
    /** Position of the voice button; 10000 means not placed yet. */
    public static float newX = 10000, newY = 10000;

    // Strings and data
    public static String domain = "", externalPort = "", serverIP = "", FOLDER = "", homeFolder = "";
    /**
     * Null until initConstant, initializePreferences or the screens set them.
     */
    public static String homeFolderDefault, homeFolderServer, addDataFolder, cameraThumbnailFolder,
            clientContextFolder, PATH_FOLDER_PHOTO, aiCameraThumbnail, homePreferencesPath, clientKey,
            clientName, clientMac, clientPhone, serverPassWord, folderDataSelected, getNameRoom,
            changeLockPin, editTextPhone = "", expiredTime, zoneNameString;
    /**
     * Must be set before initConstant and before any helper that reads resources, assets, settings
     * or the clock format.
     */
    public static Context context;
    /**
     * Created once with the class and never replaced here.
     */
    public static ArrayList<ServerInformation> serverInformations = new ArrayList<>();
    public static ArrayList<ServerUDPItem> serverUDPItems = new ArrayList<>();
    public static ArrayList<ServerItem> serverItems;
    public static ServerItem serverItemSelected, sourceServerItemSelected;
    public static RoomItem roomItem;
    public static ArrayList<RoomItem> roomItems;
    public static ContextItem importantContextItem;
    public static ArrayList<KeyItem> keyItems;

    /** Milliseconds without touch on the GL screens. */
    private static float idleTime;

    public static Context getAppContext() {
        return context;
    }

    /**
     * Folders under the app's files dir, the client key and name. homeFolder is left as the caller
     * set it.
     */
    public static void initConstant() {
        // Every app folder lies under one root in the app's files dir; all of them end with "/"
        // except PATH_FOLDER_PHOTO.
        String root = context.getFilesDir().getPath() + "/Example Corp/";
        homeFolderServer = root + "HomeStation/";
        homeFolderDefault = homeFolderServer + "home/";
        cameraThumbnailFolder = root + "CameraThumbnail/";
        clientContextFolder = root + "ClientContext/";
        PATH_FOLDER_PHOTO = root + "Photo";
        aiCameraThumbnail = root + "AICameraThumbnail/";
        // The platform's shared-preferences folder for this app.
        homePreferencesPath = context.getApplicationInfo().dataDir + "/shared_prefs/";
        // The device's ANDROID_ID serves as the client key sent to the installation check.
        clientKey = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Manufacturer and model, without repeating the manufacturer
        clientName = Build.MODEL.startsWith(Build.MANUFACTURER) ? Build.MODEL : Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Reads the selected home's settings into the fields: room, language, text size, server.
     */
    public static void initializePreferences() {
        // changeRoom checks the saved room against the current home data and writes the result
        // back.
        changeRoom(preferences.getInt("activeRoom", 0));
        // The language list comes from the home folder, which may have changed
        languageManager = new LanguageManager();
        // A saved index past the end of the list is ignored, and the current language is kept.
        int language = preferences.getInt("defaultLanguge", 0);
        if (language < languageManager.getCount()) {
            languageManager.changeLanguage(languageManager.getLanguage(language));
        }
        // A saved 0 picks the standard size and any other value the large one; getDimension gives
        // the value in pixels.
        TEXT_SIZE = context.getResources().getDimension(preferences.getInt("defaultTextSize", 0) == 0
                ? R.dimen.text_size_standard : R.dimen.text_size_Large);
        // serverIP, serverHttpPort and domain keep their current values when nothing has been
        // saved.
        serverIP = preferences.getString("serverIP", serverIP);
        serverHttpPort = preferences.getInt("serverHttpPort", serverHttpPort);
        clientMac = preferences.getString("saveClientMac", "");
        domain = preferences.getString("domainServer", domain);
        vibrateSoundService = new VibrateSoundService(context);
        // The hotwords SelectKeyFragment lists; the one in "keyvoice" is selected
        String[] keys = {"Alexa", "alexa.umdl", "Jarvis", "jarvis.umdl", "Snowboy", "snowboy.umdl", "Smart Mirror", "smart_mirror.umdl"};
        keyItems = new ArrayList<>();
        // Entries come in pairs of display name and file, so i moves by 2; an item is selected
        // when its file matches the saved one, and with nothing saved the first pair's file is
        // selected.
        for (int i = 0; i < keys.length; i += 2) {
            keyItems.add(new KeyItem(keys[i], keys[i + 1], keys[i + 1].equals(preferences.getString("keyvoice", "alexa.umdl"))));
        }
    }

    /**
     * Creates the services from the home data (homeFolder must be final), then starts the threads:
     * photo download, IP lookup, the door cameras' signal check, the sync session and the voice
     * command parser.
     */
    public static void startService() {
        // The threads of an earlier start are asked to stop before new ones begin.
        stopService();
        encryptService.loadKey();
        homeDataService = new HomeDataService();
        // Runs after homeDataService exists, so the saved room is checked against the newly loaded
        // home.
        changeRoom(activeRoom);
        homeService = new HomeService();
        deviceService = new DeviceService();
        deviceScheduleService = new DeviceScheduleService();
        cameraManager = new CameraManager();
        securityManager = new SecurityManager();
        securityService = new SecurityService();
        notifyService = new NotifyService();
        mediaService = new MediaService();
        mediaScheduleService = new MediaScheduleService();
        alarmService = new AlarmService();
        acsManager = new AcsManager();
        acsData = new AcsData();
        acsCameraManager = new AcsCameraManager();
        acsCameraThread = new AcsCameraThread();
        acsCameraThread.start();
        serverCamera = new CameraService();
        airConditionerService = new AirConditionerService();
        autoActionService = new AutoActionService();
        passwordService = new PasswordService();
        clientService = new ClientService();
        contextService = new ContextService();
        aiSecurityService = new AISecurityService();
        musicDataService = new MusicDataService();
        photoService = new PhotoService();
        // The queue is replaced before the photo thread starts.
        arrayImages = new LinkedBlockingQueue<ImageItem>();
        photoThread = new SecurityPhotoThread();
        photoThread.start();
        sslService = new SSLService();
        getIPThread = new GetIPThread();
        getIPThread.start();
        syncSession = new SyncSession();
        syncSession.start();
        try {
            // A failure here is only logged; the services and threads started above keep running.
            SMCService.start();
        } catch (Exception e) {
            Log.e("ApplicationService", "SMCService: " + e);
        }
    }

    /**
     * Stops the threads started by startService.
     */
    public static void stopService() {
        // Each non-null thread is interrupted; an interrupt only asks a thread to stop, so it may
        // still finish its current work.
        for (Thread thread : new Thread[]{syncSession, getIPThread, photoThread, xmlPhotoThread, acsCameraThread}) {
            if (thread != null) {
                thread.interrupt();
            }
        }
        // Only syncSession is cleared, and that is the field startSecurityService checks.
        syncSession = null;
    }

    /**
     * Starts the sync session again after stopService.
     */
    public static void startSecurityService() {
        // A non-null getIPThread shows that startService has run, so the other services exist and
        // only the sync session is started again.
        if (syncSession == null && getIPThread != null) {
            syncSession = new SyncSession();
            syncSession.start();
        }
    }

    public static void startRequestNotify() {
        new NotifyRequestThread().start();
    }

    /**
     * Asks the installation check whether this home is active. A refusal or no answer is the
     * inactive case (showVoiceButtonHandler 114); an expired home gives 115, an active one with an
     * expiry date shows ConfirmDialog 581 once.
     */
    public static void checkIsActive() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 114 stays for a failed request, an empty answer, or an inactive home without an
                // expiry date.
                int what = 114;
                try {
                    // Sent as the app's other cloud requests are: its certificates and host-name check
                    HttpsConnection request = new HttpsConnection(APIOwncloud.initKeyStore("cert/cloud/").getContext(),
                            String.format(Locale.US, checkActiveServer, domain, clientKey), null, context);
                    // run() is called directly, so the request happens on this worker thread and
                    // getResponse is read after it returns.
                    request.run();
                    if (request.getResponse() != null) {
                        // <construction active="1|0" expired="dd/MM/yyyy"/>
                        Xml xml = new Xml(request.getResponse());
                        // Stored in the shared field even when the home turns out to be inactive;
                        // the code treats null as no expiry date.
                        expiredTime = xml.getAttrib("expired");
                        if ("1".equals(xml.getAttrib("active"))) {
                            // An active home with no expiry date gives 0, which sets the flag and
                            // shows nothing.
                            what = expiredTime == null ? 0 : 581;
                        } else if (expiredTime != null) {
                            what = 115;
                        }
                    }
                } catch (IOException | URISyntaxException | GeneralSecurityException e) {
                    Log.e("ApplicationService", "checkIsActive: " + e);
                }
                // Codes 0 and 581 mark an active home through constructionStatus1, while 114 and
                // 115 set constructionStatus2; neither flag is cleared here.
                if (what == 0 || what == 581) {
                    constructionStatus1 = true;
                    // checkActive_2 is cleared before the dialog starts, so a later check shows
                    // the dialog again only after something sets the flag.
                    if (what == 581 && checkActive_2) {
                        checkActive_2 = false;
                        // The new-task flag is required when an activity is started from a context
                        // that is not an Activity.
                        context.startActivity(new Intent(context, ConfirmDialog.class)
                                .putExtra("MESSAGE_POPUP", 581).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                } else {
                    constructionStatus2 = true;
                    // No message is sent until the screen that owns this handler has set it.
                    if (showVoiceButtonHandler != null) {
                        showVoiceButtonHandler.sendEmptyMessage(what);
                    }
                }
            }
        }).start();
    }

    /**
     * Makes roomId the active room, or the first room when the home has no such room, and saves it.
     */
    public static void changeRoom(int roomId) {
        // Before any home data is loaded, the given id is used as it is.
        com.braverex.sync.interfaces.data.RoomItem homeRoom = homeDataService == null ? null
                : homeDataService.getRoomFromID(roomId);
        activeRoom = homeRoom == null ? roomId : homeRoom.getId();
        // apply writes to disk in the background, but the new value is visible through preferences
        // at once.
        if (editor != null) {
            editor.putInt("activeRoom", activeRoom);
            editor.apply();
        }
    }

    public static void setIdleTime(float time) {
        // Passing 0 restarts the idle count.
        idleTime = time;
    }

    public static void addIdleTime(double elapsed) {
        // The compound assignment narrows the double sum back to float.
        idleTime += elapsed;
    }

    public static float getIdleTime() {
        return idleTime;
    }

    public static boolean is24h() {
        // Follows the device's 24-hour setting, so every converter below changes its output with
        // it.
        return DateFormat.is24HourFormat(context);
    }

    public static Bitmap getBitmapFromAsset(String path) {
        try {
            InputStream input = context.getAssets().open(path);
            // decodeStream gives null for data it cannot decode; a missing file also gives null,
            // through the catch.
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Now as "HH:mm dd/MM/yyyy", or "hh:mm <am/pm> dd/MM/yyyy" in 12-hour mode.
     */
    public static String getCurrentTimeStamp() {
        Calendar now = Calendar.getInstance();
        // %tR gives the 24-hour "HH:mm", which convertTimeWithIs24h then adapts, and the date part
        // is always day/month/year; at 14:05 in 12-hour mode the text starts "02:05 <pm> ".
        return convertTimeWithIs24h(String.format(Locale.US, "%tR", now)) + String.format(Locale.US, " %td/%<tm/%<tY", now);
    }

    public static String getFunctionIconUIPath(Function function, boolean tap) {
        // An icon name "light" gives "ui/context/light.png", or "ui/context/light_tap.png" when
        // tap is true.
        return String.format(Locale.US, tap ? "ui/context/%s_tap.png" : "ui/context/%s.png", function.getIconConText());
    }

    public static String getFunctionIconWithNameUIPath(Function function, boolean tap) {
        // Builds the same path from the function's name instead of its icon name.
        return String.format(Locale.US, tap ? "ui/context/%s_tap.png" : "ui/context/%s.png", function.getName());
    }

    /**
     * Puts the value, in quotation marks, into the template's %s.
     */
    public static String initStringFormat(String value, String template) {
        // The value abc with the template "name=%s" gives name="abc".
        return initStringFormatWithoutQuotationMarks("\"" + value + "\"", template);
    }

    public static String initStringFormatWithoutQuotationMarks(String value, String template) {
        return String.format(Locale.US, template, value);
    }

    public static String getStringNonStatic(String template, String value) {
        // The same call with its arguments in the other order.
        return initStringFormatWithoutQuotationMarks(value, template);
    }

    /**
     * A 4-digit PIN with leading zeros, e.g. 42 gives "0042".
     */
    public static String initVisitorPIN(int pin) {
        return String.format(Locale.US, "%04d", pin);
    }

    public static int dpToPixel(int dp) {
        // At density 1.5, 3 dp is 4.5 and rounds to 5; at density 2, 10 dp is 20 pixels.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * "HH:mm" (or "HH:mm:ss") as shown: unchanged in 24-hour mode, "hh:mm <am/pm>" otherwise.
     * Shorter text is returned as it is.
     */
    public static String convertTimeWithIs24h(String time) {
        // Returns before languageManager is read in 24-hour mode, so languageManager needs to be
        // set only for 12-hour mode.
        if (time == null || time.length() < 5 || is24h()) {
            return time;
        }
        // The hour comes from the first two characters, which must be digits for parseInt.
        int hour = Integer.parseInt(time.substring(0, 2));
        String marker = languageManager.getValue(hour < 12 ? "am_value" : "pm_value");
        // (hour + 11) % 12 + 1 maps 0 to 12, 12 to 12 and 13 to 1, so "13:45" gives "01:45 <pm>";
        // characters 2 to 5 keep ":mm", and any seconds are dropped.
        return String.format(Locale.US, "%02d%s %s", (hour + 11) % 12 + 1, time.substring(2, 5), marker);
    }

    /**
     * A text that starts with "HH:mm" gets that time as convertTimeWithIs24h gives it; the rest is
     * kept.
     */
    public static String convertTimeDeviceScheduleWithIs24h(String text) {
        if (text == null || text.length() < 5 || is24h()) {
            return text;
        }
        // "13:45 daily" becomes "01:45 <pm>" followed by " daily".
        return convertTimeWithIs24h(text.substring(0, 5)) + text.substring(5);
    }

    /**
     * "yyyy-MM-dd hh:mm:ss" whose hour was picked with an am/pm marker becomes the 24-hour form.
     * An empty marker leaves the text as it is.
     */
    public static String convertTimeFromAPPMTo24h(String datetime, String ampm) {
        if (ampm == null || ampm.equals("") || datetime.length() < 13) {
            return datetime;
        }
        // Characters 11 to 13 hold the hour of "yyyy-MM-dd hh"; % 12 turns 12 into 0, so "12" with
        // am gives 00 and "03" with pm gives 15.
        int hour = Integer.parseInt(datetime.substring(11, 13)) % 12;
        if (isPM(ampm)) {
            hour += 12;
        }
        // Only the hour digits are replaced; the date, minutes and seconds are copied unchanged.
        return String.format(Locale.US, "%s%02d%s", datetime.substring(0, 11), hour, datetime.substring(13));
    }

    /**
     * Shown "hh:mm <am/pm> <date>" back to "HH:mm <date>"; 24-hour text is returned as it is.
     */
    public static String convertTimeFromIs24hToTimeValue(String text) {
        // Shown 12-hour text splits into time, marker and date; 24-hour "HH:mm <date>" has only
        // two parts and is returned unchanged.
        String[] parts = text.split(" ");
        if (parts.length < 3) {
            return text;
        }
        return convertTimeFromIs24hToTimeValueNoDate(parts[0] + " " + parts[1]) + " " + parts[2];
    }

    /**
     * "hh:mm <am/pm>" to "HH:mm"; "HH:mm" is returned as it is.
     */
    public static String convertTimeFromIs24hToTimeValueNoDate(String text) {
        String[] parts = text.split(" ");
        // Text without a marker, or with a time shorter than "hh:mm", is taken as already 24-hour.
        if (parts.length < 2 || parts[0].length() < 5) {
            return text;
        }
        // "01:45 <pm>" gives "13:45", and "12:05 <am>" gives "00:05".
        int hour = Integer.parseInt(parts[0].substring(0, 2)) % 12;
        if (isPM(parts[1])) {
            hour += 12;
        }
        return String.format(Locale.US, "%02d%s", hour, parts[0].substring(2, 5));
    }

    private static boolean isPM(String marker) {
        // Checks two fixed markers plus the current language's pm text; any other marker counts as
        // am.
        return marker.equals("CH") || marker.equals("PM")
                || (languageManager != null && marker.equals(languageManager.getValue("pm_value")));
    }
}
