/*
 * Runs a foreground service whose ongoing notification shows a custom layout with a button and a
 * status line, and relays voice-command state between that notification and ApplicationService. A
 * tap on the button comes back to this service as a start intent, which onStartCommand forwards as
 * a message to ApplicationService.handlerVoidCommand. In the other direction, setAction stores a
 * Handler in ApplicationService.voiceServiceNotificationHandler; each status message it receives
 * updates the result text and calls showNotify, which rebuilds the views and reposts the
 * notification. onCreate builds the first notification, and onDestroy drops the handler and its
 * queued messages.
 */
package com.braverex.widget;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;
import com.smarthome.main.SplashScreen;

import java.util.Random;

public class VoiceServiceNotification extends Service {
    // region khai báo biến
    public static final int ACTIVE_LISTEN_VOICE_COMMAND = 1;
    public static final int WAIT_MODE = 2;
    private final String CHANNEL_ID = "default";
    /**
     * Action carried by the button's PendingIntent; onStartCommand acts only on intents with this
     * action.
     */
    private final String ACTIVE_VOICE_COMMAND = "ACTIVE_VOICE_COMMAND";
    /**
     * The same id is passed to startForeground on every rebuild, so each update replaces the one
     * notification instead of adding another.
     */
    private final int UNIQUE_ID = 16;
    private NotificationManager notificationManager;
    private RemoteViews remoteViewParent;
    /**
     * Status line for the notification; an empty value makes setAction show the wake-word prompt
     * instead.
     */
    private String result = "";
    /**
     * Display name of the wake word, filled from preferences by getKeySelected and kept between
     * rebuilds.
     */
    private String key = "";
    // endregion

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Under START_STICKY the system may restart the service with a null intent, so both the
        // intent and its action are checked.
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case ACTIVE_VOICE_COMMAND:
                        // Bật phiên nhận lệnh đọc
                        Log.e("VoiceService", "Active Voice Command");
                        // If no handler is registered, the tap is ignored and nothing is sent.
                        if (ApplicationService.handlerVoidCommand != null) {
                            Message message = new Message();
                            message.what = ACTIVE_LISTEN_VOICE_COMMAND;
                            ApplicationService.handlerVoidCommand.sendMessage(message);
                        }
                        break;
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        init();
        showNotify();
    }

    @Override
    public void onDestroy() {
        // Removing queued messages and clearing the shared reference stops later messages from
        // calling showNotify on a destroyed service.
        Handler handler = ApplicationService.voiceServiceNotificationHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        ApplicationService.voiceServiceNotificationHandler = null;
        super.onDestroy();
    }

    // region thông báo đang lắng nghe
    private void showNotify() {
        // region Khởi tạo thông báo
        PendingIntent pendingNotify;
        NotificationCompat.Builder notificationBuilder;
        // Notification channels exist only from API 26, so the channel is created only there. Low
        // importance with sound and vibration off keeps the frequent rebuilds quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "Channel", NotificationManager.IMPORTANCE_LOW);
            mChannel.setSound(null, null);
            mChannel.enableVibration(false);

            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            notificationManager.createNotificationChannel(mChannel);
        }

        Intent intent = new Intent(this, SplashScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is the current time cast to int, so each rebuild gets a fresh code for
        // opening SplashScreen.
        pendingNotify = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.mipmap.logo_widget);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        // endregion

        // Khởi tạo remoteViewParrent
        remoteViewParent = new RemoteViews(getPackageName(), R.layout.service_widget_layout);
        // Must run after remoteViewParent is created, because it writes the click intent and the
        // status text into those views.
        setAction();

        //  Set cho notification hiển thị on those Widget
        notificationBuilder.setContent(remoteViewParent);
        // One RemoteViews object serves both the collapsed and the expanded layout.
        notificationBuilder.setCustomBigContentView(remoteViewParent);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(""));
        notificationBuilder.setContentIntent(pendingNotify);
        // Called again on every status change, so the foreground notification is reposted with the
        // new text each time.
        startForeground(UNIQUE_ID, notificationBuilder.build());
    }
    // endregion

    // region Gán sự kiện cho remote view
    private void setAction() {
        // A random request code with FLAG_UPDATE_CURRENT gives each rebuild a service
        // PendingIntent whose extras are current.
        final Random random = new Random();
        int randomCode = random.nextInt();

        // Sự kiện lắng nghe giọng đọc
        Intent intentLight = new Intent(VoiceServiceNotification.this, VoiceServiceNotification.class);
        intentLight.setAction(ACTIVE_VOICE_COMMAND);
        // getService routes the tap to onStartCommand of this same service, not to an activity.
        PendingIntent pendingIntentLight = PendingIntent.getService(this, randomCode, intentLight, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViewParent.setOnClickPendingIntent(R.id.activeVoiceCommand, pendingIntentLight);

        // With no status, the prompt names the wake word. For example, the stored value
        // "jarvis.umdl" gives "Jarvis", and a missing preference falls back to "alexa.umdl", which
        // gives "Alexa". If preferences is null, key keeps its last value, which starts empty.
        if (result.equals("")) {
            if (ApplicationService.preferences != null) {
                key = ApplicationService.preferences.getString("keyvoice", "alexa.umdl");
                key = getKeySelected(key);
            }
            String note = "Hãy đọc từ khóa \"" + key + "\" hoặc bấm nút \"Kích hoạt\" để bắt đầu điều khiển bằng giọng nói";
            remoteViewParent.setTextViewText(R.id.noteTextView, note);
        } else {
            remoteViewParent.setTextViewText(R.id.noteTextView, result);
        }

        // Khởi tạo handler nhận thông báo giọng đọc từ service
        ApplicationService.voiceServiceNotificationHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // msg.obj is cast to String, so code 0 must carry the recognized command
                        // text.
                        result = "Nhận lệnh: " + (String) msg.obj;
                        showNotify();
                        break;
                    case ACTIVE_LISTEN_VOICE_COMMAND:
                        result = "Đang lắng nghe ...";
                        showNotify();
                        break;
                    case WAIT_MODE:
                        result = "";
                        showNotify();
                        break;
                }
            }
        };
    }
    // endregion

    private void init() {
        // nothing
    }

    /**
     * Maps a model file name to a display name; any value not listed, including the default
     * "alexa.umdl", gives "Alexa". The local result hides the field of the same name.
     */
    private String getKeySelected(String key) {
        String result = "";
        switch (key) {
            case "snowboy.umdl":
                result = "Snowboy";
                break;
            case "jarvis.umdl":
                result = "Jarvis";
                break;
            case "smart_mirror.umdl":
                result = "Smart Mirror";
                break;
            default:
                result = "Alexa";
        }

        return result;
    }
}
