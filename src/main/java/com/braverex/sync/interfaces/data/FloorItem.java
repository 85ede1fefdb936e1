/*
 * Groups a floor's name with its rooms and music servers, which callers add one at a time.
 */
package com.braverex.sync.interfaces.data;

import com.braverex.musicv2.ssdp.ServerItem;

import java.util.ArrayList;

public class FloorItem implements Zone {
    private String name;

    private ArrayList<RoomItem> roomItems = new ArrayList<>();
    private ArrayList<ServerItem> serverItems = new ArrayList<>();

    public FloorItem(String name) {
        this.name = name;
    }

    public void addRoomItem(RoomItem item) {
        roomItems.add(item);
    }

    public void addServerMusicItem(ServerItem item) {
        serverItems.add(item);
    }

    @Override
    public String getName() {
        return name;
    }

    public ArrayList<RoomItem> getRoomItems() {
        // Both list getters return the stored lists themselves, so changes made through them
        // change this floor.
        return roomItems;
    }

    public ArrayList<ServerItem> getServerItems() {
        return serverItems;
    }

    public int getRoomSize() {
        return roomItems.size();
    }
}
