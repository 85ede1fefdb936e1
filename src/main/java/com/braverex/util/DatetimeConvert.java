package com.braverex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Calendar to text and back. Stored datetimes are "yyyy-MM-dd HH:mm:ss".
 */
public class DatetimeConvert {
    private static final String DATETIME = "yyyy-MM-dd HH:mm:ss";

    public static String getDatetime(Calendar calendar) {
        return new SimpleDateFormat(DATETIME, Locale.US).format(calendar.getTime());
    }

    /**
     * Formats with the pattern in the device language; a non-empty ampm replaces the am/pm marker
     * (SA, AM, CH or PM) of the text.
     */
    public static String getDatetime(Calendar calendar, String pattern, String ampm) {
        String text = new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
        if (!ampm.equals("")) {
            text = text.replaceFirst("\\b(SA|AM|CH|PM)\\b", ampm);
        }
        return text;
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm"; other text gives the current time.
     */
    public static Calendar stringToDate(String text) {
        Calendar calendar = Calendar.getInstance();
        for (String pattern : new String[]{DATETIME, "yyyy-MM-dd HH:mm"}) {
            try {
                calendar.setTime(new SimpleDateFormat(pattern, Locale.US).parse(text));
                break;
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return calendar;
    }

    /**
     * A number of seconds as "mm:ss", or "H:mm:ss" from one hour on.
     */
    public static String getTimeToString(String seconds) {
        int value = Integer.parseInt(seconds);
        if (value < 3600) {
            return String.format(Locale.US, "%02d:%02d", value / 60, value % 60);
        }
        return String.format(Locale.US, "%d:%02d:%02d", value / 3600, value / 60 % 60, value % 60);
    }
}
