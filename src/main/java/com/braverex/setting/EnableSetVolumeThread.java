/*
 * Runs a loop once a second that sets a shared response volume. When enableResponseVolume is on
 * and the current time falls inside the start–end window, it uses the stored responseVolume;
 * otherwise it uses 100. setVolume stores the percentage in ApplicationService and, when
 * setVolumeparams exists, also stores it there as a 0–1 text-to-speech volume. One shared instance
 * is created lazily from the stored times. stopThread interrupts that instance and clears it, so
 * the next getEnableSetVolumeThread call builds a new one.
 */
package com.braverex.setting;

import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.braverex.sync.interfaces.ApplicationService;

import java.util.Calendar;

public class EnableSetVolumeThread extends Thread {
    private static EnableSetVolumeThread enableSetVolumeThread;
    private long startTimeLong;
    private long endTimeLong;
    private Calendar currentCalendar;

    public static EnableSetVolumeThread getEnableSetVolumeThread() {
        // Default window is 20:00 to 07:00, which crosses midnight and is handled by the wrap
        // branch of checkTime.
        if (enableSetVolumeThread == null) {
            enableSetVolumeThread = new EnableSetVolumeThread(ApplicationService.preferences.getString("responseVolumeStartTime", "20:00"), ApplicationService.preferences.getString("responseVolumeEndTime", "07:00"));
        }
        return enableSetVolumeThread;
    }

    public EnableSetVolumeThread(String startTime, String endTime) {
        setStartTime(startTime);
        setEndTime(endTime);
    }

    public void stopThread() {
        getEnableSetVolumeThread().interrupt();
        enableSetVolumeThread = null;
    }

    @Override
    public void run() {
        super.run();
        try {
            // interrupted() clears the interrupt flag as it tests it. An interrupt that arrives
            // during sleep instead throws and ends the loop through the catch.
            while (!interrupted()) {
                if (ApplicationService.preferences.getBoolean("enableResponseVolume", false)) {
                    if (checkTime()) {
                        Log.e("Abc", "" + ApplicationService.preferences.getInt("responseVolume", 100));
                        setVolume(ApplicationService.preferences.getInt("responseVolume", 100));
                    } else {
                        Log.e("Abc", " 1000000   1");
                        setVolume(100);
                    }

                } else {
                    Log.e("Abc", " 1000000  2");
                    setVolume(100);
                }
                sleep(1000);
            }
        } catch (InterruptedException ex) {
            Log.e("Abc", " InterruptedException");
        }
    }

    public boolean isInterrupt() {
        interrupted();
        return interrupted();
    }

    public void setVolume(int currentVolume) {
        ApplicationService.responseVolume = currentVolume;
        // Converts a percentage to the 0–1 scale the text-to-speech volume parameter takes: 40
        // becomes 0.4.
        float onVolume = (float) currentVolume / 100f;
        if (ApplicationService.setVolumeparams != null) {
            ApplicationService.setVolumeparams.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, onVolume);
        }
    }

    public void setStartTime(String time) {
        // Seconds since midnight from "HH:mm": "20:00" gives 72000. Anything after the minutes is
        // ignored; a string without a colon, or with non-numeric parts, throws.
        startTimeLong = 3600 * Long.parseLong(time.split(":")[0]) + 60 * Long.parseLong(time.split(":")[1]);
    }

    public void setEndTime(String time) {
        endTimeLong = 3600 * Long.parseLong(time.split(":")[0]) + 60 * Long.parseLong(time.split(":")[1]);
    }

    private boolean checkTime() {
        // With start before end, the window lies within one day and includes both ends. Otherwise
        // it wraps midnight: with 20:00–07:00, 23:00 (82800) passes the first test and 06:00
        // (21600) passes the second, while 07:00:30 (25230) fails both. Equal start and end take
        // the wrap branch and match every time of day.
        if (startTimeLong < endTimeLong) {
            return getCurrentSecondInDay() >= startTimeLong && getCurrentSecondInDay() <= endTimeLong;
        } else {
            if (getCurrentSecondInDay() >= startTimeLong) return true;
            else return getCurrentSecondInDay() <= endTimeLong;
        }
    }

    private long getCurrentSecondInDay() {
        // Uses the device's default time zone and locale, so the window follows local clock time.
        currentCalendar = Calendar.getInstance();
        return currentCalendar.get(Calendar.HOUR_OF_DAY) * 60 * 60
                + currentCalendar.get(Calendar.MINUTE) * 60
                + currentCalendar.get(Calendar.SECOND);
    }
}
