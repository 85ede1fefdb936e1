/*
 * A placed status element on a room view, read from a state element: on top of the Item box it
 * keeps type, name, source and device text, plus two optional numbers.
 */
package com.braverex.sync.interfaces.data;

import com.braverex.util.Xml;

public class State extends Item {

    public static final String TYPE_SPACE = "space";
    private String type;
    private String name;
    private String source;
    private String device;
    private int current;
    private int luminance;

    public State(Xml item) {
        super(item);
        type = item.getAttrib("type");
        name = item.getAttrib("name");

        source = item.getAttrib("source");
        device = item.getAttrib("device");
        // A current value that fails to parse becomes -1, while a bad luminance becomes 0, so the
        // two defaults differ.
        try {
            current = Integer.parseInt(item.getAttrib("current"));
        } catch (NumberFormatException e) {
            current = -1;
        }

        try {
            luminance = Integer.parseInt(item.getAttrib("luminance"));
        } catch (NumberFormatException e) {
            luminance = 0;
        }
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
    }

    public String getDevice() {
        return device;
    }

    public int getCurrent() {
        return current;
    }

    public int getLuminance() {
        return luminance;
    }
}
