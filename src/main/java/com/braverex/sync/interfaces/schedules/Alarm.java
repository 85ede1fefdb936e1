/*
 * Holds the alarm schedules as a SyncArray passed to add under the tag "alarm". Its createElement
 * builds an AlarmItem for each new element, and the accessors read, cast and remove elements by
 * position.
 */
package com.braverex.sync.interfaces.schedules;

import com.braverex.sync.base.Sync;
import com.braverex.sync.base.SyncArray;
import com.braverex.sync.base.SyncBase;

import java.util.ArrayList;

public class Alarm extends SyncBase {

    private ArrayList<AlarmItem> alarmItems;
    private SyncArray alarmMap = new SyncArray() {

        @Override
        public Sync createElement() {
            return new AlarmItem();
        }
    };

    public Alarm() {
        add(alarmMap, "alarm");
    }

    public SyncArray getScheduleMap() {
        return alarmMap;
    }

    public int getCount() {
        return alarmMap.getCount();
    }

    public AlarmItem getAt(int position) {
    	return (AlarmItem) alarmMap.getAt(position);
    }

    /**
     * The index is the alarm's position in alarmMap, as AlarmService.processRemoveSchedule passes
     * it.
     */
    public void remove(int index) {
        alarmMap.removeAt(index);
    }
}
