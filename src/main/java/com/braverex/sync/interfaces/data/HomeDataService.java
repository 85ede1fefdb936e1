/*
 * Loads the home layout from device/home.xml (prefixed by ApplicationService.homeFolder when that
 * is set) into floors and rooms once, at construction, and then answers lookups over them. Each
 * room element becomes a RoomItem that goes both into the flat room list and into the FloorItem
 * named by its floor attribute, so the two lists share the same room objects. Lookups scan these
 * lists linearly and match room ids either as ints or as their decimal text.
 */
package com.braverex.sync.interfaces.data;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.FileManager;
import com.braverex.util.Xml;

import java.util.ArrayList;
import java.util.List;

public class HomeDataService {

    private ArrayList<FloorItem> floorItems;
    private ArrayList<RoomItem> roomItems;
    private boolean isHome;

    /**
     * The lists must exist before create() runs, because create() adds to them and getFloorByName
     * iterates floorItems.
     */
    public HomeDataService() {
        floorItems = new ArrayList<>();
        roomItems = new ArrayList<>();
        create();
    }

    /**
     * Matches the name ignoring case; a null floorName matches only a floor whose name is null,
     * and no match returns null.
     */
    public FloorItem getFloorByName(String floorName) {
        for (FloorItem floorItem : floorItems) {
            if (floorItem.getName() == null ? floorName == null : floorItem.getName().equalsIgnoreCase(floorName))
                return floorItem;
        }
        return null;
    }

    /**
     * An unknown id does not give null: it falls back to the first loaded room, and only an empty
     * home returns null.
     */
    public RoomItem getRoomFromID(int id) {
        for (RoomItem roomItem : roomItems) {
            if (id == (roomItem.getId()))
                return roomItem;
        }
        return roomItems.size() != 0 ? roomItems.get(0) : null;
    }

    /**
     * Compares room, ignoring case, with each id's decimal text, so "7" matches id 7 but "07" does
     * not; room must not be null.
     */
    public String getRoomName(String room) {
        List<RoomItem> list = getRoomItems();
        for (RoomItem roomItem : list)
            if (room.equalsIgnoreCase(roomItem.getId() + ""))
                return roomItem.getName();
        return null;
    }

    /**
     * Finds the room the same way as getRoomName, then the device by key ignoring case, and
     * returns null if either step fails.
     */
    public DeviceItem getDevice(String roomID, String key) {
        List<RoomItem> roomItems = getRoomItems();

        for (RoomItem roomItem : roomItems) {
            if (roomID.equalsIgnoreCase(roomItem.getId() + "")) {
                List<DeviceItem> deviceItems = roomItem.getDeviceItems();
                for (DeviceItem deviceItem : deviceItems) {
                    if (key.equalsIgnoreCase(deviceItem.getKey())) {
                        return deviceItem;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Searches every room for a device whose device name is exactly equal and whose set register
     * matches. Inside a room the order comes from the room's device map, so with several matches
     * the one returned does not follow file order.
     */
    public DeviceItem getRoomID(String device, int register) {

        List<RoomItem> roomItems = getRoomItems();

        for (RoomItem roomItem : roomItems) {

            List<DeviceItem> deviceItems = roomItem.getDeviceItems();

            for (DeviceItem deviceItem : deviceItems) {
                if (device.equals(deviceItem.getDevice()) && register == deviceItem.getSetRegister()) {
                    return deviceItem;
                }
            }

        }

        return null;

    }

    /**
     * Needs at least one loaded room, since an empty list throws here.
     */
    public int getFirstRoom() {

        return roomItems.get(0).getId();
    }

    /**
     * These are the live lists, so changes made by callers change this service's state.
     */
    public ArrayList<FloorItem> getFloorItems() {
        return floorItems;
    }

    public ArrayList<RoomItem> getRoomItems() {
        return roomItems;
    }

    public boolean isHome() {
        return isHome;
    }

    private void create() {
        String path = "device/home.xml";
        if (ApplicationService.homeFolder != null)
            path = ApplicationService.homeFolder + path;
        Xml xml = FileManager.loadXml(path);
        // A missing or unreadable file leaves both lists empty and isHome false.
        if (xml == null)
            return;
        Xml roomXml = xml.getChild(RoomItem.HOME_TYPE_ROOM);
        while (roomXml != null) {
            // This is set before the id is checked, so even a room element with a bad id marks the
            // home as present.
            isHome = true;
            String floorName = roomXml.getAttrib("floor");
            FloorItem floorItem = getFloorByName(floorName);
            // A floor is created the first time its name is seen, even when that room is then
            // skipped for a bad id.
            if (floorItem == null) {
                floorItem = new FloorItem(floorName);
                floorItems.add(floorItem);
            }
            int idItem;
            try {
                idItem = Integer.parseInt(roomXml.getAttrib("id"));
            } catch (NumberFormatException e) {
                roomXml = roomXml.getNext(RoomItem.HOME_TYPE_ROOM);
                continue;
            }

            RoomItem roomItem = new RoomItem(idItem, roomXml);
            floorItem.addRoomItem(roomItem);
            roomItems.add(roomItem);

            roomXml = roomXml.getNext(RoomItem.HOME_TYPE_ROOM);
        }
    }
}
