/*
 * Holds one grid tile's label key, asset icon path and screen type. getName resolves the key
 * through the language manager on each call, so the label follows the current language.
 */
package com.smarthome.main.appfragment;

import com.braverex.sync.interfaces.ApplicationService;

public class AppItem {
    private String icon;
    private int type;
    private String name;

    public AppItem(String name, String icon, int type) {
        this.name = name;
        this.icon = icon;
        this.type = type;
    }

    public String getName() {
        return ApplicationService.languageManager.getValue(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }
}
