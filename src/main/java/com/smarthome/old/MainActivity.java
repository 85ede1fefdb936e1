/*
 * Builds the main screen of a home-control app and publishes shared state through static fields of
 * ApplicationService: screen size, preferences and editor, folders, device key and name, language,
 * and services. A scaled surface view is set as content, and hidden photo, payment, status-bar and
 * video views are stacked above it. Other code drives the UI by posting messages to the
 * MainHandler stored in ApplicationService.appHandler. Its switch toggles overlays, launches other
 * apps, shows toasts, saves room state, or restarts or exits the process. Lifecycle methods pause
 * and resume the surface view, save the active room, and register or unregister a battery
 * receiver. Client access changes flow from confirm to a validation activity (request 100) to
 * onActivityResult, linked by the clientItem and isClientActive fields.
 */
package com.smarthome.old;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.braverex.device.MainSurfaceView;
import com.braverex.glui.FontManager;
import com.braverex.glui.TextureManager;
import com.braverex.pay.PaymentScreen;
import com.braverex.photo.PhotoScreen;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.VibrateSoundService;
import com.braverex.sync.interfaces.acs.AcsData;
import com.braverex.sync.interfaces.client.ClientItem;
import com.braverex.sync.interfaces.home.Function;
import com.braverex.sync.interfaces.language.Language;
import com.braverex.sync.interfaces.language.LanguageManager;
import com.braverex.sync.ssl.SSLService;
import com.braverex.videoplayer.VideoScreen;
import com.braverex.voicecommand.VoiceCommand;
import com.smarthome.loading.ValidationDialog;
import com.smarthome.main.R;
import com.smarthome.main.StatusBarView;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Lớp quản lý hoạt động của ứng dụng.
 */
public class MainActivity extends AppCompatActivity {

    /** Giao diện hiển thị ứng dụng. */
    private MainSurfaceView view;

    /** Màn hình của chức năng trình xem ảnh. */
    private PhotoScreen photoScreen;

    /** Màn hình của chức năng trình xem video. */
    private static VideoScreen videoScreen;

    /** Màn hình của chức năng thanh toán. */
    private PaymentScreen paymentScreen;

    /** Màn hình của thanh tình trạng. */
    private StatusBarView barView;

    /**
     * Khai báo đối tượng nhận thông tin thay đổi
     * trong tình trạng của pin.
     */
    private BroadcastReceiver batteryInfoReceicer;

    /** Kích thước chuẩn theo chiều rộng của thiết kế. */
    private final int DESIGN_WIDTH = 1280;

    /////////// Client Confirm ///////////////////

    /** Hộp thoại yêu cầu xác thực của client. */
    private AlertDialog confirmDialog;

    /** Tên của client. */
    private TextView confirmName;

    /** Tiêu đề của hộp thoại. */
    private TextView confirmTitle;

    /** Nút đồng ý của hộp thoại. */
    private Button confirmOk;

    /** Nút từ chối của hộp thoại. */
    private Button confirmCancel;

    /** Đối tượng Client Item. */
    private ClientItem clientItem;

    /** Trạng thái của phần mềm điện thoại. */
    private boolean isClientActive;

    /**
     * Phương thức được gọi khi tạo activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initConstant runs first, so homeFolderDefault, clientKey and clientName exist before any
        // object created below is built.
        initConstant();

        Display display = getWindowManager().getDefaultDisplay();

        // Together these four window flags keep the display awake and let the activity turn the
        // screen on and appear over, or dismiss, the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        Point sizeScreen = new Point();

        // The pixel size is written to ApplicationService so every screen created below sizes
        // itself from the same width and height.
        display.getSize(sizeScreen);

        ApplicationService.screenWidth = sizeScreen.x;
        ApplicationService.screenHeight = sizeScreen.y;

        // The video area is 77 pixels shorter than the display; a 1280x720 display gives a
        // 1280x643 video screen.
        videoScreen = new VideoScreen(this, sizeScreen.x,
                sizeScreen.y - 77);

        // Lấy dữ liệu lưu trữ của ứng dụng.
        ApplicationService.preferences = getSharedPreferences("HomeStation",
                MODE_PRIVATE);

        // This overwrites the homeFolder path just built in initConstant with the stored
        // "homeFolder" value, even when that key has never been saved.
        ApplicationService.homeFolder = ApplicationService.preferences
                .getString("homeFolder", "");

        // The scale is screen width over the 1280-pixel design width, so 1920 gives 1.5 and 800
        // gives 0.625; multiplying by 1.00f forces float division, which integer division would
        // truncate to 1 or 0.
        view = new MainSurfaceView(getApplication(),
                ApplicationService.screenWidth * 1.00f / DESIGN_WIDTH);

        // Đặt layout của màn hình chính.
        setContentView(view);

        ApplicationService.encryptService.loadKey();

        ApplicationService.languageManager = new LanguageManager();

        // Thay đổi ngôn ngữ theo cài đặt đã lưu.
        changeLanguage();

        // This is the only place the shared editor is created; initializePreferences,
        // savePreferences and several handler cases write through it, so none of them may run
        // earlier.
        ApplicationService.editor = ApplicationService.preferences.edit();

        ApplicationService.acsData = new AcsData();

        ApplicationService.sslService = new SSLService();

        // The MAC read here is the one handler case 16 stores under "saveClientMac".
        ApplicationService.clientMac = ApplicationService.preferences.getString(
                "saveClientMac", "");

        // Photo, payment and status-bar views fill the screen but start GONE; content views added
        // later are drawn above earlier ones, and handler cases 18, 25 and 30 reveal these.
        photoScreen = new PhotoScreen(this);
        photoScreen.getView().setVisibility(View.GONE);
        addContentView(photoScreen.getView(), new LayoutParams(
                ApplicationService.screenWidth,
                ApplicationService.screenHeight));

        paymentScreen = new PaymentScreen(this);
        paymentScreen.getView().setVisibility(View.GONE);
        addContentView(paymentScreen.getView(),
                new LayoutParams(ApplicationService.screenWidth,
                        ApplicationService.screenHeight));

        barView = new StatusBarView(this);
        barView.getView().setVisibility(View.GONE);
        addContentView(barView.getView(), new LayoutParams(
                ApplicationService.screenWidth,
                ApplicationService.screenHeight));

        // The handler is built on the UI thread, so its no-argument constructor binds it to the
        // main looper and posted messages run where view changes are allowed.
        ApplicationService.appHandler = new MainHandler();

        batteryInfoReceicer = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Level divided by scale gives a fraction, not a percent: level 45 with scale 100
                // stores 0.45; the float cast keeps any level below scale from truncating to 0.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                ApplicationService.batteryPercent = level
                        / (float) scale;
            }
        };


        // The video player and its controls are added after the other overlays, so they are drawn
        // on top; each view gets the width and height the video screen reports for it.
        addContentView(videoScreen.getVideoPlayerView(), new LayoutParams(
                videoScreen.getWidth(),
                videoScreen.getHeight()));

        addContentView(videoScreen.getMediaControl().getBackground(),
                new LayoutParams(
                        videoScreen.getMediaControl().getBackgroundWidth(),
                        videoScreen.getMediaControl().getBackgroundHeight()));

        addContentView(videoScreen.getMediaControl().getShrink(),
                new LayoutParams(
                        videoScreen.getMediaControl().getShrinkWidth(),
                        videoScreen.getMediaControl().getShrinkHeight()));

        addContentView(videoScreen.getMediaControl().getPlayButton(),
                new LayoutParams(
                        videoScreen.getMediaControl().getPlayWidth(),
                        videoScreen.getMediaControl().getPlayHeight()));

        addContentView(videoScreen.getMediaControl().getStartTime(),
                new LayoutParams(
                        videoScreen.getMediaControl().getTimeWidth(),
                        videoScreen.getMediaControl().getTimeHeight()));

        addContentView(videoScreen.getMediaControl().getFinishTime(),
                new LayoutParams(
                        videoScreen.getMediaControl().getTimeWidth(),
                        videoScreen.getMediaControl().getTimeHeight()));

        addContentView(videoScreen.getMediaControl().getSeekBar(),
                new LayoutParams(
                        videoScreen.getMediaControl().getSeekBarWidth(),
                        videoScreen.getMediaControl().getSeekBarHeight()));

        addContentView(videoScreen.getLoadingView().getLoading(),
                new LayoutParams(videoScreen.getLoadingView().getWidth(),
                        videoScreen.getLoadingView().getHeight()));

        // The large play button is added last, so it sits above the player, control bar and
        // loading view.
        addContentView(
                videoScreen.getMediaControl().getPlayButtonBig(),
                new LayoutParams(
                        videoScreen.getMediaControl().getPlayBigWidth(),
                        videoScreen.getMediaControl().getPlayBigHeight()));

        // The voice command is built on a background thread, so ApplicationService.voiceCommand
        // stays unassigned until that task finishes.
        createVoiceCommand();

        LayoutInflater inflaterInternet = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The confirmation dialog is built once here and reused; confirm only changes its texts
        // and click listeners before each show.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.ThemeDialog));

        View internetLayout = inflaterInternet.inflate(R.layout.dialog_confirm,
                null);

        builder.setView(internetLayout);
        // The title is looked up with an id from the androidx media R class, so dialog_confirm
        // must hold a view with that id.
        confirmTitle = internetLayout.findViewById(androidx.media.R.id.title);

        confirmOk = internetLayout.findViewById(R.id.accept);

        confirmCancel = internetLayout.findViewById(R.id.cancel);
        confirmDialog = builder.create();
        confirmName = internetLayout.findViewById(R.id.name);
        // These starting texts use the language applied above; confirm later replaces the title
        // and both button texts but leaves the name text as set here.
        confirmOk.setText(ApplicationService.languageManager
                .getValue("accept"));
        confirmName.setText(ApplicationService.languageManager
                .getValue("notification"));

        confirmCancel.setText(ApplicationService.languageManager
                .getValue("cancel"));
        confirmName.setTypeface(FontManager.textBoldFont);
        confirmTitle.setTypeface(FontManager.textRegularFont);
        confirmOk.setTypeface(FontManager.textSemiboldFont);
        confirmCancel.setTypeface(FontManager.textRegularFont);

        // initializePreferences must follow the editor assignment and the language setup, because
        // it writes through the editor and calls changeRoom.
        initializePreferences();

        // The battery broadcast is sticky, so registering delivers the current state at once and
        // batteryPercent is filled right after creation.
        registerReceiver(batteryInfoReceicer,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Phương thức được gọi khi activity hoạt động lại.
     */
    @Override
    public void onResume() {
        // Each return to the foreground restarts the security service and sets the idle time back
        // to 0.
        ApplicationService.startSecurityService();

        ApplicationService.setIdleTime(0);

        // Reading the saved language again lets a language stored while the activity was in the
        // background take effect on return.
        changeLanguage();

        view.onResume();

        super.onResume();

    }

    /**
     * Phương thức được gọi khi activity dừng.
     */
    @Override
    public void onStop() {
        view.onPause();

        ApplicationService.stopService();

        TextureManager.releaseAll();

        // Hủy kích hoạt nhận thay đổi dung lượng pin.
        if (batteryInfoReceicer != null) {
            // The receiver is kept so onRestart can register it again.
            unregisterReceiver(batteryInfoReceicer);
        }

        // The active room saved here is what initializePreferences passes to changeRoom on the
        // next creation.
        savePreferences();

        super.onStop();
    }

    /**
     * onRestart follows only an onStop, so the receiver unregistered there is registered again
     * once per restart; onCreate handles the first registration.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        registerReceiver(batteryInfoReceicer,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Trả về màn hình của chức năng trình xem video.
     *
     * @return màn hình của trình xem video.
     */
    public static VideoScreen getvideoScreen() {
        // videoScreen is static, so this returns the screen built by the most recent onCreate, or
        // null before any activity was created.
        return videoScreen;
    }

    /**
     * Only results for request code 100, the code confirm uses to start the validation activity,
     * are handled.
     */
    @Override
    protected void onActivityResult(int request, int response,
                                    Intent data) {
        super.onActivityResult(request, response, data);

        if (request == 100) {
            if (response == RESULT_OK) {
                // The PIN comes back as a string extra under the same key confirm used to send an
                // int.
                String pinContent = data
                        .getStringExtra("CONTENT_VALICATION");

                // isClientActive false means the dialog was an enable request, true a disable
                // request; both use the clientItem that confirm stored.
                if (!isClientActive) {
                    ApplicationService.clientService.enableClientName(
                            clientItem.getName(), clientItem.getKey(), pinContent);

                } else {
                    ApplicationService.clientService.disableClientName(
                            clientItem.getName(), clientItem.getKey(), pinContent);
                }
            } else if (response == RESULT_CANCELED) {
                // A cancelled validation clears the pending client; other result codes leave it in
                // place.
                clientItem = null;
            }
        }
    }


    /**
     * Đặt ứng dụng hiển thị theo ngôn ngữ đã lưu.
     */
    private void changeLanguage() {
        // A missing "defaultLanguge" key yields language id 0.
        int languageId = ApplicationService.preferences.getInt(
                "defaultLanguge", 0);

        Language language = ApplicationService.languageManager
                .getLanguage(languageId);

        ApplicationService.languageManager.changeLanguage(language);
    }

    /**
     * Khởi tạo các giá trị lưu trữ trong đối tượng Shared preference.
     */
    private void initializePreferences() {
        // Each stored value is read and written straight back, so after this method "defaultRoom"
        // ("-1" when absent), "activeRoom" and "defaultLanguge" (0 when absent) always exist.
        String roomId = ApplicationService.preferences
                .getString("defaultRoom", "-1");

        ApplicationService.editor.putString("defaultRoom", roomId);
        ApplicationService.editor.apply();

        ApplicationService.changeRoom(ApplicationService.preferences.getInt(
                "activeRoom", 0));

        // The value stored is ApplicationService.activeRoom after changeRoom ran, not necessarily
        // the number passed to changeRoom.
        ApplicationService.editor.putInt("activeRoom",
                ApplicationService.activeRoom);
        ApplicationService.editor.apply();

        int languageId = ApplicationService.preferences.getInt(
                "defaultLanguge", 0);

        ApplicationService.editor.putInt("defaultLanguge", languageId);
        ApplicationService.editor.apply();

        // The vibrate and sound service is created last and gets this activity as its context.
        ApplicationService.vibrateSoundService = new VibrateSoundService(this);
    }

    /**
     * Lưu dữ liệu vào đối tượng Shared preference.
     */
    private void savePreferences() {
        // "defaultRoom" is kept as a string and parsed here, so a stored value that is not an
        // integer throws NumberFormatException.
        int roomId = Integer.parseInt(ApplicationService.preferences
                .getString("defaultRoom", "-1"));

        // Only when the default room is -1 is changeRoom(-1) called before the active room is
        // saved.
        if (roomId == -1) {
            ApplicationService.changeRoom(roomId);
        }

        ApplicationService.editor.putInt("activeRoom",
                ApplicationService.activeRoom);
        ApplicationService.editor.apply();
    }

    /**
     * Khởi tạo các hằng số sẽ sử dụng trong ứng dụng.
     */
    private void initConstant() {
        // Both paths lie in the app's private files directory, and homeFolderDefault is the
        // "home/" subfolder of homeFolder; each ends with a slash.
        File rootFolder = getFilesDir();
        ApplicationService.homeFolderDefault = rootFolder.getPath()
                + "/Example Corp/HomeStation/home/";

        ApplicationService.homeFolder = rootFolder.getPath() + "/Example Corp/HomeStation/";

        // clientKey comes from the secure ANDROID_ID setting and clientName from getDeviceName.
        ApplicationService.clientKey = getAndroidID();

        ApplicationService.clientName = getDeviceName();
        Log.e("VVVVV", "" + ApplicationService.homeFolderDefault);
    }

    /**
     * Hàm khởi động lại ứng dụng sau một khoảng thời gian.
     *
     * @param milli Thời gian đăng ký.
     */
    private void restart(int milli) {
        // An RTC alarm fires a PendingIntent for this activity milli milliseconds from now, then
        // System.exit(2) ends the process; case 1 passes 100, so the app starts again about 0.1 s
        // later.
        Intent mStartActivity = new Intent(getApplicationContext(),
                MainActivity.class);
        int mPendingIntentId = 0;
        // FLAG_CANCEL_CURRENT with request code 0 cancels any restart intent scheduled earlier
        // with the same code and replaces it.
        PendingIntent mPendingIntent = PendingIntent.getActivity(
                getApplicationContext(), mPendingIntentId, mStartActivity,
                PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager mgr = (AlarmManager)
                getSystemService(Context.ALARM_SERVICE);

        mgr.set(AlarmManager.RTC,
                System.currentTimeMillis() + milli, mPendingIntent);

        System.exit(2);
    }

    /**
     * Trả về mã ID riêng biệt của thiết bị.
     *
     * @return Mã ID.
     */
    @SuppressLint("HardwareIds")
    private String getAndroidID() {
        return Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Lấy tên thiết bị.
     *
     * @return Tên thiết bị.
     */
    private String getDeviceName() {
        BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();

        // The Bluetooth adapter name is used when the device has an adapter; only devices without
        // one fall back to the build fields.
        if (myDevice != null) {
            return myDevice.getName();
        }

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // The case-sensitive prefix check avoids repeating the maker: maker "Acme" with model
        // "Acme X1" gives "Acme X1", and model "X1" gives "Acme X1".
        if (model.startsWith(manufacturer)) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /**
     * Returns the MAC address reported for the current Wi-Fi connection; handler case 16 is its
     * only caller here.
     */
    @SuppressLint("HardwareIds")
    private String getMacWifiAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wifiManager.getConnectionInfo();
        return wInfo.getMacAddress();
    }

    /**
     * Khởi tạo dịch vụ lệnh giọng nói ở luồng nền.
     */
    private void createVoiceCommand() {
        new AsyncTask<Void, Void, Exception>() {
            @Override
            protected Exception doInBackground(Void... params) {
                try {

                    // An IOException from the constructor is returned rather than thrown, so the
                    // task ends normally and voiceCommand stays unassigned.
                    ApplicationService.voiceCommand = new VoiceCommand(getApplication());

                } catch (IOException e) {
                    return e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Exception result) {
            }
        }.execute();
    }

    /**
     * Hiển thị đối tượng lên màn hình.
     *
     * @param object Đối tượng hiển thị.
     */
    private void showView(View object) {
        // The view becomes visible first and then gets the fade-in animation; hideView below does
        // the same with GONE and fade-out.
        object.setVisibility(View.VISIBLE);
        object.setAnimation(AnimationUtils.loadAnimation(this,
                R.anim.fadein));
    }

    /**
     * Ẩn đối tượng trên màn hình.
     *
     * @param object Đối tượng bị ẩn.
     */
    private void hideView(View object) {
        object.setVisibility(View.GONE);

        object.setAnimation(AnimationUtils.loadAnimation(this,
                R.anim.fadeout));
    }

    /**
     * Hiển thị hộp thoại xác nhận bật hoặc tắt quyền truy cập của client.
     */
    private void confirm(final ClientItem clientItem, final boolean phonePart) {
        // Item and flag are stored in fields because the PIN arrives later in onActivityResult;
        // phonePart false shows the enable title, true the disable title.
        this.clientItem = clientItem;
        this.isClientActive = phonePart;

        if (!phonePart) {
            confirmTitle.setText(ApplicationService.languageManager
                    .getValue("client_access_enable_title"));

        } else {
            confirmTitle.setText(ApplicationService.languageManager
                    .getValue("client_access_disable_title"));
        }
        confirmOk.setText(ApplicationService.languageManager
                .getValue("client_access_ok"));

        confirmCancel.setText(ApplicationService.languageManager
                .getValue("client_access_cancel"));

        // New listeners replace those from the previous call, so each click acts on the latest
        // request only; Cancel dismisses without clearing clientItem.
        confirmCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

        confirmOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();

                // ValidationDialog is started with request code 100, the only code
                // onActivityResult handles.
                Intent intent = new Intent(MainActivity.this , ValidationDialog.class);

                intent.putExtra("CONTENT_VALICATION", 1);

                startActivityForResult(intent, 100);

            }
        });
        confirmDialog.show();

        // The window size is set after show(), on the dialog's shown window: a fixed 1000-pixel
        // width that is not scaled to the display, and a wrap-content height.
        android.view.WindowManager.LayoutParams WMLP = new android.view.WindowManager.LayoutParams();

        WMLP.copyFrom(confirmDialog.getWindow().getAttributes());
        WMLP.width = 1000;
        WMLP.height = LayoutParams.WRAP_CONTENT;

        confirmDialog.getWindow().setAttributes(WMLP);
    }

    /**
     * Class xử lý các sự kiện trong activity.
     */
    private class MainHandler extends Handler {

        /**
         * Xử lý các sự kiện.
         *
         * @param msg Đối tượng sự kiện.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Case 1 removes both room keys before restarting, so initializePreferences on
                    // the next launch falls back to "-1" and room 0.
                    ApplicationService.editor.remove("defaultRoom");
                    ApplicationService.editor.remove("activeRoom");
                    ApplicationService.editor.apply();
                    restart(100);
                    break;

                case 2:
                    // Case 2 ends the process at once with status 0; unlike case 1, nothing is
                    // written first.
                    System.exit(0);
                    break;

                case 4:
                    savePreferences();
                    break;

                case 5: {
                    processVideoPlayer(msg);
                }
                break;

                case 6: {
                    view.takeScreen();
                    break;
                }

                case 7: {
                    // Case 7 hides the video screen and shows the surface view again if isShown
                    // reports it hidden.
                    videoScreen.setVisible(View.GONE);

                    if (!view.isShown()) {
                        view.setVisibility(View.VISIBLE);
                    }

                    break;
                }

                case 12: {
                    // Case 12 launches another installed app in a new task; if the package is
                    // missing it opens the store page via a market: link, then the web page when
                    // no app handles that link.
                    Intent appPlay = getPackageManager()
                            .getLaunchIntentForPackage(
                                    "com.braverex.mzaremote.main");

                    if (appPlay != null) {
                        appPlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(appPlay);
                    } else {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.braverex.mzaremote.main")));

                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=com.braverex.mzaremote.main")));
                        }
                    }
                    break;
                }

                case 17: {
                    // msg.obj must be a Function; a non-zero arg1 formats the enable text with its
                    // name, while zero shows the disable text and the name goes unused.
                    String name = ((Function) msg.obj).getName();

                    String content = msg.arg1 != 0 ? String
                            .format(Locale.US, ApplicationService.languageManager
                                    .getValue("room_context_enable_save"), name) :
                            ApplicationService.languageManager
                                    .getValue("room_context_disable_save");

                    Toast toast = Toast.makeText(getApplicationContext(),
                            content, Toast.LENGTH_SHORT);

                    toast.setGravity(Gravity.CENTER, 0, 0);

                    toast.show();

                    break;
                }

                case 15:
                    // Case 15 repeats case 12's launch, store link and web fallback for a second
                    // package.
                    Intent ruvieIntent = getPackageManager()
                            .getLaunchIntentForPackage(
                                    "com.commax.ruvie");

                    if (ruvieIntent != null) {
                        ruvieIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(ruvieIntent);
                    } else {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.commax.ruvie")));

                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=com.commax.ruvie")));
                        }
                    }
                    break;

                case 16: {
                    // Case 16 reads the Wi-Fi MAC and saves it under "saveClientMac", which
                    // onCreate reads on the next launch.
                    ApplicationService.clientMac = getMacWifiAddress(getApplicationContext());
                    ApplicationService.editor.putString("saveClientMac",
                            ApplicationService.clientMac);
                    ApplicationService.editor.apply();
                    break;
                }


                case 14: {
                    // Case 14 hides the surface view while the video is full screen and shows it
                    // otherwise.
                    if (videoScreen.isFullScreen()) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }

                    break;
                }

                case 18: {
                    // Case 18 toggles the photo screen; on opening, the surface view is hidden
                    // only after 300 ms so the fade-in covers it, while closing shows it at once
                    // and leaves the status bar as it is.
                    if (photoScreen.getView().getVisibility() == View.GONE) {
                        barView.show();

                        showView(photoScreen.getView());
                        photoScreen.updateUI();
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                view.setVisibility(View.INVISIBLE);
                            }
                        }, 300);
                    } else {
                        hideView(photoScreen.getView());
                        view.setVisibility(View.VISIBLE);
                    }

                    break;
                }

                case 19: {
                    // Case 19 refreshes the photo screen only when it is visible.
                    if (photoScreen.getView().getVisibility() == View.VISIBLE) {
                        photoScreen.updateUI();
                    }

                    break;
                }

                case 25: {
                    // Case 25 toggles the payment screen the same way case 18 toggles the photo
                    // screen.
                    if (paymentScreen.getView().getVisibility() == View.GONE) {
                        barView.show();
                        showView(paymentScreen.getView());
                        paymentScreen.showView();


                        // Ẩn màn hình chính xuống bên dưới.
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                view.setVisibility(View.INVISIBLE);
                            }
                        }, 300);
                    } else {
                        hideView(paymentScreen.getView());
                        view.setVisibility(View.VISIBLE);
                    }

                    break;
                }

                case 30: {
                    barView.show();

                    break;
                }
                case 21: {
                    // msg.obj must be a ClientItem; case 21 asks to enable its access and case 22
                    // to disable it.
                    ClientItem item = (ClientItem) msg.obj;
                    confirm(item, false);
                    break;
                }

                case 22: {
                    ClientItem item = (ClientItem) msg.obj;
                    confirm(item, true);
                    break;
                }
            }

        }
    }

    /**
     * Hàm xử lý với các sự kiện của trình xem video.
     *
     * @param msg Đối tượng sự kiện.
     */
    private void processVideoPlayer(Message msg) {
    }

}
