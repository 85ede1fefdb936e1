/*
 * Builds one room from its XML element: name, icons, floor and a field of view clamped to 50..110,
 * followed by the room's contents. Child item elements are sent by their type attribute either to
 * physical devices, which are kept both in a key map and in an ordered list, or to virtual devices
 * and space items. State elements and the optional box, temperature, humidity and illuminance
 * children are read after that. Each device constructor also receives this room's id.
 */
package com.braverex.sync.interfaces.data;

import android.util.Log;

import com.braverex.util.Xml;

import java.util.ArrayList;
import java.util.HashMap;

public class RoomItem implements Zone {

    public static final String HOME_TYPE_ROOM = "room";
    public static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_ICON_3D = "icon3D";
    private static final String KEY_HOME_ICON = "iconHome";
    public static final String KEY_FLOOR = "floor";
    private static final String KEY_FOV = "fov";

    private static final String TYPE_BOX = "box";

    private static final String TYPE_ITEM = "item";
    private static final String TYPE_FAN = "fan";
    private static final String TYPE_RELAY = "relay";
    private static final String TYPE_TRIAC = "triac";
    private static final String TYPE_CURTAIN = "curtain";
    private static final String TYPE_AIR = "air conditioner";

    private static final String TYPE_TEMPERATURE = "temperature";
    private static final String TYPE_HUMIDITY = "humidity";
    private static final String TYPE_ILLUMINANCE = "illuminance";
    private static final String TYPE_STATE = "state";
    private static final String TYPE_LOCK = "lock";
    private static final String TV_TYPE = "tv";
    private static final String KTS_TYPE = "kts";


    private float fov;
    private int id;
    private String name;
    private String icon;
    private String icon3D;
    private String iconHome;
    private String floorName;

    private BoxItem box;
    private Temperature temperature;
    private Humidity humidity;
    private Illuminance illuminance;
    /**
     * Devices by key; a later item with the same key replaces the earlier one here, but both stay
     * in fullDeviceItems.
     */
    private HashMap<String, DeviceItem> devicesMap;
    /**
     * Every parsed physical device in file order, duplicates included.
     */
    private ArrayList<DeviceItem> fullDeviceItems;
    private ArrayList<State> stateItems;

    private ArrayList<VirtualDevice> virtualDevices;

    private ArrayList<SpaceItem> spaceItems;


    public RoomItem(int id, Xml roomXml) {
        this.id = id;
        name = roomXml.getAttrib(KEY_NAME);
        icon3D = roomXml.getAttrib(KEY_ICON_3D);
        iconHome = roomXml.getAttrib(KEY_HOME_ICON);
        floorName = roomXml.getAttrib(KEY_FLOOR);
        // The fov attribute must parse as a float, otherwise the constructor throws.
        fov = Float.parseFloat(roomXml.getAttrib(KEY_FOV));

        // The icon name is the second '/'-separated part of icon3D, with its last four characters
        // removed when it is longer than four, e.g. "rooms/kitchen.png" gives "kitchen"; icon3D
        // needs at least one '/'.
        icon = icon3D.split("/")[1];
        if (icon.length() > 4)
            icon = icon.substring(0, icon.length() - 4);
        // Clamps into 50..110, so 30 becomes 50 and 140 becomes 110.
        if (fov < 50)
            fov = 50;
        else if (fov > 110)
            fov = 110;

        // This runs last, after id is set, because each device built during loading receives id.
        loadData(roomXml);
    }

    public ArrayList<DeviceItem> getDeviceItems() {

        // A new list is built from the map on each call: one entry per key, in HashMap order
        // rather than file order, and editing it does not change the room.
        ArrayList<DeviceItem> deviceItems = new ArrayList<>(devicesMap.values());

        return deviceItems;
    }

    public ArrayList<DeviceItem> getFullDeviceItems() {
        return fullDeviceItems;
    }

    public ArrayList<VirtualDevice> getVirtualDevices() {
        return virtualDevices;
    }

    /**
     * True when at least one physical device was loaded; virtual devices and spaces don't count.
     */
    public boolean isDevice() {
        return devicesMap.size() != 0;
    }

    public String getName() {
        return name;
    }

    public String getIconHome() {
        return iconHome;
    }

    public String getFloorName() {
        return floorName;
    }

    public int getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public float getFov() {
        return fov;
    }

    public String getIcon3D() {
        return icon3D;
    }

    public BoxItem getBox() {
        return box;
    }

    public Temperature getTemperature() {
        return temperature;
    }

    public Humidity getHumidity() {
        return humidity;
    }

    public ArrayList<State> getStateItems() {
        return stateItems;
    }

    public ArrayList<SpaceItem> getSpaceItems() {
        return spaceItems;
    }

    private void loadData(Xml roomXml) {

        loadDevice(roomXml);

    }

    private void loadDevice(Xml roomXml) {
        // The collections are created before parsing, so their getters return empty lists, not
        // null, when the room has no children of that kind. Box, temperature, humidity and
        // illuminance stay null when their child element is absent.
        devicesMap = new HashMap<>();
        fullDeviceItems = new ArrayList<>();
        virtualDevices = new ArrayList<>();
        spaceItems = new ArrayList<>();
        stateItems = new ArrayList<>();
        Xml boxXml = roomXml.getChild(TYPE_BOX);
        if (boxXml != null)
            box = new BoxItem(boxXml);

        Xml item = roomXml.getChild(TYPE_ITEM);
        while (item != null) {
            String type = item.getAttrib("type");
            // An item without a type is skipped, and this branch advances the cursor itself
            // because the advance in the else branch is not reached.
            if (type == null)
                item = item.getNext(TYPE_ITEM);

            else {
                // Lowercasing makes type matching case-insensitive against the lowercase
                // constants; types that match no case fall through and are ignored.
                switch (type.toLowerCase()) {
                    case TYPE_LOCK:
                        DeviceLock lockItem = new DeviceLock(item, id);
                        devicesMap.put(lockItem.getKey(), lockItem);
                        Log.e("RoomItem", "loadDevice: " +lockItem.getName()+ lockItem.getKey());
                        fullDeviceItems.add(lockItem);
                        break;
                    case TYPE_FAN:
                        DeviceFan fanItem = new DeviceFan(item, id);
                        devicesMap.put(fanItem.getKey(), fanItem);
                        fullDeviceItems.add(fanItem);
                        break;
                    case TYPE_RELAY:
                        DeviceRelay lightItem = new DeviceRelay(item, id);
                        devicesMap.put(lightItem.getKey(), lightItem);
                        fullDeviceItems.add(lightItem);
                        break;
                    // Curtains use the same triac device class as triacs.
                    case TYPE_CURTAIN:
                    case TYPE_TRIAC:
                        DeviceTriac coverItem = new DeviceTriac(item, id);
                        devicesMap.put(coverItem.getKey(), coverItem);
                        fullDeviceItems.add(coverItem);
                        break;
                    case TYPE_AIR:
                        DeviceAir airItem = new DeviceAir(item, id);
                        devicesMap.put(airItem.getKey(), airItem);
                        fullDeviceItems.add(airItem);
                        break;
                    // TV and KTS items both build a DeviceTV and differ only in the number passed
                    // as the third argument.
                    case TV_TYPE:
                        DeviceTV deviceTV = new DeviceTV(item, id, 16);
                        devicesMap.put(deviceTV.getKey(), deviceTV);
                        fullDeviceItems.add(deviceTV);
                        break;
                    case KTS_TYPE:
                        DeviceTV deviceKTS = new DeviceTV(item, id, 19);
                        devicesMap.put(deviceKTS.getKey(), deviceKTS);
                        fullDeviceItems.add(deviceKTS);
                        break;
                    // Virtual devices and spaces go into their own lists, not devicesMap, so
                    // lookups by device key never find them.
                    case VirtualDevice.TYPE_ACS:
                    case VirtualDevice.TYPE_C1Z:
                    case VirtualDevice.TYPE_C1Z3:
                    case VirtualDevice.TYPE_CC6:
                    case VirtualDevice.TYPE_CT1Z:
                    case VirtualDevice.TYPE_CT2Z:
                    case VirtualDevice.TYPE_CT3Z:
                    case VirtualDevice.TYPE_CTZ:
                    case VirtualDevice.TYPE_MZA:
                        VirtualDevice virtualItem = new VirtualDevice(item);
                        virtualDevices.add(virtualItem);
                        break;
                    case SpaceItem.TYPE_SPACE:
                        SpaceItem spaceItem = new SpaceItem(item);
                        spaceItems.add(spaceItem);
                        break;
                }
                item = item.getNext(TYPE_ITEM);
            }

        }

        // State elements are read in document order, and each one needs the box attributes that
        // Item requires.
        Xml stateXml = roomXml.getChild(TYPE_STATE);
        while (stateXml != null) {
            State stateItem = new State(stateXml);
            stateItems.add(stateItem);
            stateXml = stateXml.getNext(TYPE_STATE);
        }
        Xml temperature = roomXml.getChild(TYPE_TEMPERATURE);
        if (temperature != null) {
            this.temperature = new Temperature(temperature);
        }
        Xml humidity = roomXml.getChild(TYPE_HUMIDITY);
        if (humidity != null) {
            this.humidity = new Humidity(humidity);
        }
        Xml illuminance = roomXml.getChild(TYPE_ILLUMINANCE);
        if (illuminance != null) {
            this.illuminance = new Illuminance(illuminance);
        }
    }

}
