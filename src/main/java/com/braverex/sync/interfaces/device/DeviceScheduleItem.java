/*
 * Represents one schedule entry: begin and end text, an enable flag, a recurrence string, an area
 * id, a sensor flag, and a list of DeviceScheduleValue register settings, each bound to its key
 * through add. The integer flags are exposed as booleans that are true for any nonzero value.
 */
package com.braverex.sync.interfaces.device;

import com.braverex.sync.base.Sync;
import com.braverex.sync.base.SyncArray;
import com.braverex.sync.base.SyncBase;
import com.braverex.sync.base.SyncInteger;
import com.braverex.sync.base.SyncString;

import java.util.Comparator;

public class DeviceScheduleItem extends SyncBase {
    
    private SyncString begin = new SyncString();
    private SyncString end = new SyncString();
    private SyncInteger enable = new SyncInteger();
    private SyncString recurrent = new SyncString();
    
    private SyncString areaID = new SyncString();
    private SyncInteger sensor = new SyncInteger();
    private SyncArray  arrayValue = new SyncArray() {
        @Override
        public Sync createElement() {
           return new DeviceScheduleValue();
        }
    };

    public DeviceScheduleItem(){
        add(begin, "begin");
        add(end, "end");
        add(enable, "enable");
        add(recurrent, "recurrent");
        add(areaID, "areaid");
        add(sensor, "sensor");
        add(arrayValue, "values");
    
    }

    public String getBegin() {
        return begin.getValue();
    }

    public String getEnd() {
        return end.getValue();
    }

    public boolean isEnable() {
        return enable.getValue() != 0;
    }

    public String getRecurrent() {
        return recurrent.getValue();
    }

    public String getAreaID() {
        return areaID.getValue();
    }

    public boolean isActiveSensor() {
        return sensor.getValue() != 0;
    }

    public SyncArray getArrayValue() {
        return arrayValue;
    }

    public static class CustomComparator implements Comparator<DeviceScheduleItem> {
        @Override
        public int compare(DeviceScheduleItem o1, DeviceScheduleItem o2) {
            // Compares, as plain text, the second token of begin after splitting on single
            // whitespace characters. For begins "d 08:30" and "d 09:00" it compares "08:30" with
            // "09:00" and returns a negative number. A begin with fewer than two tokens throws
            // ArrayIndexOutOfBoundsException.
            return o1.getBegin().split("\\s")[1].compareTo(o2.getBegin().split("\\s")[1]);
        }
    }

}
