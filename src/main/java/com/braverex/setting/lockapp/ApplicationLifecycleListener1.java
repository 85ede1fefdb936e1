/*
 * Starts and stops the voice service and the volume thread as the observed lifecycle owner moves
 * between foreground and background. It uses ApplicationService.context for this rather than the
 * context given to the constructor. Before starting WorkingService it checks the system's
 * running-services list instead of a flag, and it never touches the sync session. On moving to the
 * background it stops the voice service whenever isVoice is set, whatever enableVoiceService
 * holds.
 */
package com.braverex.setting.lockapp;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.braverex.setting.EnableSetVolumeThread;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.voicecommandservice.WorkingService;

import java.lang.ref.WeakReference;

public class ApplicationLifecycleListener1 implements LifecycleObserver {

    private WeakReference<Context> contextWeakReference;
    private Context context;

    public ApplicationLifecycleListener1(Context context) {
        contextWeakReference = new WeakReference<>(context);
        this.context = context;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveForeground() {

        Log.e("AAAA", "LifecycleonMoveForeground: " );
        if (ApplicationService.preferences != null && ApplicationService.preferences.getBoolean("isVoice", false)) {
            if (ApplicationService.context!=null){
                // Skips the start when the running-services list already contains WorkingService.
                if (!isWorkingServiceRunning()){
                    ApplicationService.context.startService(new Intent(ApplicationService.context, WorkingService.class));
                }
            }
        }

        if(ApplicationService.preferences.getBoolean("enableResponseVolume", false)){
            Log.e("AAAA", "trueeeeeeeeeee: " );
            if (!EnableSetVolumeThread.getEnableSetVolumeThread().isAlive()) {
                Log.e("AAAA", "interrupted: " );
                EnableSetVolumeThread.getEnableSetVolumeThread().start();
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        Log.e("AAAA", "LifecycleonMoveToBackground: " );
        // Resets the same shared flags as ApplicationLifecycleListener, except checkActive_2.
        ApplicationService.isLookScreen = true;
        ApplicationService.isExitApp = false;
        ApplicationService.isCallResultActivity = true;
        ApplicationService.constructionStatus = false;
        ApplicationService.constructionStatus1 = false;
        ApplicationService.constructionStatus2 = false;
        ApplicationService.homePreferences.getBoolean("enableVoiceService", false);
        // Stops WorkingService whenever isVoice is set, with no enableVoiceService branch.
        if (ApplicationService.preferences.getBoolean("isVoice", false)) {
            ApplicationService.context.stopService(new Intent(ApplicationService.context, WorkingService.class));
        }
        if (EnableSetVolumeThread.getEnableSetVolumeThread().isAlive()){
            EnableSetVolumeThread.getEnableSetVolumeThread().stopThread();
        }
    }

    /**
     * Scans every running service, with Integer.MAX_VALUE leaving the list uncapped, and matches
     * WorkingService by its fully qualified class name.
     */
    private boolean isWorkingServiceRunning() {
        ActivityManager manager = (ActivityManager) ApplicationService.context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (WorkingService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
