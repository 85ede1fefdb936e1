/*
 * Wraps a day-of-month number. Both of and the constructor store the int as given, and toString
 * shows it with the class name.
 */
package com.braverex.command.data.time;

/**
 * Ngay trong thang.
 */
public class DayOfMonth {
    protected int dayOfMonth;

    public static DayOfMonth of(int dayOfMonth) {
        return new DayOfMonth(dayOfMonth);
    }

    public DayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public int dayOfMonth() {
        return dayOfMonth;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [dayOfMonth=" + dayOfMonth + "]";
    }
}
