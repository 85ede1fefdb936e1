/*
 * Tracks one register of a named device and reports changes. The device is resolved by name lazily
 * and cached once found, and each updated call compares the fresh value with the stored one.
 */
package com.braverex.app.items;

import com.braverex.sync.interfaces.ApplicationService;

public class StateMonitor {

	private int register;
	private int registerValue;
	private String deviceID;
	private com.braverex.sync.interfaces.device.Device device;
	
	public StateMonitor(String deviceID, int register) {
		this.deviceID = deviceID;
		this.register = register;
		this.device = null;
		this.registerValue = 0;
	}
	
	/**
	 * Returns false while the device is unknown; the first nonzero read reports a change, since
	 * the stored value starts at 0.
	 */
	public boolean updated() {
		if (device == null) {
			device = ApplicationService.deviceService.getDeviceByName(deviceID);
		}
		
		if (device != null) {
			int newValue = device.getRegisterValue(register);
			boolean result = (newValue != registerValue);
			if (result) {
				registerValue = newValue;
			}
			
			return result;
		}
		
		return false;
	}
	
	public int getValue() {
		return this.registerValue;
	}
}
