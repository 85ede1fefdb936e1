/*
 * Integer codes naming camera AI features, passed to setEnableAI to pick one.
 */
package com.braverex.security.aiview.main;

public class VariableManager {
    public static final int DEFAULT = 0;
    public static final int FACE_RECOGNIZE = 1;
    public static final int PERSON_COUNT = 2;
    public static final int FIRE_DETECT = 3;
}
