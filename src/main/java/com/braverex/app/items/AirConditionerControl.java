/*
 * Drives the control bar for one air conditioner. The constructor derives five register numbers
 * from the device's group attribute and ID. It builds mode, fan, swing and temperature widgets and
 * creates one state monitor per register plus a hidden schedule panel. Mode, fan and swing clicks
 * cycle a local value, swap the button texture and write the register at once, while temperature
 * and power clicks only raise pending flags. Each frame, present sends those pending writes once
 * idle time exceeds 1000, otherwise refreshes widgets from the monitors on each update-timer tick,
 * and advances the swing animation on its own timer.
 */
package com.braverex.app.items;

import android.util.Log;

import com.braverex.app.Slider;
import com.braverex.device.schedule.AirConditionerSchedule;
import com.braverex.glui.FontManager;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLFont;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLText;
import com.braverex.glui.RecurrentTimer;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Relies on the inherited logo, level text, increase, decrease and on/off buttons, control bar,
 * ground and touch detector from ChannelControl.
 */
public class AirConditionerControl extends ChannelControl {
    /**
     * Each control has its own monitor, watching the temperature register of its own device.
     */
    public StateMonitor tempMonitor;
    /**
     * Taken from the device XML "group" attribute; it selects which block of registers
     * assignRegister uses.
     */
    private int groupIndex;
    private int temperatureRegister, powerRegister, modeRegister, speedRegister, swingRegister;
    // current temperature
    private int temp = 22;
    /**
     * Set by temperature and power clicks; while true, updateState is skipped so monitor values do
     * not overwrite an edit that has not been sent yet.
     */
    private boolean isControlling;
    /**
     * Pending-write flags that present consumes once, each clearing after its single register
     * write.
     */
    private boolean changeTemp, changeState;
    private int roomID;

    // mode
    private int mode = 0;
    private GLText modeText;
    /**
     * Saved by arrange so onModeClick can recenter the label after its text, and so its width,
     * changes.
     */
    private float modeCenterX, modeCenterY;
    private GLImage modeButton, lineMode;
    /**
     * Localized labels indexed by the mode value, the same number used in the mode_%d texture
     * path.
     */
    private ArrayList<String> modeArray;
    private StateMonitor modeMonitor;

    // fan speed
    private int fanSpeed = 0;
    private GLText speedText;
    private GLImage speedButton, lineSpeed;
    private StateMonitor fanMonitor;

    // current swing
    private int swing = 0, swingParam, swingIndex;
    private GLText swingText;
    private GLImage swingButton, lineSwing;
    private StateMonitor swingMonitor;
    private RecurrentTimer swingTimer;

    // temperature lines
    private GLImage lineTemperature;

    /**
     * Receives the same five registers as this control; it starts hidden and is hidden again on
     * the CLOSE_SONG_PICKER message.
     */
    private AirConditionerSchedule airConditionerSchedule;
    /**
     * The container opened by onSelectClick, or null when none is open.
     */
    private GLContainer currentDialog;
    private String nameRoom;
    private StateMonitor onOffMonitor;
    // update timer
    private RecurrentTimer updateTimer;


    /**
     * groupIndex must be set before assignRegister, and the registers before the monitors and
     * schedule are built, since both take the register numbers.
     */
    public AirConditionerControl(DeviceItem device, int mRoomID, String nameRoom) {
        super(device);
        this.roomID = mRoomID;
        this.nameRoom = nameRoom;
        try {
            groupIndex = Integer.parseInt(device.getXml().getAttrib("group"));
            // Caps the group at 4, so a group attribute of 7 gives the same registers as group 4.
            groupIndex = (groupIndex > 4) ? 4 : groupIndex;

        } catch (NumberFormatException e) {
            // A missing or non-numeric attribute falls back to group 1, i.e. register offset 0.
            groupIndex = 1;
        }
        assignRegister();
        activeIcon = TextureManager.loadTextureFromUI("device/icon/air_conditioner_on.png");
        inactiveIcon = TextureManager.loadTextureFromUI("device/icon/air_conditioner_off.png");
        logo.setTexture(inactiveIcon);
        GLFont font = new GLFont(FontManager.textLightFont, 24);

        modeArray = new ArrayList<String>();
        modeArray.add(ApplicationService.languageManager.getValue("dry"));
        modeArray.add(ApplicationService.languageManager.getValue("cool"));
        modeArray.add(ApplicationService.languageManager.getValue("heat"));
        modeArray.add(ApplicationService.languageManager.getValue("auto"));
        modeArray.add(ApplicationService.languageManager.getValue("fan"));

        // mode starts at 0, so the label starts as the first entry until a monitor update arrives.
        modeText = new GLText(font, modeArray.get(mode));
        controlBar.add(modeText);
        modeButton = new GLImage(TextureManager.loadTextureFromUI("device/air conditioner/mode_0.png"));
        modeButton.setSize(55, 55);
        controlBar.add(modeButton);
        modeButton.registerClickEvent(new GLAction() {

            @Override
            public void onAction(GLObject object) {
                ApplicationService.vibrateSoundService.vibrate();
                onModeClick();
            }
        });
        lineMode = new GLImage(
                TextureManager
                        .loadTextureFromUI("device/control_bar_line.png"));
        lineMode.setSize(2, 60);
        controlBar.add(lineMode);

        // speed
        speedText = new GLText(font, ApplicationService.languageManager.getValue("speed"));
        controlBar.add(speedText);
        speedButton = new GLImage(TextureManager.loadTextureFromUI("device/air conditioner/speed_0.png"));
        speedButton.setSize(55, 55);
        controlBar.add(speedButton);
        speedButton.registerClickEvent(new GLAction() {

            @Override
            public void onAction(GLObject object) {
                ApplicationService.vibrateSoundService.vibrate();
                onFanClick();
            }
        });
        lineSpeed = new GLImage(
                TextureManager
                        .loadTextureFromUI("device/control_bar_line.png"));
        lineSpeed.setSize(2, 60);
        controlBar.add(lineSpeed);

        // direction
        swingTimer = new RecurrentTimer(500, 0);
        swingText = new GLText(font, ApplicationService.languageManager.getValue("swing"));

        controlBar.add(swingText);
        swingButton = new GLImage(TextureManager.loadTextureFromUI("device/air conditioner/dir_0.png"));
        swingButton.setSize(55, 55);
        controlBar.add(swingButton);
        swingButton.registerClickEvent(new GLAction() {

            @Override
            public void onAction(GLObject object) {
                ApplicationService.vibrateSoundService.vibrate();
                onSwingClick();
            }
        });
        lineSwing = new GLImage(
                TextureManager
                        .loadTextureFromUI("device/control_bar_line.png"));
        lineSwing.setSize(2, 60);
        controlBar.add(lineSwing);

        // temperature
        decreaseButton.registerClickEvent(new GLAction() {

            @Override
            public void onAction(GLObject object) {
                ApplicationService.vibrateSoundService.vibrate();
                onDecreaseClick();
            }
        });
        // Shows the default 22 followed by the localized degree text and "C" before any device
        // value is read.
        level.setText(String.valueOf(temp)
				+ ApplicationService.languageManager.getValue(
						"degree")
				+ "C");
        increaseButton.registerClickEvent(new GLAction() {

            @Override
            public void onAction(GLObject object) {
                ApplicationService.vibrateSoundService.vibrate();
                onIncreaseClick();
            }
        });
        lineTemperature = new GLImage(
                TextureManager
                        .loadTextureFromUI("device/control_bar_line.png"));

        lineTemperature.setSize(2, 60);
        controlBar.add(lineTemperature);

        // Only flags the change; the power register is written later by present.
        onOffButton.registerClickEvent(new GLAction() {

            @Override
            public void onAction(GLObject object) {
                ApplicationService.vibrateSoundService.vibrate();
                onOffClick();
                Log.e("AirConditionerControl", "onOffButton");
            }
        });

        /* state monitor */
        modeMonitor = new StateMonitor(deviceID, modeRegister);
        fanMonitor = new StateMonitor(deviceID, speedRegister);
        swingMonitor = new StateMonitor(deviceID, swingRegister);
        tempMonitor = new StateMonitor(deviceID, temperatureRegister);
        onOffMonitor = new StateMonitor(deviceID, powerRegister);
        updateTimer = new RecurrentTimer(1000, 0);
        airConditionerSchedule = new AirConditionerSchedule(ground.getHeight(), deviceID, deviceName, roomID, 4);
        airConditionerSchedule.setRegister(powerRegister, temperatureRegister, modeRegister, speedRegister, swingRegister);
        airConditionerSchedule.setVisible(false);
        add(airConditionerSchedule);
    }

    @Override
    public void present(GLContext context) {
        super.present(context);
        // Layout runs once, on the first present, because positions depend on the context height.
        if (!isArranged()) {
            setArranged(true);
            arrange(context);
            airConditionerSchedule.arrange(context, 35);
        }
        // Deferring the write until the user goes idle collapses a burst of clicks: three increase
        // clicks from 22 send a single write of 25.
        if (ApplicationService.getIdleTime() > 1000f) {
            if (isControlling) {
                if (changeTemp) {
                    ApplicationService.deviceService.setDeviceRegister(temperatureRegister, temp, deviceID);
                    changeTemp = false;
                }

                if (changeState) {
                    // updateState sets the button state to true when the device reads off, so true
                    // maps to 0 and false maps to 1.
                    int value = (onOffButton.getState()) ? 0 : 1;
                    ApplicationService.deviceService.setDeviceRegister(powerRegister, value, deviceID);
                    Log.e("AirConditionerControl", "present");
                    changeState = false;
                }
                // Cleared after both writes so the timer-driven refresh from the monitors resumes.
                isControlling = false;
            }
        }

        updateTimer.Count(context);
        if (updateTimer.Tick()) {
            // Skips refresh while an edit is pending, so the shown temperature does not jump back
            // to the old device value.
            if (!isControlling) {
                updateState();
            }
        }

        swingTimer.Count(context);
        if (swingTimer.Tick()) {
            processSwing();
        }
    }

    @Override
    public boolean processMessage(GLMessage message) {
        // Hiding the schedule also shrinks the touch detector back to the ground area and
        // re-enables sliding; every other message goes to the base class, and true is returned
        // either way.
        if (message.message.equals("CLOSE_SONG_PICKER")) {
            airConditionerSchedule.setVisible(false);
            touchDetector.setSize(ground.getWidth(), ground.getHeight(), 1);
            touchDetector.translate(ground.getTranslation().x, ground.getTranslation().y, 0);
            Slider.setEnableSilde(true);
        } else {
            super.processMessage(message);
        }
        return true;
    }

    @Override
    public void showList() {
        super.showList();
        setVisible(true);
        airConditionerSchedule.setVisible(false);
        isControlling = false;
        changeState = false;
        changeTemp = false;
        updateState();
    }

    @Override
    protected void arrange(GLContext context) {
        super.arrange(context);
        float centerY = context.height - ground.getHeight() / 2f;
        lineTemperature.setCenter(decreaseButton.getTranslation().x - 50, centerY);
        float topY = centerY - 5;
        speedButton.setCenter(lineTemperature.getTranslation().x - 50, topY);
        // setCenter fixes the vertical position; setLocation then moves x so the button's right
        // edge sits 50 left of the separator, e.g. a separator at x=600 puts a 55-wide button at
        // x=495.
        speedButton.setLocation(lineTemperature.getTranslation().x - 50
                - speedButton.getWidth(), speedButton.getTranslation().y);
        // Labels sit 64 below the button row, centered under their button.
        speedText.setCenter(speedButton.getTranslation().x+speedButton.getWidth()/2, topY+64);
        lineSpeed.setCenter(speedButton.getTranslation().x - 50, centerY);

        swingButton.setCenter(lineSpeed.getTranslation().x - 50, topY);
        swingButton.setLocation(lineSpeed.getTranslation().x - 50
                - swingButton.getWidth(), swingButton.getTranslation().y);
        swingText.setCenter(swingButton.getTranslation().x+swingButton.getWidth()/2, topY+64);
        lineSwing.setCenter(swingButton.getTranslation().x - 50, centerY);

        modeButton.setCenter(lineSwing.getTranslation().x - 50, topY);
        modeButton.setLocation(lineSwing.getTranslation().x - 50
                - modeButton.getWidth(), modeButton.getTranslation().y);
        modeCenterX = modeButton.getTranslation().x
                + modeButton.getWidth()/2;
        modeCenterY =topY+64;
        modeText.setCenter(modeCenterX, topY+64);
        lineMode.setCenter(modeButton.getTranslation().x - 50, centerY);

    }

    /**
     * update state
     */
    private void updateState() {
        if (onOffMonitor.updated()) {
            // Any nonzero power value counts as on.
            boolean status = (onOffMonitor.getValue() != 0) ? true : false;
            if (status) {//về bật
                logo.setTexture(activeIcon);
                // The button state is the inverse of power: false while on, true while off.
                onOffButton.setState(false);
            } else {//về tắt
                logo.setTexture(inactiveIcon);
                onOffButton.setState(true);
            }
        }
        if (tempMonitor.updated()) {
            temp = tempMonitor.getValue();
            level.setText(String.valueOf(temp)
                    + ApplicationService.languageManager.getValue(
                    "degree")
                    + "C");
            // Recentered because the new text may have a different width.
            level.setCenter(levelCenterX, levelCenterY + level.getHeight());
        }
        if (modeMonitor.updated()) {
            mode = modeMonitor.getValue();
            // An out-of-range value still becomes mode but leaves the label and texture unchanged;
            // the next click then wraps it, e.g. 7 becomes 8 and resets to 0.
            if (mode >= 0 && mode < modeArray.size()) {
                modeText.setText(modeArray.get(mode));
                String path = String.format(Locale.US,
                        "device/air conditioner/mode_%d.png", mode);
                modeButton.setTexture(TextureManager.loadTextureFromUI(path));
            }
        }
        if (fanMonitor.updated()) {
            fanSpeed = fanMonitor.getValue();
            // The monitor value goes into the texture path with no range check.
            String path = String.format(Locale.US,
                    "device/air conditioner/speed_%d.png", fanSpeed);
            speedButton.setTexture(TextureManager.loadTextureFromUI(path));
        }
        if (swingMonitor.updated()) {
            swing = swingMonitor.getValue();
            String path = String.format(Locale.US,
                    "device/air conditioner/dir_%d.png", swing);
            swingButton.setTexture(TextureManager.loadTextureFromUI(path));
        }
    }

    /**
     * change mode
     */
    private void onModeClick() {
        // Cycles 0 to 4 and wraps to 0, writing the register at once rather than through the
        // idle-time path used for temperature.
        mode++;
        if (mode > 4) {
            mode = 0;
        }
        String path = String.format(Locale.US,
                "device/air conditioner/mode_%d.png", mode);
        modeText.setText(modeArray.get(mode));
        modeText.setCenter(modeCenterX, modeCenterY);
        modeButton.setTexture(TextureManager.loadTextureFromUI(path));
        // command
        ApplicationService.deviceService.setDeviceRegister(modeRegister,
                mode, deviceID);
      
    }
    
    /**
     * change fan
     */
    private void onFanClick() {
        // Same 0 to 4 cycle as mode, sent immediately.
        fanSpeed ++;
        if (fanSpeed > 4) {
            fanSpeed = 0;
        }
        String path = String.format(Locale.US,
                "device/air conditioner/speed_%d.png", fanSpeed);
        speedButton.setTexture(TextureManager.loadTextureFromUI(path));
        // command
        ApplicationService.deviceService.setDeviceRegister(speedRegister,
                fanSpeed, deviceID);
    }

    /**
     * change swing
     */
    private void onSwingClick() {
        // Cycles 0 to 6; value 6 is the one whose texture processSwing animates.
        swing ++;
        if (swing > 6) {
            swing = 0;
        }
        String path = String.format(Locale.US,
                "device/air conditioner/dir_%d.png", swing);
        swingButton.setTexture(TextureManager.loadTextureFromUI(path));
        // command
        ApplicationService.deviceService.setDeviceRegister(swingRegister,
                swing, deviceID);
    }

    /**
     * change temperature - down
     */
    private void onDecreaseClick() {
        temp--;
        // Lower bound 18; clicking at 18 keeps 18 but still marks a pending write.
        if (temp < 18) {
            temp = 18;
        }
        level.setText(String.valueOf(temp)
                + ApplicationService.languageManager.getValue(
                "degree")
                + "C");
        isControlling = true;
        changeTemp = true;
    }
    
    /**
     * change temperature - up
     */
    private void onIncreaseClick() {
        
        temp++;
        // Upper bound 30, with the same pending write when already at the limit.
        if (temp > 30) {
            temp = 30;
        }
        level.setText(String.valueOf(temp)
                + ApplicationService.languageManager.getValue(
                "degree")
                + "C");
        isControlling = true;
        changeTemp = true;
       
    }

    /**
     * change state device
     */
    private void onOffClick() {
        // present reads the on/off button state when idle and writes the power register then.
        isControlling = true;
        changeState = true;
    }

    /**
     * Toggles a dialog: any visible dialog is closed first. Selecting the same one again leaves it
     * closed. A different one is shown, SHOW_PLAY_LIST is posted, the touch detector is stretched
     * to the full screen and sliding is disabled until it closes.
     */
    private void onSelectClick(GLContainer mSelect) {
        if (currentDialog != null && currentDialog.isVisible()) {
            currentDialog.setVisible(false);
            touchDetector.setSize(ground.getWidth(), ground.getHeight(), 1);
            touchDetector.translate(ground.getTranslation().x, ground.getTranslation().y, 0);
            Slider.setEnableSilde(true);
        }
        if (currentDialog == mSelect) {
            if (mSelect.isVisible()) {
                mSelect.setVisible(false);
                touchDetector.setSize(ground.getWidth(), ground.getHeight(), 1);
                touchDetector.translate(ground.getTranslation().x, ground.getTranslation().y, 0);
                Slider.setEnableSilde(true);
            }
            currentDialog = null;
        } else {
            mSelect.show();
            mSelect.setVisible(true);
            enqueueMessage(new GLMessage(this, "SHOW_PLAY_LIST"));
            touchDetector.setSize(ApplicationService.screenWidth, ApplicationService.screenHeight, 1);
            touchDetector.translate(0, 0, 0);
            Slider.setEnableSilde(false);
            currentDialog = mSelect;
        }
    }

    private void assignRegister() {
        // Each group uses a block of 6 registers; group 2 gives offset 6, so power 22, temperature
        // 23, mode 24, swing 25 and speed 27.
        int offset = (groupIndex - 1) * 6;
        // A device ID containing "cc6" in any case uses fixed registers regardless of group.
        if (deviceID.toLowerCase().contains("cc6")) {
            powerRegister = 90;
            temperatureRegister = 86;
            Log.e("AirConditionerControl", "CC6: temperatureRegister: " + temperatureRegister
                    + " powerRegister: " + powerRegister);
            modeRegister = 89;
            speedRegister = 87;
            swingRegister = 88;
        } else {
            powerRegister = offset + 16;
            temperatureRegister = offset + 17;
            Log.e("AirConditionerControl", "IRZ: temperatureRegister: " + temperatureRegister
                    + " powerRegister: " + powerRegister);
            modeRegister = offset + 18;
            speedRegister = offset + 21;
            swingRegister = offset + 19;
        }
    }

    private void processSwing() {
        // Bounces the index between 0 and 6: 0,1,…,6,5,…,0. swingParam is 0 until the first tick
        // sees index 0 and sets it to 1.
        if (swingIndex == 6) {
            swingParam = -1;
        } else if (swingIndex == 0) {
            swingParam = 1;
        }
        swingIndex += swingParam;
        // The index keeps moving on every tick, but the texture only follows it while swing is 6.
        if (swing == 6) {
            String path = String.format(Locale.US, "device/air conditioner/dir_%d.png", swingIndex);
            swingButton.setTexture(TextureManager.loadTextureFromUI(path));
        }
    }
}
