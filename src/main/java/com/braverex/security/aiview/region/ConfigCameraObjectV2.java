/*
 * Exposes camera settings as read-only values: type, enable and record flags, a sleep value and
 * nested params. No shown code assigns these fields, so any left unfilled read 0, false or null.
 */
package com.braverex.security.aiview.region;

public class ConfigCameraObjectV2 {
    private int type;
    private boolean enable;
    private boolean record;
    private int sleep;
    private ParamsCamera params;

    public int getType() {
        return type;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isRecord() {
        return record;
    }

    public int getSleep() {
        return sleep;
    }

    public ParamsCamera getParams() {
        return params;
    }
}
