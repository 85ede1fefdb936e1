/*
 * Tracks whether the app has a resumed activity, through activity lifecycle callbacks, and keeps
 * the result in two static flags. On resume both flags turn true, and every registered
 * ListenThread is woken if the app was in the background. On pause two delayed checks are posted:
 * after 1 s the open-app flag turns false, and after 10 s the foreground flag turns false and the
 * listeners are put to sleep. A check acts only if no activity resumed in between. The singleton
 * must be created through init or get with an argument before get() works.
 */
package com.smarthome.main.processthread;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;

public class Foreground implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = "Foreground";
    /**
     * Milliseconds after a pause before the app counts as background and listeners sleep.
     */
    public static final long CHECK_DELAY = 10000;
    /**
     * Milliseconds after a pause before isForegroundOpenApp turns false.
     */
    public static final long CHECK_DELY_OPEN_APP = 1000;

    private static Foreground foreground;
    private static boolean isForeground;
    private static boolean isForegroundOpenApp;

    /**
     * Registers the callbacks only on the first call, so they never fire twice.
     */
    public static Foreground init(Application application) {
        if (foreground == null) {
            foreground = new Foreground();
            application.registerActivityLifecycleCallbacks(foreground);
        }

        return foreground;
    }

    public static Foreground get(Application application) {
        if (foreground == null) {
            init(application);
        }

        return foreground;
    }

    /**
     * Throws IllegalStateException when the application context is not an Application.
     */
    public static Foreground get(Context ctx) {
        if (foreground == null) {
            Context appContext = ctx.getApplicationContext();
            if (appContext instanceof Application)
                init((Application) appContext);
            else
                throw new IllegalStateException(
                        "Foreground is not initialised and cannot obtain the Application");
        }

        return foreground;
    }

    /**
     * Throws unless an earlier init or get with an argument created the instance.
     */
    public static Foreground get() {
        if (foreground == null)
            throw new IllegalStateException(
                    "Foreground is not initialised and cannot obtain the Application");

        return foreground;
    }

    public static boolean isForegroundOpenApp() {
        return isForegroundOpenApp;
    }

    public static boolean isBackgroundOpenApp() {
        return !isForegroundOpenApp;
    }

    public static boolean isForeground() {
        return isForeground;
    }

    public static boolean isBackground() {
        return !isForeground;
    }

    /**
     * Stays true from a pause until the next resume, so the delayed checks skip when an activity
     * resumed meanwhile.
     */
    private boolean pause = true;

    private Handler handler = new Handler();

    private Runnable checkRunable;

    private ArrayList<ListenThread> listenThreads = new ArrayList<>();

    /**
     * Duplicates are ignored, so each thread gets one awake or sleep per transition.
     */
    public void addListenThread(ListenThread listenThread) {
        if (listenThreads.contains(listenThread))
            return;
        listenThreads.add(listenThread);
    }

    public void removeListenThread(ListenThread listenThread) {
        listenThreads.remove(listenThread);
    }

    private Foreground() {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        pause = false;
        // Read before the flag is set, so listeners wake only on a background-to-foreground
        // change, not when switching between activities.
        boolean wasBackground = !isForeground;
        isForeground = true;
        isForegroundOpenApp = true;

        if (checkRunable != null)
            handler.removeCallbacks(checkRunable);

        if (wasBackground) {
            try {
                // An exception from one listener ends the loop for the rest.
                for (int i = 0; i < listenThreads.size(); i++) {
                    listenThreads.get(i).awake();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        pause = true;

        // Drops every pending runnable on this handler, restarting both timers from this pause.
        if (checkRunable != null)
            handler.removeCallbacksAndMessages(null);

        handler.postDelayed(checkRunable = new Runnable() {
            public void run() {
                if (isForegroundOpenApp && pause) {
                    isForegroundOpenApp = false;
                }
            }
        }, CHECK_DELY_OPEN_APP);


        // Example: a pause at t=0 with no resume clears isForegroundOpenApp at 1 s, then clears
        // isForeground and calls sleep() on each listener at 10 s.
        handler.postDelayed(checkRunable = new Runnable() {
            public void run() {
                if (isForeground && pause) {
                    isForeground = false;

                    try {
                        for (int i = 0; i < listenThreads.size(); i++) {
                            listenThreads.get(i).sleep();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, CHECK_DELAY);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
