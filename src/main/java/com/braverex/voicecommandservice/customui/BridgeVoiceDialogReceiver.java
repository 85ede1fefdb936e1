/*
 * Shows a VoiceDialog on an activity when a matching message arrives on the app-local broadcast
 * bus. The activity is held through a WeakReference, so this object does not keep it from being
 * collected. The owner calls registerBroadCastMessage and unregisterBroadCastMessage as a pair,
 * and both do nothing once the activity is gone. A message is acted on only when its action and
 * its string extra under the same key both equal START_DIALOG_EVENT.
 */
package com.braverex.voicecommandservice.customui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

public class BridgeVoiceDialogReceiver {

    public static final String START_DIALOG_EVENT = "com.braverex.customui.START_DIALOG_EVENT";
    private BroadcastReceiver localBroadcastReceiver;
    /**
     * Cleared by the garbage collector when nothing else holds the activity, so every use must
     * check for null.
     */
    private WeakReference<FragmentActivity> fragmentActivityWeakReference;

    public BridgeVoiceDialogReceiver(FragmentActivity fragmentActivity) {
        fragmentActivityWeakReference = new WeakReference<>(fragmentActivity);
        localBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String dialogEvent = intent.getStringExtra(START_DIALOG_EVENT);
                FragmentActivity item = fragmentActivityWeakReference.get();

                // A broadcast with the right action but any other extra value, or none, is
                // ignored, and so is one that arrives after the activity was collected.
                if (START_DIALOG_EVENT.equals(dialogEvent)
                        && item != null) {
                    item.getSupportFragmentManager();

                    VoiceDialog dialog = VoiceDialog.newInstance();
                    FragmentTransaction transaction =
                            item
                                    .getSupportFragmentManager()
                                    .beginTransaction();
                    // The dialog is added with START_DIALOG_EVENT as its fragment tag.
                    transaction.add(dialog, START_DIALOG_EVENT);
                    // Unlike commit, this does not throw if the activity has already saved its
                    // state. The dialog may then be missing after a restore.
                    transaction.commitAllowingStateLoss();
                }
            }
        };
    }

    /**
     * Registers for the START_DIALOG_EVENT action only. It returns without registering if the
     * activity is already gone.
     */
    public void registerBroadCastMessage() {
        FragmentActivity activity = fragmentActivityWeakReference.get();
        if (activity == null) {
            return;
        }
        LocalBroadcastManager.getInstance(activity)
                .registerReceiver(localBroadcastReceiver, new IntentFilter(START_DIALOG_EVENT));
    }

    /**
     * If the activity has been collected, the receiver is left registered.
     */
    public void unregisterBroadCastMessage() {
        FragmentActivity activity = fragmentActivityWeakReference.get();
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity)
                    .unregisterReceiver(localBroadcastReceiver);
        }
    }
}
