/*
 * Read-only holder for a height, a width and a zone list. getZones returns the stored list itself,
 * not a copy.
 */
package com.braverex.security.aiview.region;

import java.util.ArrayList;

public class ParamsCamera {
    private int height;
    private int width;
    private ArrayList<Zones> zones;

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public ArrayList<Zones> getZones() {
        return zones;
    }
}
