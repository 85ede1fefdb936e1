/*
 * Shows and edits one air-conditioner schedule entry as a row of controls for temperature, mode,
 * swing, fan speed and power. Each control is backed by the DeviceScheduleValue whose register
 * matches a number given to setRegister, and updateValue makes those bindings. present calls
 * updateSchedule every frame, which copies stored values into the current* fields and the widgets.
 * Clicks change only the picker or the pending *Value fields and then post an EDIT_SCHEDULE
 * message. reset returns the widgets to the last synced values, and the get methods turn the
 * pending choices into value elements, or into an empty string when a register has no bound value.
 */
package com.braverex.device.schedule;

import com.braverex.extension.NumberPicker;
import com.braverex.glui.FontManager;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLFont;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLText;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.device.DeviceScheduleItem;
import com.braverex.sync.interfaces.device.DeviceScheduleValue;

import java.util.Locale;

public class AirConditionerScheduleItem extends ScheduleItemContainer {
    /**
     * The bound schedule values stay null when no schedule value carries the matching register,
     * and every getter and sync step checks for that null first.
     */
    private DeviceScheduleValue onOff;

    private DeviceScheduleValue temp;
    /**
     * currentTemp, currentMode, currentSwing and currentSpeed hold the last values read from the
     * schedule. modeValue, swingValue and speedValue hold what the user has picked, and reset
     * rolls them back to the current* values.
     */
    private int currentTemp;
    /**
     * A scratch string reused for the label, texture paths and the value elements the getters
     * return.
     */
    private String stringTemp;
    private GLText tempText;
    private GLImage tempButton;
    private NumberPicker tempPicker;

    /**
     * All register numbers stay 0 until setRegister stores them.
     */
    private int powerRegister;
    private int temperatureRegister;

    private DeviceScheduleValue mode;
    private int currentMode;
    private int modeValue;
    private GLImage modeImage;
    private int modeRegister;

    private DeviceScheduleValue swing;
    private int currentSwing;
    private int swingValue;
    private GLImage swingImage;
    private int swingRegister;

    private DeviceScheduleValue speed;
    private GLImage speedButton;
    private int currentSpeed;
    private int speedValue;
    private GLImage speedImage;
    private int speedRegister;

    public AirConditionerScheduleItem(DeviceScheduleItem scheduleItem) {
        super(scheduleItem);
        // Right-aligns the inherited buttons in an 878-wide row: delete sits at the right edge,
        // then sensor and on/off are each moved left by the width of the button to their right,
        // less 10 px.
        deleteButton.setLocation(878 - deleteButton.getSize().x, 0);
        sensorButton.setLocation(deleteButton.getTranslation().x - deleteButton.getWidth() + 10, 0);
        onOffButton.setLocation(sensorButton.getTranslation().x - sensorButton.getWidth() + 10, 0);
        horizontalLine.setSize(878, horizontalLine.getSize().y);
        // Binds values before the fallbacks below read them. The register fields are still 0 at
        // this point, so setRegister is what binds them to real registers.
        updateValue();

        GLFont mainFont = FontManager.createClearTypeFont(21.0F,
                0, "HelveticaNeue LT 55 Roman.ttf");

        // Falls back to 27 when no temperature value is bound.
        currentTemp = temp != null ? temp.getValue() : 27;
        // 176 is the degree sign
        stringTemp = String.format(Locale.US, "%d%cC", currentTemp, 176);
        tempText = new GLText(mainFont, stringTemp);
        tempText.setLocation(stopText.getTranslation().x + 90, stopText.getTranslation().y);
        tempText.setColor(0.06274509803921569f, 0.48627450980392156f, 0.7372549019607843f);
        add(tempText);

        // A 64x64 click target starting 10 px left of the temperature text, so a tap on the label
        // opens the picker.
        tempButton = new GLImage(TextureManager.loadTextureFromUI("main/empty.png"));
        tempButton.setSize(64, 64);
        tempButton.setLocation(tempText.getTranslation().x - 10, 0);
        tempButton.registerClickEvent(new GLObject.GLAction() {
            @Override
            public void onAction(GLObject object) {
                ApplicationService.vibrateSoundService.vibrate();
                onTempClick();
            }
        });
        add(tempButton);

        tempPicker = new NumberPicker();
        tempPicker.setMin(18);
        tempPicker.setMax(30);
        tempPicker.setNumber(currentTemp);
        tempPicker.translate(tempButton.getTranslation().x + 20, -tempButton.getHeight(), 0);
        // The picker, not currentTemp, holds the pending temperature. Each change redraws the
        // label from the picker and posts EDIT_SCHEDULE.
        tempPicker.registerChangeEvent(this, new GLObject.GLAction() {
            @Override
            public void onAction(GLObject object) {
                ApplicationService.vibrateSoundService.vibrate();
                onTempChange();
            }
        });
        add(tempPicker);

        // When unbound, mode defaults to 0, swing to 1 and speed to 4. The pending value starts
        // equal to the current one, so reset has nothing to undo. The number goes into the texture
        // name, so mode 2 loads air_mode_2.png.
        currentMode = mode != null ? mode.getValue() : 0;
        modeValue = currentMode;
        stringTemp = String.format(Locale.US,
                "device/schedule/air_mode_%d.png", currentMode);
        modeImage = new GLImage(TextureManager.loadTextureFromUI(stringTemp));
        // Mode, swing and the fan button are each placed at the right edge of the widget before
        // them, which lays the row out left to right from the temperature label.
        modeImage.setLocation(tempText.getTranslation().x + tempText.getSize().x, 0);
        modeImage.registerClickEvent(new GLObject.GLAction() {
            @Override
            public void onAction(GLObject object) {
                ApplicationService.vibrateSoundService.vibrate();
                onModeClick();
            }
        });
        add(modeImage);

        currentSwing = swing != null ? swing.getValue() : 1;
        swingValue = currentSwing;
        stringTemp = String.format(Locale.US,
                "device/schedule/air_swing_%d.png", currentSwing);
        swingImage = new GLImage(TextureManager.loadTextureFromUI(stringTemp));
        swingImage.setLocation(modeImage.getTranslation().x + modeImage.getSize().x, 0);
        swingImage.registerClickEvent(new GLObject.GLAction() {
            @Override
            public void onAction(GLObject object) {
                ApplicationService.vibrateSoundService.vibrate();
                onSwingClick();
            }
        });
        add(swingImage);

        speedButton = new GLImage(TextureManager.loadTextureFromUI(
                "device/schedule/fan_button.png"));
        speedButton.setLocation(swingImage.getTranslation().x + swingImage.getSize().x, 0);
        speedButton.registerClickEvent(new GLObject.GLAction() {
            @Override
            public void onAction(GLObject object) {
                ApplicationService.vibrateSoundService.vibrate();
                onSpeedClick();
            }
        });
        add(speedButton);

        currentSpeed = speed != null ? speed.getValue() : 4;
        speedValue = currentSpeed;
        stringTemp = String.format(Locale.US,
                "device/schedule/air_speed_%d.png", currentSpeed);
        speedImage = new GLImage(TextureManager.loadTextureFromUI(stringTemp));
        // The speed icon is pulled 21 px back over the right edge of the fan button.
        speedImage.setLocation(speedButton.getTranslation().x + speedButton.getSize().x - 21, 0);
        add(speedImage);

        // Power defaults to on (1) when unbound, and any nonzero value shows as on.
        currentOnOffValue = onOff != null ? onOff.getValue() : 1;
        onOffButton.setState(currentOnOffValue != 0);
        setOnOffTexture(onOffButton.getState());
        onOffButton.registerClickEvent(new GLObject.GLAction() {
            @Override
            public void onAction(GLObject object) {
                ApplicationService.vibrateSoundService.vibrate();
                // onOffClick only posts the message. The texture is then redrawn from the button's
                // state.
                onOffClick();
                setOnOffTexture(onOffButton.getState());
            }
        });
    }

    @Override
    public void present(GLContext context) {
        // The base class draws first, then the stored values are synced each frame, so schedule
        // changes show without rebuilding the row.
        super.present(context);
        updateSchedule();
    }

    /**
     * Changes the icon only while the pending swing is 0, the step whose click handler leaves the
     * icon untouched. For any other swing it returns at once.
     */
    public void setSwingImage(int swing) {
        if (swingValue != 0) {
            return;
        }
        stringTemp = String.format(Locale.US, "device/schedule/air_swing_%d.png", swing);
        swingImage.setTexture(TextureManager.loadTextureFromUI(stringTemp));
    }

    @Override
    public void reset() {
        super.reset();

        // Temperature is restored from the bound value directly, into both the picker and the
        // label. When temp is unbound, the picker keeps its number.
        if (temp != null && temp.getValue() != tempPicker.getNumber()) {
            tempPicker.setNumber(temp.getValue());
            tempText.setText(String.format(Locale.US, "%d%cC", tempPicker.getNumber(), 176));
        }

        // Power is restored from currentOnOffValue, which updateSchedule keeps in step with the
        // stored value.
        onOffButton.setState(currentOnOffValue != 0);
        setOnOffTexture(onOffButton.getState());

        // Mode, swing and speed each reload a texture only when the pending value differs from the
        // synced one. For example, if mode was clicked from 1 to 3 while the schedule holds 1,
        // modeValue goes back to 1 and air_mode_1.png is reloaded.
        if (currentMode != modeValue) {
            modeValue = currentMode;
            stringTemp = String.format(Locale.US,
                    "device/schedule/air_mode_%d.png", modeValue);
            modeImage.setTexture(TextureManager.loadTextureFromUI(stringTemp));
        }

        if (currentSwing != swingValue) {
            swingValue = currentSwing;
            stringTemp = String.format(Locale.US,
                    "device/schedule/air_swing_%d.png", swingValue);
            swingImage.setTexture(TextureManager.loadTextureFromUI(stringTemp));
        }

        if (currentSpeed != speedValue) {
            speedValue = currentSpeed;
            stringTemp = String.format(Locale.US,
                    "device/schedule/air_speed_%d.png", speedValue);
            speedImage.setTexture(TextureManager.loadTextureFromUI(stringTemp));
        }
    }

    @Override
    public void updateSchedule() {
        super.updateSchedule();

        // Each block copies a stored value only when it differs from its current* copy, so
        // textures load on a change rather than every frame. A change to mode, swing or speed here
        // also overwrites any pending click choice.
        if (onOff != null && onOff.getValue() != currentOnOffValue) {
            currentOnOffValue = onOff.getValue();
            onOffButton.setState(currentOnOffValue != 0);
            setOnOffTexture(onOffButton.getState());
        }

        // The text and the picker both follow the schedule value, and getTemp reports the picker.
        if (temp != null && temp.getValue() != currentTemp) {
            currentTemp = temp.getValue();
            tempPicker.setNumber(currentTemp);
            tempText.setText(String.format(Locale.US, "%d%cC", currentTemp, 176));
        }

        if (mode != null && mode.getValue() != currentMode) {
            currentMode = mode.getValue();
            modeValue = currentMode;
            stringTemp = String.format(Locale.US,
                    "device/schedule/air_mode_%d.png", currentMode);
            modeImage.setTexture(TextureManager.loadTextureFromUI(stringTemp));
        }

        if (swing != null && swing.getValue() != currentSwing) {
            currentSwing = swing.getValue();
            swingValue = currentSwing;
            stringTemp = String.format(Locale.US,
                    "device/schedule/air_swing_%d.png", currentSwing);
            swingImage.setTexture(TextureManager.loadTextureFromUI(stringTemp));
        }

        if (speed != null && speed.getValue() != currentSpeed) {
            currentSpeed = speed.getValue();
            speedValue = currentSpeed;
            stringTemp = String.format(Locale.US,
                    "device/schedule/air_speed_%d.png", currentSpeed);
            speedImage.setTexture(TextureManager.loadTextureFromUI(stringTemp));
        }
    }

    /**
     * The getters report the pending choice with power 0. getOnOff is the only one that sends
     * power 1, with value 1 or 0 taken from the button state.
     */
    public String getTemp() {
        if (temp == null) {
            return "";
        }
        return getValue(temperatureRegister, tempPicker.getNumber(), 0);
    }

    public String getMode() {
        if (mode == null) {
            return "";
        }
        return getValue(modeRegister, modeValue, 0);
    }

    public String getSwing() {
        if (swing == null) {
            return "";
        }
        return getValue(swingRegister, swingValue, 0);
    }

    public String getspeed() {
        if (speed == null) {
            return "";
        }
        return getValue(speedRegister, speedValue, 0);
    }

    public String getOnOff() {
        if (onOff == null) {
            return "";
        }
        return getValue(powerRegister, onOffButton.getState() ? 1 : 0, 1);
    }

    /**
     * Clears all five bindings before rebinding, so a register no longer listed cannot keep an old
     * value. The current* fields are left alone, and the next updateSchedule syncs any newly bound
     * value that differs.
     */
    public void setRegister(int powerRegister, int temperatureRegister,
                            int modeRegister, int speedRegister, int swingRegister) {
        this.powerRegister = powerRegister;
        this.temperatureRegister = temperatureRegister;
        this.modeRegister = modeRegister;
        this.speedRegister = speedRegister;
        this.swingRegister = swingRegister;
        temp = null;
        mode = null;
        speed = null;
        swing = null;
        onOff = null;
        updateValue();
    }

    /**
     * For example, register 5, value 24 and power 0 give <value register="5" value="24" power="0"
     * />.
     */
    private String getValue(int register, int value, int power) {
        stringTemp = String.format(Locale.US,
                "<value register=\"%d\" value=\"%d\" power=\"%d\" />",
                register,
                value,
                power);
        return stringTemp;
    }

    private void updateValue() {
        // If two register fields share a number, the earlier branch wins, in the order
        // temperature, mode, speed, swing, power. If several values share a register, the last one
        // in the list wins.
        for (int i = 0; i < deviceScheduleItem.getArrayValue().getCount(); i++) {
            DeviceScheduleValue scheduleValue = (DeviceScheduleValue) deviceScheduleItem.getArrayValue().getAt(i);
            int register = scheduleValue.getRegister();
            if (register == temperatureRegister) {
                temp = scheduleValue;
            } else if (register == modeRegister) {
                mode = scheduleValue;
            } else if (register == speedRegister) {
                speed = scheduleValue;
            } else if (register == swingRegister) {
                swing = scheduleValue;
            } else if (register == powerRegister) {
                onOff = scheduleValue;
            }
        }
    }

    /**
     * Only shows the picker; nothing here hides it again.
     */
    private void onTempClick() {
        tempPicker.setVisible(true);
    }

    private void onTempChange() {
        tempText.setText(String.format(Locale.US, "%d%cC", tempPicker.getNumber(), 176));
        enqueueMessage(new GLObject.GLMessage(this, "EDIT_SCHEDULE"));
    }

    private void onModeClick() {
        // Mode cycles through 0 to 4: a click at 4 gives 5, which wraps to 0.
        modeValue++;
        if (modeValue > 4) {
            modeValue = 0;
        }
        stringTemp = String.format(Locale.US, "device/schedule/air_mode_%d.png", modeValue);
        modeImage.setTexture(TextureManager.loadTextureFromUI(stringTemp));

        enqueueMessage(new GLObject.GLMessage(this, "EDIT_SCHEDULE"));
    }

    private void onSwingClick() {
        // Swing cycles through 0 to 6. At 0 the icon from the previous step stays, so a click at 6
        // leaves air_swing_6 showing while the pending value is 0, until setSwingImage is called.
        swingValue++;
        if (swingValue > 6) {
            swingValue = 0;
        }

        if (swingValue != 0) {
            stringTemp = String.format(Locale.US, "device/schedule/air_swing_%d.png", swingValue);
            swingImage.setTexture(TextureManager.loadTextureFromUI(stringTemp));
        }
        enqueueMessage(new GLObject.GLMessage(this, "EDIT_SCHEDULE"));
    }

    private void onSpeedClick() {
        // Speed cycles through 0 to 4 like mode, and the icon is reloaded for every step,
        // including 0.
        speedValue++;
        if (speedValue > 4) {
            speedValue = 0;
        }

        stringTemp = String.format(Locale.US,
                "device/schedule/air_speed_%d.png", speedValue);
        speedImage.setTexture(TextureManager.loadTextureFromUI(stringTemp));

        enqueueMessage(new GLObject.GLMessage(this, "EDIT_SCHEDULE"));
    }

    /**
     * getOnOff reads the power state from the button itself, so only the edit notice is needed
     * here.
     */
    private void onOffClick() {
        enqueueMessage(new GLObject.GLMessage(this, "EDIT_SCHEDULE"));
    }
}
