// Stand-in for litesuits' com.litesuits.android.log.Log (not served by any registry): logs through
// android.util.Log, with only the member the app calls.
package com.litesuits.android.log;

public class Log {
    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }
}
