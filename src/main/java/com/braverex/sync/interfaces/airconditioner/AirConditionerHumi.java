/*
 * Syncs one humidity integer, registered under the key "humidity", for an air-conditioner zone.
 */
package com.braverex.sync.interfaces.airconditioner;

import com.braverex.sync.base.SyncBase;
import com.braverex.sync.base.SyncInteger;

public class AirConditionerHumi extends SyncBase {
    public SyncInteger humidity;

    public AirConditionerHumi() {
        add(humidity = new SyncInteger(), "humidity");
    }
}
