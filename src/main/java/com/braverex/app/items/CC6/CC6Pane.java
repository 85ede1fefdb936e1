/*
 * Builds the full panel for one device from either an XML description or a VirtualDevice. It
 * stacks button, LED, air conditioner, environment, clock and audio views in one container offset
 * by distanceX and distanceY. A touch start highlights the LED info area, and a touch end starts a
 * short countdown after which present writes 0 to device register 48. Other messages go to
 * DevicePane.
 */
package com.braverex.app.items.CC6;

import com.braverex.app.items.DevicePane;
import com.braverex.extension.CountdownTimer;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLObject;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.VirtualDevice;
import com.braverex.util.Xml;

public class CC6Pane extends DevicePane {

    public CC6Pane(Xml paneXml) {
        super(paneXml);

        container = new GLContainer();
        add(container);

        button = new CC6Button(deviceName, fX, fY);
        container.add(button);

        led = new CC6Led(deviceName, fX, fY);
        container.add(led);

        air = new CC6AirConditioner(deviceName, fX, fY);
        container.add(air);

        environment = new CC6Environment(deviceName, fX, fY);
        container.add(environment);

        time = new CC6Time(fX, fY, paneXml.getAttrib("image"));
        container.add(time);

        audio = new CC6Audio(deviceName);
        container.add(audio);

        container.setOrigin(distanceX, distanceY, 0);
    }

    /**
     * Unlike the XML constructor, this one adds button labels from the device's button list. It
     * also places the LED view in ledContainer, which gets the same origin as container.
     */
    public CC6Pane(VirtualDevice virtualDevice, String nameRoom) {
        super(virtualDevice);
        this.nameRoom = nameRoom;

        container = new GLContainer();
        add(container);

        button = new CC6Button(deviceName, fX, fY);
        container.add(button);

        text = new CC6Text(virtualDevice, fX, fY);
        container.add(text); //Them du lieu cho button

        led = new CC6Led(deviceName, fX, fY);
        ledContainer.add(led);

        air = new CC6AirConditioner(deviceName, fX, fY);
        container.add(air);

        environment = new CC6Environment(deviceName, fX, fY);
        container.add(environment);

        time = new CC6Time(fX, fY, virtualDevice.getImage());
        container.add(time);

        audio = new CC6Audio(deviceName);
        container.add(audio);

        ledContainer.setOrigin(distanceX, distanceY, 0);
        container.setOrigin(distanceX, distanceY, 0);
    }

    @Override
    public void present(GLContext cntx) {
        super.present(cntx);

        // The countdown advances once per frame; when it hits 0 it is cleared first, so the
        // register write happens once per touch end.
        if (timer != null) {
            double count = timer.count(cntx);

            if (count == 0) {
                timer = null;

                ApplicationService.deviceService.setDeviceRegister(48,
                        0, deviceName);
            }
        }
    }

    @Override
    public boolean processMessage(GLObject.GLMessage msg) {
        // A new touch end replaces any running countdown, restarting it at 100. Every message
        // returns true, including those passed to super.
        if (msg.message.equals("TOUCH_END")) { //nha tay khoi man hinh
            timer = new CountdownTimer(100);
        } else if (msg.message.equals("TOUCH_START")) {
            led.setScreenOn();
        } else {
            super.processMessage(msg);
        }

        return true;
    }

    @Override
    public void show() {
        super.show();
        // Refreshes the clock on showing instead of waiting for its next timer tick.
        time.updateTime();
    }

    private CC6Button button;
    private CC6Led led;
    private CC6Text text;
    private CC6AirConditioner air;
    private CC6Environment environment;
    private CC6Time time;
    private CC6Audio audio;
    private CountdownTimer timer = null;
    private GLContainer container;
    private String nameRoom;
}
