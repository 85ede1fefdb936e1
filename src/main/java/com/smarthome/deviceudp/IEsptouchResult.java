package com.smarthome.deviceudp;

import java.net.InetAddress;

/**
 * The interface with the result of esptouch<br>
 * 
 * You should check {@link #isSuc()} to know whether the execution is success
 * and then call {@link #getInetAddress()} to get the device's InetAddress.
 * 
 * @see IEsptouchTask
 */
public interface IEsptouchResult {
	/**
	 * check whether this result is cancelled
	 * 
	 * @return whether this result is cancelled
	 */
	boolean isCancelled();

	/**
	 * Indicate whether the esptouch procedure is suc
	 * 
	 * @return boolean
	 */
	boolean isSuc();

	/**
	 * Get the bssid of the device which is being configured.
	 * 
	 * @return the bssid of the device which is being configured
	 */
	String getBssid();

	/**
	 * Get the ip address of the device which is being configured.
	 * 
	 * @return InetAddress
	 */
	InetAddress getInetAddress();

}
