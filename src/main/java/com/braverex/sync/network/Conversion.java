package com.braverex.sync.network;

import com.braverex.sync.interfaces.ApplicationService;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.Locale;

/**
 * Datetimes of the sync protocol: "yyyy-MM-dd HH:mm:ss".
 */
public class Conversion {
    private static final DateTimeFormatter DATETIME = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withLocale(Locale.US);

    /**
     * Always 19 characters; SyncSession's time prefix relies on it.
     */
    public static String dateToString(DateTime dateTime) {
        return DATETIME.print(dateTime);
    }

    public static DateTime stringToDate(String text) {
        return DATETIME.parseDateTime(text);
    }

    /**
     * The time of a datetime as shown: "HH:mm", or "hh:mm <am/pm>" in 12-hour mode.
     */
    public static String getTimeFromDatetime(String datetime) {
        return ApplicationService.convertTimeWithIs24h(datetime.length() < 16 ? datetime : datetime.substring(11, 16));
    }

    /**
     * A datetime text as "yyyy-MM-dd HH:mm", which DatetimeConvert.stringToDate reads back.
     */
    public static String getTimeFromText(String text) {
        return DateTimeFormat.forPattern("yyyy-MM-dd HH:mm").withLocale(Locale.US).print(stringToDate(text));
    }
}
