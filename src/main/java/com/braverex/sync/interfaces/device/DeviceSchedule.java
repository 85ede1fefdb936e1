/*
 * Holds the schedule list for one named device, and each entry is built as a DeviceScheduleItem.
 * Both getDeviceScheduleItems methods copy items into a new list. As a side effect they clear and
 * rebuild editList so that entry k pairs returned item k's begin text with its index in schedules.
 * Read getEditList after the getter whose result is in use, because the next getter call
 * overwrites it.
 */
package com.braverex.sync.interfaces.device;

import com.braverex.schedule.adapter.EditList;
import com.braverex.sync.base.Sync;
import com.braverex.sync.base.SyncArray;
import com.braverex.sync.base.SyncBase;
import com.braverex.sync.base.SyncString;

import java.util.ArrayList;

public class DeviceSchedule extends SyncBase {

    public SyncString device = new SyncString();
    public SyncArray schedules = new SyncArray() {
        @Override
        public Sync createElement() {
            return new DeviceScheduleItem();
        }
    };

    private ArrayList<EditList> editList;

    public DeviceSchedule() {
        add(device, "device");
        add(schedules, "items");
        editList = new ArrayList<>();
    }

    /**
     * Get the schedule items that set the given register.
     *
     * @param index register address
     * @return list schedule
     */
    public ArrayList<DeviceScheduleItem> getDeviceScheduleItems(int index) {
        editList.clear();
        ArrayList<DeviceScheduleItem> dltg = new ArrayList<>();
        for (int i = 0; i < schedules.getCount(); i++) {
            DeviceScheduleItem item = (DeviceScheduleItem) schedules.getAt(i);
            if (checkScheduleRegister(item, index)) {
                dltg.add(item);
                // Stores i, the index in the full schedules array, not the position in dltg. If
                // items 0 and 2 set the register and item 1 does not, dltg holds two items and
                // editList records 0 and 2.
                editList.add(new EditList(item.getBegin(), i));
            }
        }
        return dltg;
    }

    public ArrayList<DeviceScheduleItem> getDeviceScheduleItems() {
        editList.clear();
        ArrayList<DeviceScheduleItem> dltg = new ArrayList<>();
        for (int i = 0; i < schedules.getCount(); i++) {
            DeviceScheduleItem item = (DeviceScheduleItem) schedules.getAt(i);
            dltg.add(item);
            editList.add(new EditList(item.getBegin(), i));
        }
        return dltg;
    }

    public DeviceScheduleItem getDeviceScheduleItem(int index) {
        return (DeviceScheduleItem) schedules.getAt(index);
    }

    public void removeScheduleAt(int index) {
        // An index at or above the count, which covers any index on an empty array, is ignored
        // instead of being passed to removeAt.
        if (schedules.getCount() != 0 && schedules.getCount() > index) {
            schedules.removeAt(index);
        }
    }

    /**
     * Returns true at the first value that targets the register. An item with no values never
     * matches.
     */
    private boolean checkScheduleRegister(DeviceScheduleItem item, int index) {
        for (int i = 0; i < item.getArrayValue().getCount(); i++) {
            DeviceScheduleValue value = (DeviceScheduleValue) item.getArrayValue().getAt(i);
            if (value.getRegister() == index) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<EditList> getEditList() {
        return editList;
    }

}
