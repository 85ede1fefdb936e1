package com.braverex.command.data.time;

import com.braverex.command.data.HomeContext;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.Period;

/**
 * The time, date and repeat words of one command, turned into a schedule by process().
 */
public class ScheduleObject {
    private TimeValue timeValue;
    private DateValue dateValue;
    private TimeRepeat timeRepeat;

    public ScheduleObject(TimeValue timeValue, DateValue dateValue, TimeRepeat timeRepeat, HomeContext homeContext) {
        this.timeValue = timeValue;
        this.dateValue = dateValue;
        this.timeRepeat = timeRepeat;
    }

    /**
     * False when the command said nothing about when, so it runs now.
     */
    public boolean isValid() {
        return timeValue.localTime() != null || timeValue.duration() != null
                || dateValue.localDate() != null || dateValue.monthDay() != null
                || dateValue.dayOfWeek() != null || dateValue.period() != null || timeRepeat != null;
    }

    /**
     * The begin is now plus the delay, or the date said (a day and month or a weekday that has
     * passed moves to the next one; none is today) at the time said. Without a time, START takes the
     * start of that day and NONE the time of now. A time without a date that has passed today is
     * taken in the afternoon if the part of the day was not said, else tomorrow. The schedule lasts
     * defaultLength; the repeat is ONCE if none was said.
     */
    public static ScheduleInformation process(ScheduleObject scheduleObject, ScheduleUnitDefaultMode mode, Period defaultLength) {
        LocalDateTime now = LocalDateTime.now();
        LocalDate today = now.toLocalDate();
        TimeValue time = scheduleObject.timeValue;
        DateValue date = scheduleObject.dateValue;
        LocalDateTime begin;
        if (time.duration() != null) {
            begin = now.plus(time.duration());
        } else {
            LocalDate day = today;
            if (date.localDate() != null) {
                day = date.localDate();
            } else if (date.monthDay() != null) {
                day = date.monthDay().toLocalDate(today.getYear());
                if (day.isBefore(today)) day = day.plusYears(1);
            } else if (date.dayOfWeek() != null) {
                day = today.withDayOfWeek(date.dayOfWeek().dayOfWeek());
                if (day.isBefore(today)) day = day.plusWeeks(1);
            } else if (date.period() != null) {
                day = today.plus(date.period());
            }
            LocalTime localTime = time.localTime();
            if (localTime == null) {
                localTime = mode == ScheduleUnitDefaultMode.START ? LocalTime.MIDNIGHT : now.toLocalTime();
            } else if (time.dayContext() == TimeValue.DayContext.PM && localTime.getHourOfDay() < 12) {
                localTime = localTime.plusHours(12);
            }
            begin = day.toLocalDateTime(localTime);
            boolean noDate = date.localDate() == null && date.monthDay() == null && date.dayOfWeek() == null && date.period() == null;
            if (noDate && time.localTime() != null && begin.isBefore(now)) {
                if (time.dayContext() == TimeValue.DayContext.AM_PM && localTime.getHourOfDay() < 12 && begin.plusHours(12).isAfter(now)) {
                    begin = begin.plusHours(12);
                } else {
                    begin = begin.plusDays(1);
                }
            }
        }
        TimeRepeat repeat = scheduleObject.timeRepeat == null ? TimeRepeat.ONCE : scheduleObject.timeRepeat;
        return new ScheduleInformation(begin, begin.plus(defaultLength), repeat);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [timeValue=" + timeValue + ", dateValue=" + dateValue + ", timeRepeat=" + timeRepeat + "]";
    }

    /**
     * What a time-of-day that was not said becomes: START the start of the day, NONE the time of now.
     */
    public enum ScheduleUnitDefaultMode {
        NONE, START
    }
}
