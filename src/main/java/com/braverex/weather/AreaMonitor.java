package com.braverex.weather;

import com.braverex.app.items.StateMonitor;
import com.braverex.util.Xml;

/**
 * 
 * Class quản lý trạng thái nhiệt độ, độ ẩm, trạng thái thời tiết từng vùng (khu
 * vực trong nhà)
 * 
 */
public class AreaMonitor {
	public int areaID = 0; // ID
	public StateMonitor tempInteger = null; // nhiệt độ hàng chỉ (nguyên)
	public StateMonitor tempFractional = null; // nhiệt độ hàng thập phân (phần
												// lẻ điều chỉnh cho nhiệt độ
												// chính xác)
	public StateMonitor humidity = null; // độ ẩm

	/**
	 * Each monitor stays null when its element, device or register is missing; a non-numeric
	 * register or adjust value throws NumberFormatException out of the constructor.
	 */
	public AreaMonitor(int areaID, Xml temp) {
		this.areaID = areaID;
		Xml xml;
		xml = temp.getChild("temperature");
		if (xml != null) {
			String device = xml.getAttrib("device");
			String register = xml.getAttrib("register");
			if (device != null && register != null) {
				tempInteger = new StateMonitor(device, Integer.parseInt(register));
			}

			String adjust = xml.getAttrib("adjust");
			// Reuses the temperature device with the adjust register, so this can be set even when
			// register is absent.
			if (device != null && adjust != null) {
				tempFractional = new StateMonitor(device, Integer.parseInt(adjust));
			}
		}

		xml = temp.getChild("humidity");
		if (xml != null) {
			String device = xml.getAttrib("device");
			String register = xml.getAttrib("register");
			if (device != null && register != null) {
				humidity = new StateMonitor(device, Integer.parseInt(register));
			}
		}
	}

	public StateMonitor getTempInteger() {
		return tempInteger;
	}

	public StateMonitor getTempFractional() {
		return tempFractional;
	}

	public StateMonitor getHumidity() {
		return humidity;
	}
}
