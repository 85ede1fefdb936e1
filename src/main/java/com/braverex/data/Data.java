package com.braverex.data;

import org.json.JSONObject;

/**
 * The fields of one discovery reply.
 */
public class Data {
    private JSONObject object;

    public Data(JSONObject object) {
        this.object = object;
    }

    /**
     * The value as text, null when the key is absent.
     */
    public String getString(String key) {
        return object.has(key) ? object.optString(key) : null;
    }
}
