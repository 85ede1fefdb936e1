package com.braverex.command.data.time;

/**
 * How often a schedule repeats; the lower-cased name is the schedule's "recurrent" value.
 */
public enum TimeRepeat {
    ONCE, DAILY, WEEKLY, MONTHLY, YEARLY
}
