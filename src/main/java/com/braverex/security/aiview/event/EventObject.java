/*
 * Holds one event as decoded by Gson, whose field names match the JSON keys, and offers getters
 * plus a time-only view of event_time.
 */
package com.braverex.security.aiview.event;

public class EventObject {
    private int id, event_type_id, event_source_id, source_id;
    private String event_time, update_time, meta_data;

    public int getEvent_source_id() {
        return event_source_id;
    }

    public String getEvent_time() {
        return event_time;
    }

    public String getEventTimeNoDate() {
        // Splits on single spaces. A date and a time joined by one space give just the time; null,
        // no space, or more than one space give the empty string.
        if (event_time != null) {
            String [] item = event_time.split(" ");
            if (item.length == 2)
                return item[1];
        }
        return "";
    }

    public int getEvent_type_id() {
        return event_type_id;
    }

    public int getId() {
        return id;
    }

    public String getMeta_data() {
        return meta_data;
    }

    public int getSource_id() {
        return source_id;
    }

    public String getUpdate_time() {
        return update_time;
    }
}
