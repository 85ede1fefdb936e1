/*
 * Holds one schedule's begin, end and repeat. ScheduleObject.process builds it with the end set to
 * the begin plus the default length.
 */
package com.braverex.command.data.time;

import org.joda.time.LocalDateTime;

/**
 * When a schedule starts and ends, and how it repeats.
 */
public class ScheduleInformation {
    private LocalDateTime beginTime;
    private LocalDateTime endTime;
    private TimeRepeat repeat;

    /**
     * No check is made here, so the end is not enforced to follow the begin.
     */
    public ScheduleInformation(LocalDateTime beginTime, LocalDateTime endTime, TimeRepeat repeat) {
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.repeat = repeat;
    }

    public LocalDateTime beginTime() {
        return beginTime;
    }

    public LocalDateTime endTime() {
        return endTime;
    }

    public TimeRepeat repeat() {
        return repeat;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [beginTime=" + beginTime + ", endTime=" + endTime + ", repeat=" + repeat + "]";
    }
}
