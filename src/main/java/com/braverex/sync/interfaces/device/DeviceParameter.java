/*
 * Integer sync value used as the element type of the parameter map.
 */
package com.braverex.sync.interfaces.device;

import com.braverex.sync.base.SyncInteger;

public class DeviceParameter extends SyncInteger {
}
