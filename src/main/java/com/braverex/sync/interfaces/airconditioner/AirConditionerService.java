package com.braverex.sync.interfaces.airconditioner;

import com.braverex.sync.base.Sync;
import com.braverex.sync.base.SyncBase;
import com.braverex.sync.base.SyncMap;

/**
 * Air conditioner zones of the "environment" service, one AirConditionerZone per item key.
 */
public class AirConditionerService extends SyncBase {
    public ZoneMap zones;

    public AirConditionerService() {
        zones = new ZoneMap();
        add(zones, "environment");
    }

    public class ZoneMap extends SyncMap {
        @Override
        public Sync createElement() {
            return new AirConditionerZone();
        }
    }
}
