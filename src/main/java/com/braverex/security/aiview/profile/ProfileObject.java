/*
 * Holds one face profile as Gson fills it from the server's JSON, one field per key, matched by
 * field name; that is why the names use snake_case. There are only getters, and getFull_name
 * decodes the name from Base64.
 */
package com.braverex.security.aiview.profile;

import android.util.Log;

import java.util.Base64;

public class ProfileObject {
    private int id;
    private String description;
    private String display_name;
    private int enable;
    private String full_name;
    private String profile_url;
    private String use;

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public int getEnable() {
        return enable;
    }

    public String getFull_name() {
        // full_name is stored as Base64 and decoded with the platform default charset. Text that
        // is not valid Base64 is logged and returned as an empty string.
        try {
            byte[] decode = Base64.getDecoder().decode(full_name);
            return new String(decode);
        } catch (IllegalArgumentException ex) {
            Log.e("AAAAAAAA", "getFull_name: " + ex.getMessage());
            return "";
        }
    }

    public String getProfile_url() {
        return profile_url;
    }

    public String getUse() {
        return use;
    }
}
