/*
 * Groups one air-conditioner zone's synced data: the mode and sleepMode integers, plus the nested
 * temperature and humidity objects registered as children under those keys.
 */
package com.braverex.sync.interfaces.airconditioner;

import com.braverex.sync.base.SyncBase;
import com.braverex.sync.base.SyncInteger;

public class AirConditionerZone extends SyncBase {
    public SyncInteger mode;
    public AirConditionerTemp tempBalance;
    public AirConditionerHumi humiBalance;
    public SyncInteger sleepMode;

    public AirConditionerZone() {
        add(mode = new SyncInteger(), "mode");
        add(tempBalance = new AirConditionerTemp(), "temperature");
        add(humiBalance = new AirConditionerHumi(), "humidity");
        add(sleepMode = new SyncInteger(), "sleepMode");
    }
}
