/*
 * Holds one mode entry as three synced fields, registered under the names active, type and name so
 * that the base-class XML loading fills them.
 */
package com.braverex.sync.interfaces.home;

import com.braverex.sync.base.SyncBase;
import com.braverex.sync.base.SyncInteger;
import com.braverex.sync.base.SyncString;

public class Mode extends SyncBase {
    public SyncInteger Active;
    public SyncString Type;
    public SyncString Name;

    public Mode() {
        super();
        Active = new SyncInteger();
        add(Active, "active");
        Type = new SyncString();
        add(Type, "type");
        Name = new SyncString();
        add(Name, "name");
    }
}
