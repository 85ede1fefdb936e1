/*
 * Popup pane for one device: it starts hidden, show makes it visible and disables slider swiping,
 * and each present call closes it again when a pointer is detected outside the touch detector.
 * Both constructors pick a background texture by device type and then call init, which builds the
 * ground image, the LED container and a touch detector covering the ground. Closing enqueues a
 * PANE_ITEM_HIDE message, re-enables the slider and calls Slider.reset with Slider.positionX.
 */
package com.braverex.app.items;

import com.braverex.app.Slider;
import com.braverex.app.TouchDetector;
import com.braverex.glui.GLColor;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLPointerState;
import com.braverex.glui.GLTexture;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.VirtualDevice;
import com.braverex.util.Xml;

import java.util.Locale;

public class DevicePane extends GLContainer {
    protected String deviceName;

    private String type;

    private GLTexture groundTexture;

    protected GLTexture buttonTexture;

    protected GLTexture ledTexture;

    protected GLColor white;

    protected GLColor yellow;

    protected GLContainer ledContainer;

    protected GLImage ground;
    
    private TouchDetector touchDetector;

    protected float distanceX;

    protected float distanceY;

    protected float fX;

    protected float fY;

    protected String groundName;

    public DevicePane(Xml xml) {
        setVisible(false);

        deviceName = xml.getAttrib("device");
        type = xml.getAttrib("type");
        
        // "acs" and "mza" use fixed backgrounds, the latter chosen through the language manager;
        // any other type loads device/<image> from the UI assets.
        if (type.equalsIgnoreCase("acs")) {
            groundTexture = TextureManager.loadTextureFromUI("device/acs/acs_ground.png");
        } else if(type.equalsIgnoreCase("mza")){
            groundTexture = TextureManager.loadTextureFromUI(ApplicationService.languageManager.getValue("device_mza_ground")); 
        } else {
            groundTexture = TextureManager.loadTextureFromUI(String.format(Locale.US, "device/%s", xml.getAttrib("image")));
        }

        init();
    }

    public DevicePane(VirtualDevice device) {
        setVisible(false);

        deviceName = device.getDevice();
        type = device.getType();
        
        groundName = "";

        if (type.equalsIgnoreCase("acs")) {
            groundTexture = TextureManager.loadTextureFromUI("device/acs/acs_ground.png");
        } else if( type.equalsIgnoreCase("mza")){
            groundTexture = TextureManager.loadTextureFromUI(ApplicationService.languageManager.getValue("device_mza_ground"));
        } else {
            groundName = device.getImage();
            groundTexture = TextureManager.loadTextureFromUI(String.format(Locale.US, "device/%s", groundName));
        }


        init();
    }

    @Override
    public void present(GLContext glc) {
        super.present(glc);
        
        // A pointer detected anywhere while the touch detector reports no hit counts as a tap
        // outside the pane and dismisses it.
        if(glc.pointerState == GLPointerState.PointerDetect && !touchDetector.detected){
            enqueueMessage(new GLObject.GLMessage(this, "PANE_ITEM_HIDE"));
            this.setVisible(false);
            Slider.setEnableSilde(true);
            Slider.reset(Slider.positionX);
        }
    }
    
    @Override
    public void show() {
        setVisible(true);
        Slider.setEnableSilde(false);
    }

    public String getType() {
        return type;
    }

    private void init() {
        white = new GLColor(1, 1, 1, 1);
        yellow = new GLColor(250.0f / 255.0f, 163.0f / 255.0f, 29.0f / 255.0f, 1);

        buttonTexture = TextureManager.loadTextureFromUI("main/empty.png");
        ledTexture = TextureManager.loadTextureFromUI("main/white.png");

        ledContainer = new GLContainer();
        add(ledContainer);

        ground = new GLImage(groundTexture);
        
        // The cc6 size is set before the origin and touch detector are computed, so both use 951
        // by 630 rather than the texture's own size.
        if (type.equalsIgnoreCase("cc6")) {
            // kich thuoc co dinh cho loai cc6
            ground.setSize(951, 630);
        }
        
        ground.setLocation(0, 0);
        // The negative half-size origin centres the ground on (0, 0).
        ground.setOrigin(-ground.getWidth() / 2, -ground.getHeight() / 2, 0);
        ground.enableDetect(true);
        add(ground);

        // distanceX and distanceY hold the offset from the centre to the ground's corner, and fX
        // and fY hold the ground's translation after placement.
        distanceX = -ground.getWidth() / 2;
        distanceY = -ground.getHeight() / 2;
        fX = ground.getTranslation().x;
        fY = ground.getTranslation().y;
        
        touchDetector = new TouchDetector();
        // The detector gets the same origin and size as the ground, so a touch anywhere on the
        // background counts as inside the pane.
        touchDetector.setOrigin(-ground.getWidth() / 2, -ground.getHeight() / 2, 0);
        touchDetector.setSize(ground.getWidth(), ground.getHeight(), 1.0f);
        add(touchDetector);
    }

}
