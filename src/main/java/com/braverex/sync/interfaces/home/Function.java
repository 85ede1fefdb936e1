/*
 * Describes one function of an area. It has text fields for name, last activation and icon, and
 * integer fields for available, active, full, authorized and important, each bound to a key
 * through add. The getters return the current synced values, and Area counts a function as active
 * when its available value is nonzero.
 */
package com.braverex.sync.interfaces.home;

import com.braverex.sync.base.SyncBase;
import com.braverex.sync.base.SyncInteger;
import com.braverex.sync.base.SyncString;

public class Function extends SyncBase {

    private SyncString name;
    private SyncInteger available;
    private SyncInteger active;
    private SyncInteger full;
    private SyncString lastActivate;
    private SyncInteger authorized;
    private SyncInteger important;
    private SyncString icon;
    private String iconValue;
    public Function() {
        name = new SyncString();
        available = new SyncInteger();
        active = new SyncInteger();
        full = new SyncInteger();
        lastActivate = new SyncString();
        authorized = new SyncInteger();
        important = new SyncInteger();
        icon = new SyncString();
        add(name, "name");
        add(available, "available");
        add(active, "active");
        add(full, "full");
        // The lastActivate field is stored under the shorter key last.
        add(lastActivate, "last");
        add(authorized, "authorized");
        add(important, "important");
        add(icon, "icon");
    }

    /**
     * Returns the text synced under the icon key.
     */
    public String getIconConText() {
        return icon.getValue();
    }

    public int getAvailable() {
        return available.getValue();
    }

    public int getActive() {
        return active.getValue();
    }

    public int getFull() {
        return full.getValue();
    }

    public String getLastActivate() {
        return lastActivate.getValue();
    }

    public int getAuthorized() {
        return authorized.getValue();
    }

    public String getName() {
        return name.getValue();
    }

    public int getImportant() {
        return important.getValue();
    }
}
