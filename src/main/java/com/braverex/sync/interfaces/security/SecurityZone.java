/*
 * Holds one zone's server values as sync fields registered under their XML keys; the public fields
 * let SecurityManager and SecurityZoneItem read them directly.
 */
package com.braverex.sync.interfaces.security;

import com.braverex.sync.base.SyncBase;
import com.braverex.sync.base.SyncInteger;
import com.braverex.sync.base.SyncString;

public class SecurityZone extends SyncBase {
    public SyncString name = new SyncString();
    /**
     * Stored under the XML key zoneID; GetZoneByID compares this text with a number.
     */
    public SyncString ID = new SyncString();
    public SyncInteger motion = new SyncInteger();
    public SyncInteger monitor = new SyncInteger();
    public SyncInteger warning = new SyncInteger();
    public SyncString time = new SyncString();
    public SyncInteger security = new SyncInteger();
    public SyncInteger enable = new SyncInteger();

    public SecurityZone() {
        super();
        add(name, "name");
        add(ID, "zoneID");
        add(motion, "motion");
        add(warning, "warning");
        add(time, "time");
        add(monitor, "monitor");
        add(security, "security");
        add(enable, "enable");
    }
}
