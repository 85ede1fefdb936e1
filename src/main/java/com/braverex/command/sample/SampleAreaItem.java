/*
 * Adapts a RoomItem to the AreaCommon interface, reading the name, ID and string form from the
 * wrapped room on each call.
 */
package com.braverex.command.sample;

import com.braverex.command.home.AreaCommon;
import com.braverex.sync.interfaces.data.RoomItem;

public class SampleAreaItem implements AreaCommon<RoomItem> {
    private RoomItem roomItem;

    public SampleAreaItem(RoomItem roomItem) {
        this.roomItem = roomItem;
    }

    @Override
    public String getAreaName() {
        return this.roomItem.getName();
    }

    @Override
    public String getAreaID() {
        // Concatenating with an empty string turns the room's ID into text, whatever type the room
        // returns it as.
        return "" + this.roomItem.getId();
    }

    @Override
    public RoomItem getAreaObject() {
        return this.roomItem;
    }

    @Override
    public String toString() {
        return this.roomItem.toString();
    }
}
