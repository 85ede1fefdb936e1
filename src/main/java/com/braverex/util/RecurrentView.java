package com.braverex.util;

import android.content.Context;

import com.braverex.schedules.RecurrentAlarmView;

import java.util.ArrayList;

/**
 * Recurrence picker of a single schedule: the alarm picker with no days of the week, since a
 * weekly schedule repeats on the weekday of its start date.
 */
public class RecurrentView extends RecurrentAlarmView {
    public RecurrentView(Context context, String recurrent) {
        super(context, recurrent, new ArrayList<Integer>());
    }
}
