/*
 * Places a selectable channel item on screen. Three constructors build the item from an XML node,
 * a DeviceItem or a VirtualDevice, and each covers the item with a GLButton of the item's width
 * and height. For items whose side is above 3, that button is rotated and shifted by the item's
 * left and top. A click on the button opens the shared ChannelControl and then posts a
 * CHANNEL_SELECTED message through enqueueMessage.
 */
package com.braverex.app.items;

import com.braverex.device.DeviceContainer;
import com.braverex.glui.GLButton;
import com.braverex.glui.GLObject;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.braverex.sync.interfaces.data.VirtualDevice;
import com.braverex.util.Xml;

public class Channel extends ObjectItem {
    /**
     * The control bar opened on selection; getChannel hands out this same instance.
     */
    private ChannelControl channelControl;

    private GLButton button;

    public Channel(Xml node, double bulbRotation,
                   ChannelControl channelControl) {
        super(node, bulbRotation);
        // Only this constructor reads side itself, and a non-numeric "side" attribute makes
        // Integer.valueOf throw, so the item is not built.
        side = Integer.valueOf(node.getAttrib("side"));
        this.channelControl = channelControl;

        button = new GLButton(
                TextureManager.loadTextureFromUI("main/empty.png"),
                TextureManager.loadTextureFromUI("main/semiwhite.png"));
        // Width and height come straight from the node, so the clickable area matches the item's
        // declared size; non-numeric values throw here too.
        button.setSize(Float.valueOf(node.getAttrib("width")),
                Float.valueOf(node.getAttrib("height")));
        button.setLocation(0, 0);
        // Sides above 3 get the button turned by -90 around two axes and then moved; with left 100
        // and top 40 the shift is (-60, -40, 100).
        if (side > 3) {
            button.rotate(-90, 0, -90);
            float left = Float.parseFloat(node.getAttrib("left"));
            float top = Float.parseFloat(node.getAttrib("top"));
            button.translate(-left + top, -top, left);
        }
        add(button);
        // Every constructor registers the same handler, so a click behaves the same however the
        // item was built.
        button.registerClickEvent(new GLAction() {

            @Override
            public void onAction(GLObject source) {
                onSelect();
            }
        });
    }

    public Channel(DeviceItem item, double bulbRotation, final ChannelControl control) {
        super(item, bulbRotation);
        channelControl = control;

        button = new GLButton(
                TextureManager.loadTextureFromUI("main/empty.png"),
                TextureManager.loadTextureFromUI("main/semiwhite.png"));
        button.setSize(item.getWidth(), item.getHeight());
        button.setLocation(0, 0);
        // side is not assigned in this constructor, so the test uses the value the ObjectItem
        // constructor left.
        if (side > 3) {
            button.rotate(-90, 0, -90);
            float left = item.getLeft();
            float top = item.getTop();
            button.translate(-left + top, -top, left);
        }
        add(button);
        button.registerClickEvent(new GLAction() {

            @Override
            public void onAction(GLObject source) {
                onSelect();
            }
        });
    }

    public Channel(VirtualDevice device, double bulbRotation, final ChannelControl control) {
        super(device, bulbRotation);
        channelControl = control;

        button = new GLButton(
                TextureManager.loadTextureFromUI("main/empty.png"),
                TextureManager.loadTextureFromUI("main/semiwhite.png"));
        button.setSize(device.getWidth(), device.getHeight());
        button.setLocation(0, 0);
        if (side > 3) {
            button.rotate(-90, 0, -90);
            float left = device.getLeft();
            float top = device.getTop();
            button.translate(-left + top, -top, left);
        }
        add(button);
        button.registerClickEvent(new GLAction() {

            @Override
            public void onAction(GLObject source) {
                onSelect();
            }
        });
    }

    public ChannelControl getChannel() {
        return channelControl;
    }

    /**
     * Opens the control bar before posting CHANNEL_SELECTED, so whatever handles the message finds
     * the bar already set visible by showList.
     */
    private void onSelect() {
        channelControl.showList();
        enqueueMessage(new GLMessage(this, "CHANNEL_SELECTED"));
    }

    private boolean isValid() {
        double rot = 0;
        if (DeviceContainer.rotation > 0) {
            rot = DeviceContainer.rotation - (((int) DeviceContainer.rotation) / 360) * 360;
        } else {
            rot = DeviceContainer.rotation - (((int) DeviceContainer.rotation) / 360) * 360 + 360;

        }
        if (side == 0 && (rot >= 280 || rot <= 80)) {
            return true;
        } else if (side == 3 && rot >= 10 && rot <= 170) {
            return true;
        } else if (side == 2 && rot >= 100 && rot <= 260) {
            return true;
        } else if (side == 1 && rot >= 190 && rot <= 350) {
            return true;
        } else if (side == 4) {
            return true;
        }
        return false;
    }
}
