/*
 * Wraps a map of AreaSettingItem entries, bound under the key items, that holds an area's name,
 * value and type settings.
 */
package com.braverex.sync.interfaces.home;

import com.braverex.sync.base.Sync;
import com.braverex.sync.base.SyncBase;
import com.braverex.sync.base.SyncMap;

public class AreaSetting extends SyncBase {

    public SyncMap settings = new SyncMap() {
        @Override
        public Sync createElement() {
            return new AreaSettingItem();
        }
    };

    public AreaSetting() {
        add(settings, "items");
    }

}
