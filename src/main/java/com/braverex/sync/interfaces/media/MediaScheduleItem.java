/*
 * Mirrors one scheduled playback entry as synced fields for start and end text, recurrence, song
 * name, volume and an enable flag, all read back through getters.
 */
package com.braverex.sync.interfaces.media;

import com.braverex.sync.base.SyncBase;
import com.braverex.sync.base.SyncInteger;
import com.braverex.sync.base.SyncString;
import com.braverex.sync.network.Conversion;

public class MediaScheduleItem extends SyncBase {
    private SyncString begin = new SyncString();
    private SyncString end = new SyncString();
    private SyncString recurrent = new SyncString();
    private SyncString name = new SyncString();
    private SyncInteger volume = new SyncInteger();
    private SyncInteger enable = new SyncInteger();

    public MediaScheduleItem() {
        this.add(this.begin, "begin");
        this.add(this.end, "end");
        this.add(this.recurrent, "recurrent");
        this.add(this.name, "name");
        this.add(this.volume, "volume");
        this.add(this.enable, "enable");
    }

    public String getRecurrent() {
        return this.recurrent.getValue();
    }

    public String getSong() {
        return this.name.getValue();
    }

    /**
     * Converts the stored begin text through Conversion.getTimeFromText, whereas getBegin returns
     * it unchanged.
     */
    public String getTime() {
        return Conversion.getTimeFromText(this.begin.getValue());
    }

    public String getBegin() {
        return this.begin.getValue();
    }

    public String getEnd() {
        return this.end.getValue();
    }

    public int getVolume() {
        return this.volume.getValue();
    }

    public boolean isEnable() {
        // Any nonzero stored value counts as enabled, which matches the 1 or 0 that
        // MediaScheduleService.editSchedule sends.
        return this.enable.getValue() == 0 ? false : true;
    }
}
