/*
 * Holds one detection setting for a monitor: a type string, monitor id, enable and record flags, a
 * sleep value, a width and height, and regions as three nested levels of Vector ending in Integer.
 * Every field has a getter only, with no setter or constructor.
 */
package com.braverex.security.aiview.main;

import java.util.Vector;

public class ConfigCameraObject {
    private String type;
    private int monitor_id;
    private boolean enable;
    private boolean record;
    private int sleep;
    private Vector<Vector<Vector<Integer>>> regions;
    private int width;
    private int height;

    public String getType() {
        return type;
    }

    public int getMonitor_id() {
        return monitor_id;
    }

    public Vector<Vector<Vector<Integer>>> getRegions() {
        return regions;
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

    public int getWidth(){
        return width;
    }

    public int getHeight(){
        return height;
    }
}
