/*
 * Holds a camera's type, record value, AI source id and zone list, which are set only by the
 * constructor and have no getters.
 */
package com.braverex.security.aiview.region;

import java.util.ArrayList;

public class ConfigCamera {
    private int type;
    private int record;
    private int ai_source_id;
    private ArrayList<Zones> zones;

    public ConfigCamera(int type, int record, int ai_source_id, ArrayList<Zones> zones) {
        this.type = type;
        this.record = record;
        this.ai_source_id = ai_source_id;
        this.zones = zones;
    }
}
