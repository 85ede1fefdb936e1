/*
 * Collects DeviceItems under a group name. getListDevice returns the list itself, so callers fill
 * it directly, and the name doubles as the room id for getRoomName.
 */
package com.braverex.sync.interfaces.home.device;

import com.braverex.sync.interfaces.ApplicationService;

import java.util.ArrayList;

public class GroupItem implements InterfaceItem {
    private final ArrayList<DeviceItem> listDevice;

    private final String nameGroup;

    public GroupItem(String nameGroup) {
        this.nameGroup = nameGroup;
        listDevice = new ArrayList<>();
    }

    public ArrayList<DeviceItem> getListDevice() {
        return listDevice;
    }

    @Override
    public String getRoomName() {
        // Passes the group name where DeviceItem passes a room id.
        return ApplicationService.homeDataService.getRoomName(nameGroup);
    }

    public String getNameGroup() {
        return nameGroup;
    }

    @Override
    public void updateUI() {

    }
}
