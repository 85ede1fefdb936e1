/*
 * Keeps one shared list of schedule items. The manager is created lazily through
 * getScheduleManager, and the list is refilled by parsing a JSON array string.
 */
package com.braverex.musicv2.schedule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleManager {
    private static ScheduleManager scheduleManager;
    private ArrayList<ScheduleItem> scheduleItems;

    public static ScheduleManager getScheduleManager() {
        if (scheduleManager == null) {
            scheduleManager = new ScheduleManager();
        }
        return scheduleManager;
    }

    private ScheduleManager() {
        scheduleItems = new ArrayList<>();
    }

    /**
     * The list is cleared first, so it stays empty when data is not a JSON array. If an element is
     * not an object, parsing stops there and only the earlier items remain.
     */
    public void loadSchedule(String data) {
        try {
            scheduleItems.clear();
            JSONArray jsonArray = new JSONArray(data);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ScheduleItem scheduleItem = new ScheduleItem(jsonObject);
                scheduleItems.add(scheduleItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, not a copy, so later loadSchedule calls change what every holder of
     * it sees.
     */
    public ArrayList<ScheduleItem> getScheduleItems() {
        return scheduleItems;
    }
}
