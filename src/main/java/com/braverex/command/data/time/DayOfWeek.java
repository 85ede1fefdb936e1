package com.braverex.command.data.time;

/**
 * Thu trong tuan, 1 (thu hai) .. 7 (chu nhat), as joda-time numbers them.
 */
public class DayOfWeek {
    protected int dayOfWeek;

    public static DayOfWeek of(int dayOfWeek) {
        return new DayOfWeek(dayOfWeek);
    }

    public DayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public int dayOfWeek() {
        return dayOfWeek;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [dayOfWeek=" + dayOfWeek + "]";
    }
}
