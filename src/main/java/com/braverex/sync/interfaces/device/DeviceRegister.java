/*
 * Integer sync value used as the element type of the register map.
 */
package com.braverex.sync.interfaces.device;

import com.braverex.sync.base.SyncInteger;

public class DeviceRegister extends SyncInteger {

}
