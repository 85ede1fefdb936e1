/*
 * One alarm schedule, made of eight scalar fields and a device array. The constructor hands each
 * to add with its tag name, and the getters read their current values. getDeviceAlarmItems copies
 * the array into a reused list. CustomComparator orders items by the second whitespace-separated
 * part of time.
 */
package com.braverex.sync.interfaces.schedules;

import com.braverex.sync.base.Sync;
import com.braverex.sync.base.SyncArray;
import com.braverex.sync.base.SyncBase;
import com.braverex.sync.base.SyncInteger;
import com.braverex.sync.base.SyncString;

import java.util.ArrayList;
import java.util.Comparator;

public class AlarmItem extends SyncBase {

    /**
     * These fields are declared below, but Java runs field initializers before the constructor
     * body, so none is null here.
     */
    public AlarmItem() {
        add(id, "id");
        add(name, "name");
        add(time, "time");
        add(recurrent, "recurrent");
        add(days, "days");
        add(start, "start");
        add(stop, "stop");
        add(enable, "enable");
        add(arrayDevice, "devices");
    }

    private SyncString id = new SyncString();
    private SyncString name = new SyncString();
    private SyncString time = new SyncString();
    private SyncInteger recurrent = new SyncInteger();
    private SyncString days = new SyncString();
    private SyncString start = new SyncString();
    private SyncString stop = new SyncString();
    private SyncInteger enable = new SyncInteger();

    /**
     * The elements this array creates are DeviceAlarmItem, which getDeviceAlarmItems casts to.
     */
    private SyncArray arrayDevice = new SyncArray() {

        @Override
        public Sync createElement() {
            return new DeviceAlarmItem();
        }
    };

    /**
     * Reused by getDeviceAlarmItems: each call clears and refills it, so a list returned earlier
     * changes on the next call.
     */
    private ArrayList<DeviceAlarmItem> deviceAlarmItems = new ArrayList<DeviceAlarmItem>();

    public ArrayList<DeviceAlarmItem> getDeviceAlarmItems() {
        deviceAlarmItems.clear();
        for (int i = 0; i < arrayDevice.getCount(); i++) {
        	deviceAlarmItems.add((DeviceAlarmItem) arrayDevice.getAt(i));
        }

        return deviceAlarmItems;
    }

    public String getId() {
        return id.getValue();
    }

    public String getName() {
        return name.getValue();
    }

    public int getRecurrent() {
        return recurrent.getValue();
    }

    public String getDays() {
        return days.getValue();
    }

    public String getStart() {
        return start.getValue();
    }

    public String getStop() {
        return stop.getValue();
    }

    public int getEnable() {
        return enable.getValue();
    }

    public String getTime() {
        return time.getValue();
    }

    /**
     * Any non-zero enable value counts as enabled, for example 1 or 2.
     */
    public boolean isEnable() {
        return enable.getValue() != 0;
    }

    public SyncArray getArrayDevice() {
    	return arrayDevice;
    }

    /**
     * Compares the text after the first whitespace character of time as plain strings, so "x
     * 07:30" sorts before "x 18:00". The order follows clock order only for zero-padded,
     * equal-width values. A time with no whitespace throws ArrayIndexOutOfBoundsException.
     */
    public static class CustomComparator implements Comparator<AlarmItem> {

        @Override
        public int compare(AlarmItem o1, AlarmItem o2) {
        	return (o1.getTime().split("\\s"))[1].compareTo(
                    (o2.getTime().split("\\s"))[1]);
        }
    }

}
