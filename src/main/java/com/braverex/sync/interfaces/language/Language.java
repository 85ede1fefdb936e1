/*
 * Represents one selectable language whose strings live in a separate XML file under the language
 * folder. The constructor reads the display value, the source file name and the default flag, and
 * it loads the strings at once only for the default language. setDefault loads them when a
 * language becomes the default later. Lookups go through a key-to-item table that loadSource
 * fills.
 */
package com.braverex.sync.interfaces.language;

import com.braverex.util.FileManager;
import com.braverex.util.Xml;

import java.util.Hashtable;

public class Language {
    private String value;
    private String source;
    private boolean isDefault;

    private Hashtable<String, LangugeItem> items;
    private boolean isLoaded;

    public Language(Xml xml) {
        this.value = xml.getAttrib("value");
        this.source = xml.getAttrib("source");

        try {
            // A missing default attribute makes parseInt throw NumberFormatException, so both that
            // case and non-numeric text count as not default. Only the value 1 counts as default.
            this.isDefault = Integer.parseInt(xml.getAttrib("default")) == 1 ? true : false;
        } catch (NumberFormatException e) {
            this.isDefault = false;
        }

        this.items = new Hashtable<String, LangugeItem>();

        if (this.isDefault) {
            this.loadSource();
        }

        this.isLoaded = false;
    }

    public String getValue() {
        return this.value;
    }

    public String getSource() {
        return this.source;
    }

    public boolean isDefault() {
        return this.isDefault;
    }

    public void setDefault(boolean state) {
        this.isDefault = state;
        if (!this.isLoaded && this.isDefault) {
            this.loadSource();
        }
    }

    /**
     * Returns the literal text NULL for an unknown key, so callers always get a string. Hashtable
     * throws NullPointerException on a null key.
     */
    public String getValue(String key) {
        if (this.items.containsKey(key)) {
            LangugeItem item = this.items.get(key);
            if (item != null) {
                return item.getVaule();
            }
        }
        return "NULL";
    }

    public String toString() {
        return this.value;
    }

    private void loadSource() {
        this.isLoaded = true;
        // If the file is missing, the table stays empty and every lookup then gives NULL.
        Xml xml = FileManager.loadXmlFromHome("language/" + this.source);
        if (xml == null) {
            return;
        }
        Xml xmlTemp = xml.getChild("item");
        while (xmlTemp != null) {
            LangugeItem langItem = new LangugeItem(xmlTemp);
            // The first item with a given key wins, and later duplicates are skipped.
            if (!this.items.containsKey(langItem.getKey())) {
                this.items.put(langItem.getKey(), langItem);
            }
            xmlTemp = xmlTemp.getNext("item");
        }
    }
}
