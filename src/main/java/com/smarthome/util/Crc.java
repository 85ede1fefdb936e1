package com.smarthome.util;

/**
 * 命令帧的校验码
 */
public class Crc {
	/**
	 * CRC-16/MODBUS (polynomial 0xA001 reflected, start 0xFFFF) of data[start] up to data[end - 1],
	 * returned low byte first, as it is appended to a frame.
	 */
	public static byte[] Calculate(byte[] data, int start, int end) {
		int crc = 0xFFFF;
		for (int i = start; i < end; i++) {
			crc ^= data[i] & 0xFF;
			for (int j = 0; j < 8; j++) {
				crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
			}
		}
		return new byte[] { (byte) crc, (byte) (crc >> 8) };
	}
}
