package com.braverex.security.aiview.region;

import java.util.Vector;

/**
 * One fence zone: its polygons as [x, y] points. Field names match the JSON keys Gson uses.
 */
public class Zones {
    private int id;
    private String name;
    private Vector<Vector<Integer>> regions;

    public Zones(int id, String name, Vector<Vector<Integer>> regions) {
        this.id = id;
        this.name = name;
        this.regions = regions;
    }

    public Vector<Vector<Integer>> getRegions() {
        return regions;
    }
}
