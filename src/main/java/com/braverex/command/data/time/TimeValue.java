package com.braverex.command.data.time;

import org.joda.time.Duration;
import org.joda.time.LocalTime;

/**
 * The time words of a command: a time of day, a delay from now, and the part of the day.
 */
public class TimeValue {
    private LocalTime localTime;
    private Duration duration;
    private DayContext dayContext;

    public TimeValue(LocalTime localTime, Duration duration, DayContext dayContext) {
        this.localTime = localTime;
        this.duration = duration;
        this.dayContext = dayContext;
    }

    public LocalTime localTime() {
        return localTime;
    }

    public Duration duration() {
        return duration;
    }

    public DayContext dayContext() {
        return dayContext;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [localTime=" + localTime + ", duration=" + duration + ", dayContext=" + dayContext + "]";
    }

    /**
     * AM_PM: not said, the hour may be either.
     */
    public enum DayContext {
        AM_PM, AM, PM
    }
}
