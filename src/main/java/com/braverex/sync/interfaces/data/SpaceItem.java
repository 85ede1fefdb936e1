/*
 * A placed area of a room view that points to a room: besides the Item box it reads a name, a
 * direction and a room id, which must be an integer or construction throws.
 */
package com.braverex.sync.interfaces.data;

import com.braverex.util.Xml;

public class SpaceItem extends Item {

    public static final String TYPE_SPACE = "space";
    private String name;
    private String direction;
    private int room;

    public SpaceItem(Xml item) {
        super(item);
        name = item.getAttrib("name");
        direction = item.getAttrib("direction");
        room = Integer.parseInt(item.getAttrib("room"));
    }

    public String getName() {
        return name;
    }

    public String getDirection() {
        return direction;
    }

    public int getRoom() {
        return room;
    }
}
