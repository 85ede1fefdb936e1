/*
 * Pairs a detection type string, such as one of the three constants below, with an on/off flag;
 * both are fixed at construction, with no setters.
 */
package com.braverex.security.aiview.main;

public class AIDetectType {
    public static final String AI_SMOKE_TYPE = "smoke";
    public static final String AI_FENCE_TYPE = "fence";
    public static final String AI_FACE_TYPE = "face";

    private String type;
    private boolean isON;

    public AIDetectType(String type, boolean isON) {
        this.type = type;
        this.isON = isON;
    }

    public String getType() {
        return type;
    }

    public boolean isON() {
        return isON;
    }
}
