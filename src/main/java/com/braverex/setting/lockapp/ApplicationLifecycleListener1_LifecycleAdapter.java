/*
 * Forwards androidx lifecycle events to an ApplicationLifecycleListener1: ON_START calls
 * onMoveForeground, ON_STOP calls onMoveToBackground, and any other event is ignored. Nothing is
 * called when z is true. When a MethodCallsLogger is passed, each call happens only if approveCall
 * allows that method name.
 */
package com.braverex.setting.lockapp;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class ApplicationLifecycleListener1_LifecycleAdapter implements GeneratedAdapter {
    final ApplicationLifecycleListener1 mReceiver;

    ApplicationLifecycleListener1_LifecycleAdapter(ApplicationLifecycleListener1 applicationLifecycleListener1) {
        this.mReceiver = applicationLifecycleListener1;
    }

    @Override // androidx.lifecycle.GeneratedAdapter
    public void callMethods(LifecycleOwner lifecycleOwner, Lifecycle.Event event, boolean z, MethodCallsLogger methodCallsLogger) {
        // i is 1 when a logger is present, and that decides whether approveCall is consulted
        // before each call.
        int i = 0;
        if (methodCallsLogger != null) {
            i = 1;
        }
        if (z) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (i == 0 || methodCallsLogger.approveCall("onMoveForeground", 1)) {
                this.mReceiver.onMoveForeground();
            }
        } else if (event == Lifecycle.Event.ON_STOP && (i == 0 || methodCallsLogger.approveCall("onMoveToBackground", 1))) {
            this.mReceiver.onMoveToBackground();
        }
    }
}
