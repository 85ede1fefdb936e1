/*
 * Syncs a zone's temperature settings: the main value, an isoffset integer, and three numbered
 * groups of time, value and offset integers, each registered under the XML key given beside it.
 */
package com.braverex.sync.interfaces.airconditioner;

import com.braverex.sync.base.SyncBase;
import com.braverex.sync.base.SyncInteger;

public class AirConditionerTemp extends SyncBase {
    public SyncInteger tempBalance;
    public SyncInteger isOffset;
    public SyncInteger time1;
    public SyncInteger value1;
    public SyncInteger offset1;
    public SyncInteger time2;
    public SyncInteger value2;
    public SyncInteger offset2;
    public SyncInteger time3;
    public SyncInteger value3;
    public SyncInteger offset3;

    public AirConditionerTemp() {
        // The field is named tempBalance but its key is "temperature", the same key
        // AirConditionerZone uses for this whole object.
        add(tempBalance = new SyncInteger(), "temperature");
        add(isOffset = new SyncInteger(), "isoffset");

        add(time1 = new SyncInteger(), "time1");
        add(value1 = new SyncInteger(), "value1");
        add(offset1 = new SyncInteger(), "offset1");

        add(time2 = new SyncInteger(), "time2");
        add(value2 = new SyncInteger(), "value2");
        add(offset2 = new SyncInteger(), "offset2");

        add(time3 = new SyncInteger(), "time3");
        add(value3 = new SyncInteger(), "value3");
        add(offset3 = new SyncInteger(), "offset3");
    }
}
