/*
 * A named context holding devices in two views that share the same ContextDevice objects. One is a
 * flat contextDevices list sorted by duration, which ActiveContextThread runs in order. The other
 * is a set of per-room ContextRoom lists. It also holds optional music: a SongSelected and the
 * target ServerItems. addActiveDevice and removeActiveDevice keep both views in step, and
 * setDuration re-sorts both. Constructors build a blank context, a copy that shares lists, an "add
 * context" placeholder, or a context parsed from XML.
 */
package com.braverex.sync.interfaces.context;

import com.braverex.context.musicselcted.SongSelected;
import com.braverex.musicv2.ssdp.ServerItem;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.Xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class ContextItem implements Cloneable {

    /**
     * Id of the placeholder entry made by the no-argument constructor.
     */
    public static final int ADD_CONTEXT_ID = -1;

    private long id;
    private int roomID;
    private int important;
    private String name;
    private String icon;
    private SongSelected songSelected;
    private ArrayList<ContextRoom> contextRooms;
    private ArrayList<ContextDevice> contextDevices;
    private ArrayList<ServerItem> serverItems;

    public ContextItem(int roomID) {
        // The creation time in milliseconds serves as the new context's id.
        id = System.currentTimeMillis();
        contextRooms = new ArrayList<>();
        contextDevices = new ArrayList<>();
        icon = "default";
        this.roomID = roomID;
        important = 0;
        name = ApplicationService.languageManager.getValue("new_context");
        serverItems = new ArrayList<>();
        songSelected = new SongSelected();
    }

    /**
     * The copy shares the room and device lists with the source. songSelected and serverItems
     * start null and are recreated empty by their getters.
     */
    public ContextItem(ContextItem contextItem) {
        this.id = contextItem.getId();
        this.icon = contextItem.getIcon();
        this.name = contextItem.getName();
        this.roomID = contextItem.getRoomID();
        this.important = contextItem.getImportant();
        this.contextRooms = contextItem.getContextRooms();
        this.contextDevices = contextItem.getContextDevices();
    }

    /**
     * contextRooms and contextDevices stay null here, so only the id, name and icon getters are
     * usable on this placeholder.
     */
    public ContextItem() {
        id = ADD_CONTEXT_ID;
        name = ApplicationService.languageManager.getValue("context_add_context");
    }

    public ContextItem(Xml xml) {
        contextRooms = new ArrayList<>();
        contextDevices = new ArrayList<>();

        id = Long.parseLong(xml.getAttrib("id"));
        roomID = Integer.parseInt(xml.getAttrib("roomID"));
        name = xml.getAttrib("name");
        icon = xml.getAttrib("icon");
        important = Integer.parseInt(xml.getAttrib("important"));

        // Each "item" becomes a device added to its room, which is created the first time it is
        // seen, and to the flat list.
        Xml xmlItem = xml.getChild("item");
        while (xmlItem != null) {
            int idRoom = Integer.parseInt(xmlItem.getAttrib("idRoom"));
            ContextRoom contextRoom = createRoomContext(idRoom);
            ContextDevice contextDevice = new ContextDevice(xmlItem);
            contextRoom.addActiveDevice(contextDevice);
            contextDevices.add(contextDevice);
            xmlItem = xmlItem.getNext("item");
        }
        Xml source = xml.getChild("source");
        // Only the last "source" element is kept.
        while (source != null) {
            songSelected = new SongSelected(source);
            source = source.getNext("source");
        }
        Xml deviceMucsic = xml.getChild("deviceMucsic");
        // serverItems is not set in this constructor, so getServerItems creates the list on first
        // add.
        while (deviceMucsic != null) {
            ServerItem serverItem = new ServerItem(deviceMucsic);
            getServerItems().add(serverItem);
            deviceMucsic = deviceMucsic.getNext("deviceMucsic");
        }


        // The flat list is sorted once after all items are read. Rooms sort themselves on each
        // add.
        sort();
    }

    /**
     * Returns the existing room with this id, or adds a new one, so each room id appears once.
     */
    private ContextRoom createRoomContext(int idRoom) {
        for (ContextRoom contextRoom : contextRooms) {
            if (contextRoom.getId() == idRoom) {
                return contextRoom;
            }
        }

        ContextRoom contextRoom = new ContextRoom(idRoom);
        contextRooms.add(contextRoom);
        return contextRoom;
    }

    /**
     * A duplicate means the same key and the same on/off register. The same key with a different
     * register is added as a separate entry. Only this method and removeActiveDevice lock on the
     * context.
     */
    public synchronized void addActiveDevice(ContextDevice device) {
        for (ContextDevice contextDevice : contextDevices) {
            if (contextDevice.getKey().equals(device.getKey()) && contextDevice.getOnOffRegister() == device.getOnOffRegister()) {
                return;
            }
        }
        contextDevices.add(device);
        sort();
        boolean find = false;
        for (ContextRoom room : contextRooms) {
            if (room.getId() == device.getIdRoom()) {
                room.addActiveDevice(device);
                find = true;
                break;
            }
        }
        if (!find) {
            ContextRoom room = new ContextRoom(device.getIdRoom());
            contextRooms.add(room);
            room.addActiveDevice(device);
        }
    }

    public synchronized void removeActiveDevice(ContextDevice device) {
        for (ContextDevice contextDevice : contextDevices) {
            if (contextDevice.getKey().equals(device.getKey()) && contextDevice.getOnOffRegister() == device.getOnOffRegister()) {
                // The loop breaks right after remove, so the for-each iterator is never advanced
                // after the change.
                contextDevices.remove(contextDevice);
                break;
            }
        }
        for (ContextRoom room : contextRooms) {
            if (room.getId() == device.getIdRoom()) {
                // ContextRoom removes by equals, which ContextDevice does not override, so the
                // object passed must be the instance stored in the room. A room left empty is
                // dropped.
                room.removeActiveDevice(device);
                if (room.getContextDevices().size() == 0) {
                    contextRooms.remove(room);
                }
                break;
            }
        }
    }

    /**
     * Flattens the rooms for display as each non-empty room followed by its devices. For example,
     * rooms A with d1 and d2 and B with none give [A, d1, d2].
     */
    public ArrayList<Item> getDevices() {
        ArrayList<Item> items = new ArrayList<>();
        for (ContextRoom contextRoom : contextRooms) {
            if (contextRoom.isDevice()) {
                items.add(contextRoom);
                items.addAll(contextRoom.getContextDevices());
            }
        }
        return items;
    }

    private void sort() {
        Collections.sort(contextDevices, new Comparator<ContextDevice>() {
            @Override
            public int compare(ContextDevice contextDevice, ContextDevice contextDevice2) {
                // Ascending duration. Collections.sort is stable, so equal durations keep their
                // insertion order.
                return Float.compare(contextDevice.getDuration(), contextDevice2.getDuration());
            }
        });
    }

    public void setDuration(String key, float duration, int register) {
        // A duration of -1 or a null key is ignored. Only the first device matching both key and
        // register is updated.
        if (key == null || duration == -1) return;
        for (ContextRoom contextRoom : contextRooms) {
            for (ContextDevice contextDevice : contextRoom.getContextDevices()) {
                if (key.equals(contextDevice.getKey()) && register == contextDevice.getOnOffRegister()) {
                    contextDevice.setDuration(duration);
                    // Both the room list and the flat contextDevices list are re-sorted.
                    contextRoom.sort();
                    sort();
                    return;
                }
            }
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public int getRoomID() {
        return roomID;
    }

    public String getName() {
        return name;
    }

    /**
     * Created on demand, so callers never get null.
     */
    public SongSelected getSongSelected() {
        if (songSelected == null) {
            songSelected = new SongSelected();
        }
        return songSelected;
    }

    public String getIconNormal() {
        // An icon of "default" gives "ui/context/default.png", and getIconTap gives
        // "ui/context/default_tap.png".
        return String.format(Locale.getDefault(), "ui/context/%s.png", icon);
    }

    public String getIconTap() {
        return String.format(Locale.getDefault(), "ui/context/%s_tap.png", icon);
    }

    public void setImportant(int important) {
        this.important = important;
    }

    public int getImportant() {
        return important;
    }

    public ArrayList<ContextRoom> getContextRooms() {
        return contextRooms;
    }

    public ArrayList<ContextDevice> getContextDevices() {
        return contextDevices;
    }

    public ArrayList<ServerItem> getServerItems() {
        if (serverItems == null) {
            serverItems = new ArrayList<>();
        }
        return serverItems;
    }

    public boolean isDevice() {
        return contextDevices.size() != 0;
    }

    /**
     * Music counts as added only when the song is non-null and non-empty and at least one server
     * is chosen.
     */
    public boolean isAddMusic() {
        return !(getSongSelected().getSong() == null || "".equals(getSongSelected().getSong()))
                && getServerItems().size() > 0;
    }

    public void deleteMusic() {
        songSelected = new SongSelected();
        getServerItems().clear();
    }

    /**
     * Matches by the room id's string form, so "5" finds room 5. It returns null when no room
     * matches.
     */
    public ContextRoom getClientRoomContext(String roomID) {
        for (ContextRoom contextRoom : contextRooms) {
            if (roomID.equals(String.valueOf(contextRoom.getId()))) {
                return contextRoom;
            }
        }
        return null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // A shallow copy, which shares all lists and the song with the original.
        return super.clone();
    }

}
