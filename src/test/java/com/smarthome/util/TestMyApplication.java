package com.smarthome.util;

import android.provider.Settings;

/**
 * The application under Robolectric (found by its name): points the app's outside addresses at
 * the stand-ins on this machine before the app reads them, unless set on the command line, and
 * gives the device an id as a phone has (the app's client key).
 */
public class TestMyApplication extends MyApplication {
    static {
        String[][] settings = {{"smarthome.discovery", "127.0.0.1"}, {"smarthome.udpServer", "127.0.0.1"},
                {"smarthome.cloudService", "https://127.0.0.1:12351/"},
                {"firebase.auth.smsCode", "123456"}, {"standin.smsCode", "123456"}};
        for (String[] setting : settings) {
            if (System.getProperty(setting[0]) == null) {
                System.setProperty(setting[0], setting[1]);
            }
        }
    }

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5e6f7a8b9c0d1e2f");
        super.onCreate();
    }
}
