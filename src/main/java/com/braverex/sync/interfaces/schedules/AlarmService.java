/*
 * Keeps the alarm schedule list in step with the server. Add, Remove and Edit requests are wrapped
 * in schedule method XML and written to ApplicationService.syncSession. Replies are applied by
 * processRemoveSchedule and processEditSchedule, and a full list arrives through loadFromXml.
 * After a remove, or a load containing an alarms child, message 1 goes to mainSchedulesHandler
 * when it is set. getScheduleItems rebuilds two parallel lists from the current alarms.
 */
package com.braverex.sync.interfaces.schedules;

import android.util.Log;

import com.braverex.schedule.adapter.EditList;
import com.braverex.sync.base.SyncArray;
import com.braverex.sync.base.SyncBase;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.Xml;

import java.util.ArrayList;
import java.util.Locale;

public class AlarmService extends SyncBase {

    private Alarm alarm = new Alarm();

    private ArrayList<AlarmItem> alarmItems;
    private ArrayList<EditList> editList;

    public AlarmService() {
        add(alarm, "alarms");

        alarmItems = new ArrayList<AlarmItem>();
        editList = new ArrayList<EditList>();
    }

    /**
     * str is inserted unescaped as the element body, so it must already be well-formed XML.
     */
    public void addSchedule(String str) {
        String string = String
                .format(Locale.getDefault(),
                        "<method service=\"schedule\" method=\"Add\" type=\"alarm\">%s</method>",
                        str);
        Log.e("AlarmService", " " + string);
        ApplicationService.syncSession.writeText(string);

    }

    /**
     * Locale.US keeps the formatted index in ASCII digits.
     */
    public void removeSchedule(int index) {
        String string = String
                .format(Locale.US,
                        "<method service=\"schedule\" method=\"Remove\" type=\"alarm\"><item index=\"%d\"/></method>",
                        (index));
        ApplicationService.syncSession.writeText(string);
    }

    public void editSchedule(String str) {
        String string = String
                .format(Locale.getDefault(),
                        "<method service=\"schedule\" method=\"Edit\" type=\"alarm\">%s</method>",
                        str);
        ApplicationService.syncSession.writeText(string);
    }

    /**
     * Applies each item's index in document order, and each removal shifts later positions down:
     * items 1 then 1 on [A, B, C] remove B, then C. A missing or non-numeric index throws
     * NumberFormatException, which is logged and skipped.
     */
    public void processRemoveSchedule(Xml xml) {
        if (xml == null) {
            return;
        }
        xml = xml.getChild("item");
        while (xml != null) {
            String index = xml.getAttrib("index");
            try {
                int indexInt = Integer.parseInt(index);
                alarm.remove(indexInt);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            xml = xml.getNext("item");
        }

        if (ApplicationService.mainSchedulesHandler != null) {
            ApplicationService.mainSchedulesHandler.sendEmptyMessage(1);
        }
        Log.e("AlarmService", "Xóa");
    }

    /**
     * For each item with a numeric index below the alarm count, empties that alarm's device array.
     * An empty or missing index stops all remaining items, an index at or past the count is
     * ignored, and no handler message is sent.
     */
    public void processEditSchedule(Xml xml) {
        xml = xml.getChild("item");
        if (xml == null) {
            return;
        }

        while (xml != null) {
            String index = xml.getAttrib("index");
            try {
                if (index == null || index.equals("")) {
                    return;
                }
                int indexInt = Integer.parseInt(index);
                if (indexInt < alarm.getCount()) {
                	SyncArray arrayDevice = alarm.getAt(indexInt)
                            .getArrayDevice();
                    Log.e("AlarmService", "Sửa 1: " + arrayDevice.getCount());
                    
                    // Removing from the last position down keeps the remaining positions stable
                    // while looping.
                    for (int i = arrayDevice.getCount() - 1; i >= 0; i--) {
                        arrayDevice.removeAt(i);
                    }
                    Log.e("AlarmService", "Sửa 2: " + arrayDevice.getCount());
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            xml = xml.getNext("item");
        }
    }

    public AlarmItem getScheduleFromIndex(int index) {
        return alarm.getAt(index);
    }

    /**
     * Clears and refills both lists, pairing each alarm's time with its position i in editList, so
     * entry i of each list refers to the same alarm. The returned list is the reused field.
     */
    public ArrayList<AlarmItem> getScheduleItems() {
    	alarmItems.clear();
    	editList.clear();
        for(int i = 0; i < alarm.getCount(); i++) {
        	alarmItems.add(alarm.getAt(i));
        	editList.add(new EditList(alarm.getAt(i).getTime(), i));
        }
        return alarmItems;
    }

    public boolean isSchedule() {
        return alarm.getCount() != 0;
    }

    public int getCountSchedule() {
        return alarm.getCount();
    }

    /**
     * The parent loads first, so the alarm count is current when the handler receives message 1.
     */
    @Override
    public void loadFromXml(Xml xml) {
        super.loadFromXml(xml);
        if (ApplicationService.mainSchedulesHandler != null) {
        	if(xml.getChild("alarms") != null) {
        		ApplicationService.mainSchedulesHandler.sendEmptyMessage(1);
            	Log.e("AlarmService", "Load");
			}
        	
        }

    }

	public Alarm getAlarm() {
		return alarm;
	}

	public ArrayList<EditList> getEditList() {
		return editList;
	}

	public void editSchedule(int index, boolean b) {
	}
}
