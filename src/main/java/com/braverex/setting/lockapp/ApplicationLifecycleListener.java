/*
 * Responds to the observed lifecycle owner moving to the foreground and background by starting or
 * stopping shared work held in static ApplicationService fields. That work is the SyncSession, the
 * WorkingService voice service with its notification service, and the EnableSetVolumeThread. The
 * preference flags isVoice, enableVoiceService, ENABLE_WIDGET and enableResponseVolume decide
 * which parts run. ApplicationService.isVoiceOn records that the voice service was started so it
 * is not started twice. Separately, isRunningAuthActivity reports whether a named class is the top
 * activity of the most recent task.
 */
package com.braverex.setting.lockapp;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.braverex.setting.EnableSetVolumeThread;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.network.SyncSession;
import com.braverex.voicecommandservice.WorkingService;
import com.braverex.widget.VoiceServiceNotification;

import java.lang.ref.WeakReference;

public class ApplicationLifecycleListener implements LifecycleObserver {

    private WeakReference<Context> contextWeakReference;
    /**
     * The strong context used to start and stop services in both lifecycle methods.
     */
    private Context context;

    public ApplicationLifecycleListener(Context context) {
        this.context = context;
        contextWeakReference = new WeakReference<>(context);

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveForeground() {

        Log.e("AAAA", "LifecycleonMoveForeground: " );
        // A new SyncSession is created only when none is held and ApplicationService.getIPThread
        // is set.
        if (ApplicationService.syncSession == null && ApplicationService.getIPThread != null) {
            Log.e("AAAA","Start SyncSesion 1");
            ApplicationService.syncSession = new SyncSession();
            ApplicationService.syncSession.start();
        }

        // Returns early when the voice service is marked on, which also skips the volume-thread
        // check further down.
        if (ApplicationService.isVoiceOn) {
            return;
        }
        if (ApplicationService.preferences != null && ApplicationService.preferences.getBoolean("isVoice", false)) {
            if (context!=null){
                Log.e("AAAA","Start WorkingService");
                context.startService(new Intent(context, WorkingService.class));
                ApplicationService.isVoiceOn = true;
                // The notification service starts only together with a fresh start of
                // WorkingService.
                if (ApplicationService.homePreferences.getBoolean("enableVoiceService", false)) {
                    Log.e("AAAA","VoiceServiceNotification Chạy ngầm Service");
                    context.startService(new Intent(context, VoiceServiceNotification.class));
                }
            }
        }

        if(ApplicationService.preferences.getBoolean("enableResponseVolume", false)){
            Log.e("AAAA", "trueeeeeeeeeee: " );

            // The thread is started only when it is not already alive.
            if (!EnableSetVolumeThread.getEnableSetVolumeThread().isAlive()) {
                Log.e("AAAA", "interrupted: " );
                EnableSetVolumeThread.getEnableSetVolumeThread().start();
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        Log.e("AAAA", "LifecycleonMoveToBackground: " );
        // These shared flags are reset on every stop, before any service decision is made.
        ApplicationService.isLookScreen = true;
        ApplicationService.isExitApp = false;
        ApplicationService.isCallResultActivity = true;
        ApplicationService.constructionStatus = false;
        ApplicationService.constructionStatus1 = false;
        ApplicationService.constructionStatus2 = false;
        ApplicationService.checkActive_2 = true;
        // With enableVoiceService on, voice keeps running in the background. The sync session is
        // dropped only if both the widget and voice preferences are off.
        if (ApplicationService.homePreferences.getBoolean("enableVoiceService", false)) {
            Log.e("LifecycleListener", "Chạy ngầm");
            if (ApplicationService.preferences.getBoolean("isVoice", false)) {
                ApplicationService.isVoiceOn = true;
            }
            if(!ApplicationService.preferences.getBoolean("ENABLE_WIDGET", false) && !ApplicationService.preferences.getBoolean("isVoice", false)){
                if(ApplicationService.syncSession != null){
                    // Interrupts the session and clears the field, so the next onMoveForeground
                    // can create a fresh one.
                    ApplicationService.syncSession.interrupt();
                    ApplicationService.syncSession = null;
                }
            }

        } else {
            // With enableVoiceService off, the sync session is dropped unless the widget is
            // enabled, and the voice service and volume thread are stopped.
            Log.e("LifecycleListener","Off syncSession");
            if (!ApplicationService.preferences.getBoolean("ENABLE_WIDGET", false)){
                if(ApplicationService.syncSession != null){
                    ApplicationService.syncSession.interrupt();
                    ApplicationService.syncSession = null;
                }
            }
            Log.e("LifecycleListener", "Không Chạy ngầm");
            if (ApplicationService.preferences.getBoolean("isVoice", false)) {
                context.stopService(new Intent(context, WorkingService.class));
                ApplicationService.isVoiceOn = false;
            }
            if (EnableSetVolumeThread.getEnableSetVolumeThread().isAlive()){
                EnableSetVolumeThread.getEnableSetVolumeThread().stopThread();
            }
        }
    }
    /**
     * Compares the class name of the top activity in the most recent task with name, ignoring
     * case. get(0) requires getRunningTasks to return at least one task.
     */
    public static boolean isRunningAuthActivity(String name, Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo runningTaskInfo = am.getRunningTasks(1).get(0);
        ComponentName componentName = runningTaskInfo.topActivity;
        Log.e("TAG", "removeAuthActivity: " + componentName.getClassName());
        Log.e("TAG", "name: " + name);
        Log.e("TAG", "runningTaskInfo: " + name);
        return componentName.getClassName().equalsIgnoreCase(name);
    }
}
