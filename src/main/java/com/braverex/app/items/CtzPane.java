/*
 * Shows a four-button pane for a device and turns each tap into a momentary register write. A tap
 * writes 1 to that button's register (30 to 33) and starts a CountdownTimer of 100. present counts
 * the timer down each frame and writes 0 once it reaches zero, and a tap on a different button
 * first releases the pending one. The four LED images follow registers 26 to 29 through
 * StateMonitor objects, which are polled whenever the RecurrentTimer ticks. The layout is chosen
 * from groundName, and icons and captions come from the ButtonItem list when the pane is built
 * from a VirtualDevice.
 */
package com.braverex.app.items;

import com.braverex.extension.CountdownTimer;
import com.braverex.glui.FontManager;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLFont;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLText;
import com.braverex.glui.RecurrentTimer;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.ButtonItem;
import com.braverex.sync.interfaces.data.VirtualDevice;
import com.braverex.util.Xml;

import java.util.ArrayList;

public class CtzPane extends DevicePane {
    /**
     * Registers 26 to 29 are the LED states read by monitor1 to monitor4; 30 to 33 are the button
     * registers written on taps.
     */
    private static final int CTZ_LED_1 = 26;
    private static final int CTZ_LED_2 = 27;
    private static final int CTZ_LED_3 = 28;
    private static final int CTZ_LED_4 = 29;
    private static final int CTZ_BUTTON_1_REGISTER = 30;
    private static final int CTZ_BUTTON_2_REGISTER = 31;
    private static final int CTZ_BUTTON_3_REGISTER = 32;
    private static final int CTZ_BUTTON_4_REGISTER = 33;
    /**
     * Side of each button and LED image; icons use a third of it, 40 after integer division.
     */
    private static final int BUTTON_SIZE = 120;
    private RecurrentTimer updateTimer;
    /**
     * null means no press is pending; each tap sets it, and a release clears it.
     */
    private CountdownTimer timer = null;
    /**
     * Register of the last pressed button, the one the pending release applies to; it matters only
     * while timer is non-null.
     */
    private int currentRegister = CTZ_BUTTON_1_REGISTER;
    private StateMonitor monitor1;
    private StateMonitor monitor2;
    private StateMonitor monitor3;
    private StateMonitor monitor4;
    private GLImage button1;
    private GLImage button2;
    private GLImage button3;
    private GLImage button4;
    private GLImage led1;
    private GLImage led2;
    private GLImage led3;
    private GLImage led4;
    /**
     * Stays null for panes built from XML.
     */
    private ArrayList<ButtonItem> buttonInfo;
    private GLImage icon1;
    private GLImage icon2;
    private GLImage icon3;
    private GLImage icon4;
    private GLText name1;
    private GLText name2;
    private GLText name3;
    private GLText name4;
    private String nameRoom;

    public CtzPane(VirtualDevice dItem, String roomName) {
        super(dItem);
        // buttonInfo must be set before init, because createIconAndName reads it during init.
        buttonInfo = dItem.getButtonItems();
        nameRoom = roomName;
        init();
        // arrange runs after init because it positions the images that init creates.
        arrange();
    }

    public CtzPane(Xml deviceItem) {
        super(deviceItem);
        init();
        arrange();
    }

    @Override
    public void present(GLContext context) {
        super.present(context);
        // timer and currentRegister hold a single pending release: when the countdown reaches 0,
        // the pressed register goes back to 0. A newer press of another button first releases the
        // pending register, then replaces both.
        if (timer != null) {
            // Takes this frame into the countdown and reads what is left; only an exact 0 triggers
            // the release.
            double remain = timer.count(context);
            if (remain == 0) {
                timer = null;
                ApplicationService.deviceService.setDeviceRegister(currentRegister,
                                                                   0, deviceName);
            }
        }
        // The LED poll runs every frame, pending press or not, and updateValue runs only on frames
        // where Tick reports that the period has passed.
        updateTimer.Count(context);
        if (updateTimer.Tick()) {
            updateValue();
        }
    }

    private void init() {
        // Each button goes into this pane while its LED goes into ledContainer, with the same size
        // and origin so arrange can lay the LED over the button.
        button1 = new GLImage(buttonTexture);
        button1.setSize(BUTTON_SIZE, BUTTON_SIZE);
        button1.setOrigin(distanceX, distanceY, 0);
        add(button1);
        led1 = new GLImage(ledTexture);
        led1.setSize(BUTTON_SIZE, BUTTON_SIZE);
        led1.setOrigin(distanceX, distanceY, 0);
        ledContainer.add(led1);

        button1.registerClickEvent(new GLAction() {

            @Override
            public void onAction(GLObject source) {
                ApplicationService.vibrateSoundService.vibrate();
                // Releases another button's pending register before pressing this one; a second
                // tap on the same button skips the release, writes 1 again and restarts the
                // countdown.
                releasePending(CTZ_BUTTON_1_REGISTER);
                ApplicationService.deviceService.setDeviceRegister(CTZ_BUTTON_1_REGISTER,
                                                                   1, deviceName);

                // Set after the write so present releases this register; tapping button 1 and then
                // button 2 quickly gives 30 to 1, 30 to 0, 31 to 1, and later 31 to 0.
                timer = new CountdownTimer(100);
                currentRegister = CTZ_BUTTON_1_REGISTER;
            }
        });
        button2 = new GLImage(buttonTexture);
        button2.setSize(BUTTON_SIZE, BUTTON_SIZE);
        button2.setOrigin(distanceX, distanceY, 0);
        add(button2);

        led2 = new GLImage(ledTexture);
        led2.setSize(BUTTON_SIZE, BUTTON_SIZE);
        led2.setOrigin(distanceX, distanceY, 0);
        ledContainer.add(led2);
        button2.registerClickEvent(new GLAction() {

            @Override
            public void onAction(GLObject source) {
                ApplicationService.vibrateSoundService.vibrate();
                releasePending(CTZ_BUTTON_2_REGISTER);
                ApplicationService.deviceService.setDeviceRegister(CTZ_BUTTON_2_REGISTER,
                                                                   1, deviceName);
                timer = new CountdownTimer(100);
                currentRegister = CTZ_BUTTON_2_REGISTER;
            }
        });
        button3 = new GLImage(buttonTexture);
        button3.setSize(BUTTON_SIZE, BUTTON_SIZE);
        button3.setOrigin(distanceX, distanceY, 0);
        add(button3);
        led3 = new GLImage(ledTexture);
        led3.setSize(BUTTON_SIZE, BUTTON_SIZE);
        led3.setOrigin(distanceX, distanceY, 0);
        ledContainer.add(led3);
        button3.registerClickEvent(new GLAction() {

            @Override
            public void onAction(GLObject source) {
                ApplicationService.vibrateSoundService.vibrate();
                releasePending(CTZ_BUTTON_3_REGISTER);
                ApplicationService.deviceService.setDeviceRegister(CTZ_BUTTON_3_REGISTER,
                                                                   1, deviceName);
                timer = new CountdownTimer(100);
                currentRegister = CTZ_BUTTON_3_REGISTER;
            }
        });
        button4 = new GLImage(buttonTexture);
        button4.setSize(BUTTON_SIZE, BUTTON_SIZE);
        button4.setOrigin(distanceX, distanceY, 0);
        add(button4);
        led4 = new GLImage(ledTexture);
        led4.setSize(BUTTON_SIZE, BUTTON_SIZE);
        led4.setOrigin(distanceX, distanceY, 0);
        ledContainer.add(led4);
        button4.registerClickEvent(new GLAction() {

            @Override
            public void onAction(GLObject source) {
                ApplicationService.vibrateSoundService.vibrate();
                releasePending(CTZ_BUTTON_4_REGISTER);
                ApplicationService.deviceService.setDeviceRegister(CTZ_BUTTON_4_REGISTER,
                                                                   1, deviceName);
                timer = new CountdownTimer(100);
                currentRegister = CTZ_BUTTON_4_REGISTER;
            }
        });
        // Each monitor watches one LED register of this device, found by name.
        monitor1 = new StateMonitor(deviceName, CTZ_LED_1);
        monitor2 = new StateMonitor(deviceName, CTZ_LED_2);
        monitor3 = new StateMonitor(deviceName, CTZ_LED_3);
        monitor4 = new StateMonitor(deviceName, CTZ_LED_4);
        // Polling timer for the LED updates, created after the monitors it drives.
        updateTimer = new RecurrentTimer(150, 0);
        createIconAndName();

    }

    private void createIconAndName() {
        // Icons start with the button texture and change only when a matching ButtonItem is found,
        // so XML panes keep the plain texture and empty captions.
        icon1 = new GLImage(buttonTexture);

        icon1.setSize(BUTTON_SIZE / 3, BUTTON_SIZE / 3);

        icon1.setOrigin(distanceX, distanceY, 0);
        add(icon1);

        icon2 = new GLImage(buttonTexture);
        icon2.setSize(BUTTON_SIZE / 3, BUTTON_SIZE / 3);
        icon2.setOrigin(distanceX, distanceY, 0);
        add(icon2);

        icon3 = new GLImage(buttonTexture);

        icon3.setSize(BUTTON_SIZE / 3, BUTTON_SIZE / 3);

        icon3.setOrigin(distanceX, distanceY, 0);
        add(icon3);

        icon4 = new GLImage(buttonTexture);
        icon4.setSize(BUTTON_SIZE / 3, BUTTON_SIZE / 3);
        icon4.setOrigin(distanceX, distanceY, 0);
        add(icon4);

        // One font is shared by all four captions, which start empty.
        GLFont font = new GLFont(FontManager.textLightFont, 20);
        name1 = new GLText(font,"");
        add(name1);
        name2 = new GLText(font,"");
        add(name2);
        name3 = new GLText(font,"");
        add(name3);
        name4 = new GLText(font,"");
        add(name4);

        // XML-built panes carry no button info
        if (buttonInfo == null) {
            return;
        }

        // set icon and name of each button from the button info
        for (int i = 0; i < buttonInfo.size(); i++) {
            ButtonItem item = buttonInfo.get(i);
            // The path comes from the item's icon name, so an icon "fan" gives
            // device/ctz/icon/fan.png.
            String iconUrl = String.format("device/ctz/icon/%s.png", item.getIcon());

            // Ids outside 1 to 4 are ignored, and if two items share an id, the later one in the
            // list wins.
            if (item.getId() == 1) {
                icon1.setTexture(TextureManager
                                         .loadTextureFromUI(iconUrl));
                name1.setText(item.getName());
            } else if (item.getId() == 2) {
                icon2.setTexture(TextureManager
                                         .loadTextureFromUI(iconUrl));
                name2.setText(item.getName());
            } else if (item.getId() == 3) {
                icon3.setTexture(TextureManager
                                         .loadTextureFromUI(iconUrl));
                name3.setText(item.getName());
            } else if (item.getId() == 4) {
                icon4.setTexture(TextureManager
                                         .loadTextureFromUI(iconUrl));
                name4.setText(item.getName());
            }

        }

    }

    private void arrange() {
        // Substring tests on groundName: "ngang" picks the wide layout, "doc" the vertical one and
        // anything else the square one; "ngang" is checked first, so it wins if both appear.
        if (groundName.contains("ngang")) {
            arrangeHorizontal();
        } else if (groundName.contains("doc")) {
            arrangeVertical();
        } else {
            arrangeSquare();
        }

        // LEDs are moved onto their buttons after the layout runs, because they live in
        // ledContainer and do not follow the buttons.
        led1.setLocation(button1.getTranslation().x,
                         button1.getTranslation().y);
        led2.setLocation(button2.getTranslation().x,
                         button2.getTranslation().y);
        led3.setLocation(button3.getTranslation().x,
                         button3.getTranslation().y);
        led4.setLocation(button4.getTranslation().x,
                         button4.getTranslation().y);

    }

    private void arrangeSquare() {

        // Square grid with columns at fX+115 and fX+334 and rows at fY+110 and fY+328; buttons 2
        // to 4 copy coordinates from earlier ones, so button1 must be placed first.
        button1.setLocation(fX + 115, fY + 110);
        button2.setLocation(fX + 334, button1.getTranslation().y);
        button3.setLocation(button1.getTranslation().x, fY + 328);
        button4.setLocation(button2.getTranslation().x,
                            button3.getTranslation().y);


        setCenterIconAndTextSquare(button1, icon1, name1);
        setCenterIconAndTextSquare(button2, icon2, name2);
        setCenterIconAndTextSquare(button3, icon3, name3);
        setCenterIconAndTextSquare(button4, icon4, name4);
    }

    private void setCenterIconAndTextSquare(GLImage button, GLImage icon, GLText name) {
        // tempX is the button's horizontal middle; with the button at x 200, the icon centres at
        // (262, y+55) and the caption at (260, y+126), 6 below the button's bottom edge.
        float tempX = button.getTranslation().x + BUTTON_SIZE/2;
        icon.setCenter(tempX + 2, button.getTranslation().y + BUTTON_SIZE/2 - 5);
        name.setOrigin(distanceX, distanceY, 0);
        name.setCenter(tempX,button.getTranslation().y + BUTTON_SIZE + 6);
    }

    private void arrangeHorizontal() {

        // Wide grid with columns at fX+213 and fX+467 and rows at fY+95 and fY+280, again copied
        // from earlier buttons.
        button1.setLocation(fX + 213, fY + 95);
        button2.setLocation(fX + 467, button1.getTranslation().y);
        button3.setLocation(button1.getTranslation().x, fY + 280);
        button4.setLocation(button2.getTranslation().x,
                            button3.getTranslation().y);

        setCenterIconAndTextHorizontal(button1, icon1, name1);
        setCenterIconAndTextHorizontal(button2, icon2, name2);
        setCenterIconAndTextHorizontal(button3, icon3, name3);
        setCenterIconAndTextHorizontal(button4, icon4, name4);
    }

    private void setCenterIconAndTextHorizontal(GLImage button, GLImage icon, GLText name) {
        // The icon is centred one unit right of the button's middle, and the caption's centre sits
        // on the button's bottom edge, found from its current height rather than BUTTON_SIZE.
        float tempX = button.getTranslation().x + BUTTON_SIZE/2;
        icon.setCenter(tempX + 1, button.getTranslation().y + BUTTON_SIZE/2);
        name.setOrigin(distanceX, distanceY, 0);
        name.setCenter(tempX,button.getTranslation().y + button.getHeight());
    }

    private void arrangeVertical() {
    }

    private void releasePending(int register) {
        // Does nothing when no press is pending or when the pending register is the one being
        // pressed, so a repeat tap never writes 0 between its two 1s.
        if (timer != null && currentRegister != register) {
            timer = null;
            ApplicationService.deviceService.setDeviceRegister(currentRegister, 0, deviceName);
        }
    }

    /**
     * Refreshes all four LEDs; each one changes only when its monitor reports an update.
     */
    private void updateValue() {
        updateMonitor(monitor1, led1);
        updateMonitor(monitor2, led2);
        updateMonitor(monitor3, led3);
        updateMonitor(monitor4, led4);
    }

    private void updateMonitor(StateMonitor monitor, GLImage led) {
        if (monitor.updated()) {
            // Any positive register value turns the LED yellow, and zero or below turns it white.
            led.setColor(monitor.getValue() > 0 ? yellow : white);
        }
    }
}
