package com.smarthome.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.braverex.sync.interfaces.ApplicationService;

/**
 * Registered by the notification widget, which keeps the sync session in the background: the
 * session stops when the screen goes off, unless the voice service uses it, and starts again when
 * the phone is unlocked.
 */
public class ConnectionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            if (!ApplicationService.isVoiceOn && ApplicationService.syncSession != null) {
                ApplicationService.syncSession.interrupt();
                ApplicationService.syncSession = null;
            }
        } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            ApplicationService.startSecurityService();
        }
    }
}
