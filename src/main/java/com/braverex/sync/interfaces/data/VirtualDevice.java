/*
 * A placed control panel on a room view, built from an item whose type is one of the codes listed
 * below, which RoomItem routes here. On top of the Item box it keeps the type in lowercase, the
 * image, the name and the device, plus one ButtonItem for each button child in document order.
 */
package com.braverex.sync.interfaces.data;

import com.braverex.util.Xml;

import java.util.ArrayList;

public class VirtualDevice extends Item {
    public static final String TYPE_C1Z3 = "c1z3";
    public static final String TYPE_CT1Z = "ct1z";
    public static final String TYPE_CT2Z = "ct2z";
    public static final String TYPE_CT3Z = "ct3z";
    public static final String TYPE_C1Z = "c1z";
    public static final String TYPE_CC6 = "cc6";
    public static final String TYPE_MZA = "mza";
    public static final String TYPE_CTZ = "ctz";
    public static final String TYPE_ACS = "acs";
    public static final String KEY_TYPE = "type";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_NAME = "name";
    public static final String KEY_DEVICE = "device";

    private String type;
    private String image;
    private String name;
    private String device;
    protected ArrayList<ButtonItem> buttonItems;

    public VirtualDevice(Xml item) {
        super(item);
        // Stored in lowercase, so comparisons with the lowercase TYPE constants work whatever case
        // the file uses.
        type = item.getAttrib(KEY_TYPE).toLowerCase();
        image = item.getAttrib(KEY_IMAGE);
        name = item.getAttrib(KEY_NAME);
        device = item.getAttrib(KEY_DEVICE);
        buttonItems = new ArrayList<>();

        // Walks the sibling button elements; an item with none leaves the list empty rather than
        // null.
        Xml buttonsXml = item.getChild("button");

        while (buttonsXml != null) {

            ButtonItem buttonItem = new ButtonItem(buttonsXml);
            buttonItems.add(buttonItem);

            buttonsXml = buttonsXml.getNext("button");

        }
    }

    public String getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getDevice() {
        return device;
    }

    public ArrayList<ButtonItem> getButtonItems() {
        return buttonItems;
    }
}
