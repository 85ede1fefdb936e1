/*
 * Groups the context devices of one room. Its name is looked up once from homeDataService when the
 * room is built. The list is re-sorted by ascending duration after each add and whenever
 * ContextItem calls sort. ContextItem adds and removes the same ContextDevice objects it keeps in
 * its flat list.
 */
package com.braverex.sync.interfaces.context;

import com.braverex.sync.interfaces.ApplicationService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ContextRoom implements Item, Cloneable {

    private int id;
    private String name;
    private ArrayList<ContextDevice> contextDevices;

    public ContextRoom(int idRoom) {
        this.id = idRoom;
        // getRoomFromID must return a room for this id, or construction fails.
        name = ApplicationService.homeDataService.getRoomFromID(idRoom).getName();
        contextDevices = new ArrayList<>();
    }

    public void addActiveDevice(ContextDevice device) {
        contextDevices.add(device);
        sort();
    }

    public void removeActiveDevice(ContextDevice device) {
        // Removes by identity and does not re-sort, since removing an entry keeps the remaining
        // order.
        contextDevices.remove(device);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public boolean isDevice() {
        return contextDevices.size() != 0;
    }

    public ArrayList<ContextDevice> getContextDevices() {
        return contextDevices;
    }

    public void sort() {
        Collections.sort(contextDevices, new Comparator<ContextDevice>() {
            @Override
            public int compare(ContextDevice contextDevice, ContextDevice contextDevice2) {
                return Float.compare(contextDevice.getDuration(), contextDevice2.getDuration());
            }
        });
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
