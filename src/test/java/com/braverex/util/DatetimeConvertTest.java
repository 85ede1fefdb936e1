/*
 * Pins the text formats of DatetimeConvert and of the sync protocol's Conversion. The default
 * locale is saved when the test object is built and restored after each test, because the first
 * test sets it to US so that the AM/PM marker is predictable.
 */
package com.braverex.util;

import static org.junit.Assert.assertEquals;

import com.braverex.sync.network.Conversion;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * The date formats: DatetimeConvert (stored and shown datetimes) and the sync protocol's Conversion.
 */
public class DatetimeConvertTest {
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void formatsAndReadsDatetimes() {
        Locale.setDefault(Locale.US);
        // Calendar months count from 0, hence Calendar.MARCH rather than 3.
        Calendar evening = new GregorianCalendar(2024, Calendar.MARCH, 4, 21, 5, 9);
        assertEquals("2024-03-04 21:05:09", DatetimeConvert.getDatetime(evening));
        // A given marker replaces the one of the device language
        assertEquals("09:05 CH 04/03/2024", DatetimeConvert.getDatetime(evening, "hh:mm a dd/MM/yyyy", "CH"));
        // With an empty marker the locale's own "PM" stays in the text.
        assertEquals("09:05 PM 04/03/2024", DatetimeConvert.getDatetime(evening, "hh:mm a dd/MM/yyyy", ""));
        // The pattern has no "a" field, so the marker "SA" appears nowhere.
        assertEquals("21:05 04/03/2024", DatetimeConvert.getDatetime(evening, "HH:mm dd/MM/yyyy", "SA"));

        assertEquals(evening.getTime(), DatetimeConvert.stringToDate("2024-03-04 21:05:09").getTime());
        // Text without seconds still parses, with the seconds set to 0.
        Calendar minutes = DatetimeConvert.stringToDate("2024-03-04 21:05");
        assertEquals(21, minutes.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, minutes.get(Calendar.SECOND));
        long before = System.currentTimeMillis();
        // Text that is no datetime gives the current time, not null or an exception; before and
        // after bound it.
        long now = DatetimeConvert.stringToDate("soon").getTimeInMillis();
        assertEquals(true, now >= before && now <= System.currentTimeMillis());

        // The argument is a count of seconds: 59 gives 00:59, 3599 gives 59 min 59 s as 59:59, and
        // 3605 gives 1 h 0 min 5 s as 1:00:05.
        assertEquals("00:59", DatetimeConvert.getTimeToString("59"));
        assertEquals("59:59", DatetimeConvert.getTimeToString("3599"));
        assertEquals("1:00:05", DatetimeConvert.getTimeToString("3605"));
    }

    @Test
    public void syncProtocolDatetimes() {
        // Joda months count from 1, unlike Calendar.
        DateTime early = new DateTime(2024, 1, 2, 3, 4, 5);
        // 19 characters, zero-padded: the frame's time prefix depends on it
        assertEquals("2024-01-02 03:04:05", Conversion.dateToString(early));
        assertEquals(early, Conversion.stringToDate("2024-01-02 03:04:05"));
        // getTimeFromText keeps the date and drops the seconds.
        assertEquals("2024-01-02 03:04", Conversion.getTimeFromText("2024-01-02 03:04:05"));
    }
}
