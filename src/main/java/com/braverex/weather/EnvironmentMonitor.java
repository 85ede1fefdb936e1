package com.braverex.weather;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.FileManager;
import com.braverex.util.Xml;

import java.util.ArrayList;

/**
 * 
 * Class quản lý toàn bộ trạng thái nhiệt độ, độ ẩm,... (tất cả vùng)
 * 
 */
public class EnvironmentMonitor {
	private ArrayList<AreaMonitor> areaArray = new ArrayList<AreaMonitor>();

	public EnvironmentMonitor() {
		createMonitor();
	}

	/**
	 * 
	 * Hàm lấy bộ quản lý nhiệt độ, độ ẩm theo vùng có ID xác định.
	 * 
	 * @param areaId
	 * @return bộ quản lý nhét độ, độ ẩm
	 */
	public AreaMonitor getAreaMonitorByID(int areaId) {
		// With duplicate room ids the first room in file order wins; null when none matches.
		for (int i = 0; i < areaArray.size(); i++) {
			AreaMonitor area = areaArray.get(i);
			if (area.areaID == areaId) {
				return area;
			}
		}

		return null;
	}

	private void createMonitor() {
		Xml temp = FileManager
				.loadXml(ApplicationService.homeFolder + "device/home.xml");
		if (temp == null) {
			return;
		}

		Xml child = temp.getChild("room");
		while (child != null) {
			int id;
			try {
				id = Integer.parseInt(child.getAttrib("id"));
			} catch (NumberFormatException e) {
				child = child.getNext("room");
				continue;
			}

			AreaMonitor e = new AreaMonitor(id, child);
			areaArray.add(e);
			child = child.getNext("room");
		}
	}
}
