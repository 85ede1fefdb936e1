/*
 * Logs at error level, tagged with the given object's simple class name, so a String such as
 * "initKeyStore" gives the tag "String".
 */
package com.braverex.authentication;

import android.util.Log;

public class LogManager {
    public static void e(Object object, String log) {
        Log.e(object.getClass().getSimpleName(), log);
    }


    public static void e(Object object, Exception e) {
        Log.e(object.getClass().getSimpleName(), ""+e.getMessage());
        e.printStackTrace();
    }
}
