package com.smarthome.udp;

/**
 * 地址和报文数字的转换
 */
public class Utility {
	/**
	 * Turns an address as WifiInfo gives it (first byte lowest) into text, e.g. 0x0104A8C0 gives
	 * "192.168.4.1".
	 */
	public static String intToIp(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}

	/** High byte first, as in the packet header. */
	public static byte[] short2Byte(short value) {
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	public static short byte2Short(byte[] b) {
		return (short) (((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
	}
}
