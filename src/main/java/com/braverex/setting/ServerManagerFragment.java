package com.braverex.setting;

/**
 * Holds whether the app runs on the demo home data. StatusBarView sets it on each connection
 * update.
 */
public class ServerManagerFragment {
    public static boolean isDemoData = false;
}
