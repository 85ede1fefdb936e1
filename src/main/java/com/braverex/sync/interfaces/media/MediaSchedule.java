/*
 * Holds the synced list of media schedule entries under the media key. The array creates a
 * MediaScheduleItem for each incoming element, so getAt can cast its results.
 */
package com.braverex.sync.interfaces.media;

import com.braverex.sync.base.Sync;
import com.braverex.sync.base.SyncArray;
import com.braverex.sync.base.SyncBase;

import java.util.ArrayList;

public class MediaSchedule extends SyncBase {
    private ArrayList<MediaScheduleItem> mediaScheduleItems;
    private SyncArray scheduleMap = new SyncArray() {
        @Override
        public Sync createElement() {
            return new MediaScheduleItem();
        }
    };

    public MediaSchedule() {
        this.add(this.scheduleMap, "media");
    }

    public SyncArray getScheduleMap() {
        return this.scheduleMap;
    }

    public int getCount() {
        return this.scheduleMap.getCount();
    }

    public MediaScheduleItem getAt(int index) {
        return (MediaScheduleItem) this.scheduleMap.getAt(index);
    }

    /**
     * The index is a position in the synced array at the moment of the call.
     */
    public void remove(int index) {
        this.scheduleMap.removeAt(index);
    }
}
