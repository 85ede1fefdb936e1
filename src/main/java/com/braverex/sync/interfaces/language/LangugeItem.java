/*
 * Holds one translated string read from an item element: its lookup key, its displayed value and
 * its description, each taken straight from the attribute of that name.
 */
package com.braverex.sync.interfaces.language;

import com.braverex.util.Xml;

public class LangugeItem {
    private String key;
    private String vaule;
    private String description;

    public LangugeItem(Xml xml) {
        key = xml.getAttrib("key");
        vaule = xml.getAttrib("value");
        description = xml.getAttrib("description");
    }

    public String getKey() {
        return key;
    }

    public String getVaule() {
        return vaule;
    }

    public String getDescription() {
        return description;
    }
}
