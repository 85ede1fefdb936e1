/*
 * Base for elements placed on a room view: it reads the box attributes left, top, width, height
 * and side, plus an optional group, from an XML element.
 */
package com.braverex.sync.interfaces.data;

import com.braverex.util.Xml;

public class Item {

    private int left;
    private int top;
    private int width;
    private int height;
    private int side;
    private int group;

    /**
     * The five box attributes are trimmed and must be integers, so " 12 " gives 12 but a
     * non-numeric value throws. Group is not trimmed and becomes 1 whenever it fails to parse, so
     * " 2" also gives 1.
     */
    public Item(Xml item) {
        left = Integer.parseInt(item.getAttrib("left").trim());
        top = Integer.parseInt(item.getAttrib("top").trim());
        width = Integer.parseInt(item.getAttrib("width").trim());
        height = Integer.parseInt(item.getAttrib("height").trim());
        side = Integer.parseInt(item.getAttrib("side").trim());

        try {
            group = Integer.parseInt(item.getAttrib("group"));
        } catch (NumberFormatException e) {
            group = 1;
        }
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getSide() {
        return side;
    }

    public int getGroup() {
        return group;
    }
}
