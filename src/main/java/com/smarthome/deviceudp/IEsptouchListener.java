package com.smarthome.deviceudp;

/**
 * The listener will be triggered when a {@link IEsptouchResult} is generated.
 */
public interface IEsptouchListener {
	/**
	 * callback when a {@link IEsptouchResult} is generated.
	 * 
	 * @param result
	 *            the generated result
	 */
	void onEsptouchResultAdded(IEsptouchResult result);
}
