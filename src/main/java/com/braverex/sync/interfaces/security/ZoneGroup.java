package com.braverex.sync.interfaces.security;

import com.braverex.util.Xml;

import java.util.ArrayList;

public class ZoneGroup {
	/* Cac thuoc tinh cua nhom khu vuc */
	private int id;
	private String floor;
	private String image;

	/* Du lieu ve cac khu vuc thuoc nhom khu vuc */
	private ArrayList<Zone> zones;
	private Zone defaultZone;

	/* Du lieu ve cac thiet bi dieu khien trong khu vuc */
	private ArrayList<Device> devices;
    private ArrayList<DeviceState> deviceStates;
	
	/*
	 * Khoi tao nhom khu vuc
	 * @param xml Node root xml hop le chua cac thong tin ve 1 nhom khu vuc
	 * @throws NumberFormatException
	 */
	public ZoneGroup(Xml xml) throws NumberFormatException {
		// Doi tuong xml duoc truyen ve phai ko null
		
		this.id = Integer.parseInt(xml.getAttrib("id"));
        // The floor value is read from the "name" attribute, not from a "floor" attribute.
        this.floor = xml.getAttrib("name");
        this.image = xml.getAttrib("image");

        this.zones = new ArrayList<Zone>();
        // A zone whose XML fails number parsing is skipped and the rest are still loaded. If
        // several zones are default, the last one wins. If none is, defaultZone stays null.
        for (Xml child = xml.getChild("zone"); child != null; child = child.getNext("zone")) {
            try {
                Zone zone = new Zone(child);
                zones.add(zone);
                if (zone.isDefault()) {
                    defaultZone = zone;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        
        devices = new ArrayList<>();
        for (Xml child = xml.getChild("item"); child != null; child = child.getNext("item")) {
            String relay = child.getAttrib("type");
            // Only "item" children with type "relay" become devices. Any other type is ignored.
            if (relay != null && "relay".equals(relay)) {
                try {
                    Device device = new Device(child);
                    devices.add(device);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        
        //Trang thai cua cac thiet bi
        deviceStates = new ArrayList<DeviceState>();
        for (Xml child = xml.getChild("state"); child != null; child = child.getNext("state")) {
            String type = child.getAttrib("type");
            // A "state" child without a type attribute is skipped.
            if (type != null) {
                try {
                    DeviceState deviceState = new DeviceState(child);
                    deviceStates.add(deviceState);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
	}
	
	/*
	 * Lay khu vuc thuoc nhom
	 * @return Mang khu vuc
	 */
	public ArrayList<Zone> getZones() {
		// The same list instance is returned each time, so changes made by callers change this
		// group's zones.
		if (zones == null) {
			zones = new ArrayList<Zone>();
		}
		return zones;
	}
	
	/*
	 * Lay id cua group
	 * @return id
	 */
	public int getId() {
		return id;
	}

	/*
	 * Lay tang
	 * @return ten tang
	 */
	public String getFloor() {
		return floor;
	}

	/*
	 * Lay anh minh hoa cua group
	 * @return Ten anh
	 */
	public String getImage() {
		return image;
	}

	/*
	 * Lay khu vuc mac dinh
	 * @return Khu vuc mac dinh
	 */
	public Zone getDefaultZone() {
		return defaultZone;
	}

	/*
	 * Lay ID cua khu vuc mac dinh
	 * @return ID khu vuc mac dinh
	 */
	public int getDefaultZoneID() {
		// Throws NullPointerException when no zone was marked default.
		return defaultZone.getId();
	}

	/*
	 * Lay khu vuc theo ID
	 * @param id ID cua khu vuc can lay
	 * @return Khu vuc theo ID
	 */
	public Zone getZoneByID(int id) {
		// Returns the first zone with a matching id, or null if none matches.
		for (Zone item : zones) {
			if (id == item.getId())
				return item;
		}
		return null;
	}

	/*
	 * Lay mang cac thiet bi
	 * @return Mang cac thiet bi
	 */
	public ArrayList<Device> getDevices() {
		if (devices == null) {
			devices = new ArrayList<Device>();
		}
		return devices;
	}
	
	/*
	 * Lay mang trang thai cua cac thiet bi
	 * @return Mang trang thai cua cac thiet bi
	 */
	public ArrayList<DeviceState> getDeviceStates() {
		if (deviceStates == null) {
			deviceStates = new ArrayList<DeviceState>();
		}
		return deviceStates;
	}
}
