package com.braverex.command.data.time;

import org.joda.time.LocalDate;
import org.joda.time.MonthDay;
import org.joda.time.Period;

/**
 * The date words of a command: a full date, a day and month, a day of the week, or a period from
 * today ("ngày mai").
 */
public class DateValue {
    private LocalDate localDate;
    private MonthDay monthDay;
    private DayOfWeek dayOfWeek;
    private Period period;

    public DateValue(LocalDate localDate, MonthDay monthDay, DayOfWeek dayOfWeek, Period period) {
        this.localDate = localDate;
        this.monthDay = monthDay;
        this.dayOfWeek = dayOfWeek;
        this.period = period;
    }

    public LocalDate localDate() {
        return localDate;
    }

    public MonthDay monthDay() {
        return monthDay;
    }

    public DayOfWeek dayOfWeek() {
        return dayOfWeek;
    }

    public Period period() {
        return period;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [localDate=" + localDate + ", monthDay=" + monthDay + ", dayOfWeek=" + dayOfWeek + ", period=" + period + "]";
    }
}
