/*
 * Callback for a binary UDP exchange: reply payload or failure.
 */
package com.smarthome.udp;

public interface Udpbyte {

	void udpresult(byte[] result);
	void udpfailure(Exception e);
}
