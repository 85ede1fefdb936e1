/*
 * One area setting, with name, value and type kept as strings and bound to keys of the same names.
 */
package com.braverex.sync.interfaces.home;

import com.braverex.sync.base.SyncBase;
import com.braverex.sync.base.SyncString;

public class AreaSettingItem extends SyncBase {

    public SyncString name = new SyncString();
    public SyncString value = new SyncString();
    public SyncString type = new SyncString();

    public AreaSettingItem() {
        add(name, "name");
        add(value, "value");
        add(type, "type");
    }

}
