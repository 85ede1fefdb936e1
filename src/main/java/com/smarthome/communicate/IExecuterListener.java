/*
 * Declares one callback, onReceived, through which a listener is handed a byte array.
 */
package com.smarthome.communicate;

public interface IExecuterListener {
	void onReceived(byte[] data);
}
