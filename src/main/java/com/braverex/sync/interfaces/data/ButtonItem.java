/*
 * Reads a button's id, icon and name from XML, filling in defaults for attributes that are absent.
 */
package com.braverex.sync.interfaces.data;

import com.braverex.util.Xml;

public class ButtonItem {

    private String name;
    private String icon;
    private int id;

    public ButtonItem(Xml xml) {
        String temp = xml.getAttrib("id");
        // A null attribute gives id 0, icon "empty" and name "", so getIcon and getName never
        // return null.
        this.id = temp != null ? Integer.parseInt(temp) : 0;

        temp = xml.getAttrib("icon");
        this.icon = temp != null ? temp : "empty";

        temp = xml.getAttrib("name");
        this.name = temp != null ? temp : "";
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }
}
