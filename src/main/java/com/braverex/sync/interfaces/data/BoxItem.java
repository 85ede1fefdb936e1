/*
 * Reads six face strings and a size for a box element from its XML attributes and exposes them
 * read-only.
 */
package com.braverex.sync.interfaces.data;

import com.braverex.util.Xml;

public class BoxItem {
    public static final String TYPE_BOX = "box";
    private String front;
    private String left;
    private String back;
    private String right;
    private String up;
    private String down;
    private int size;

    public BoxItem(Xml xml) {
        // Face attributes are kept exactly as getAttrib returns them, with no defaults, unlike
        // ButtonItem.
        this.front = xml.getAttrib("front");
        this.left = xml.getAttrib("left");
        this.back = xml.getAttrib("back");
        this.right = xml.getAttrib("right");
        this.up = xml.getAttrib("up");
        this.down = xml.getAttrib("down");
        // size is required: a missing or non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        this.size = Integer.parseInt(xml.getAttrib("size"));
    }

    public String getFront() {
        return front;
    }

    public String getLeft() {
        return left;
    }

    public String getBack() {
        return back;
    }

    public String getRight() {
        return right;
    }

    public String getUp() {
        return up;
    }

    public String getDown() {
        return down;
    }

    public int getSize() {
        return size;
    }
}
