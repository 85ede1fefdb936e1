/*
 * Shows and edits a curtain schedule entry as a percentage level between decrease and increase
 * buttons. It binds to the DeviceScheduleValue whose register matches the number given to the
 * constructor. The inherited stop-time widgets and the on/off button are hidden, and the start
 * state shows the set texture. Clicks step the pending levelValue by 10 and post EDIT_SCHEDULE.
 * present syncs the stored value into currentLevelValue every frame, reset copies it into the
 * display, and getCurtainValue emits the pending level as a value element.
 */
package com.braverex.device.schedule;

import com.braverex.glui.FontManager;
import com.braverex.glui.GLButton;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLFont;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLText;
import com.braverex.glui.GLTexture;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.device.DeviceScheduleItem;
import com.braverex.sync.interfaces.device.DeviceScheduleValue;

import java.util.Locale;

public class CurtainScheduleItem extends ScheduleItemContainer {
    /**
     * The level runs from 0 to 100 and starts at 50 when unbound. The buttons step it by 10 and
     * wrap at either end.
     */
    public static final int MAX_CURTAIN_VALUE = 100;
    public static final int MIN_CURTAIN_VALUE = 0;
    public static final int DEFAULT_CURTAIN_VALUE = 50;
    public static final int CURTAIN_CONTROL_STEP = 10;
    private int register;

    private DeviceScheduleValue curtainValue;

    private GLButton decreaseButton;
    private GLButton increaseButton;

    /**
     * currentLevelValue is the last stored level, and levelValue is the pending level that is
     * shown and reported.
     */
    private int currentLevelValue;
    private int levelValue;
    private GLText level;
    private GLFont numberFont;
    private float levelCenterX;
    private float levelCenterY;

    public CurtainScheduleItem(DeviceScheduleItem scheduleItem, int register) {
        super(scheduleItem);
        this.register = register;
        curtainValue = null;
        // Binds before the defaults below read curtainValue.
        updateCurtainValue();

        GLTexture setText = TextureManager.loadTextureFromUI("device/schedule/set_text.png");
        startState.setTexture(setText);
        stopState.setVisible(false);
        stopText.setVisible(false);
        frameStopText.setVisible(false);
        stopButton.setVisible(false);
        stopTimePicker.setVisible(false);

        decreaseButton = new GLButton(
                TextureManager.loadTextureFromUI("device/schedule/decrease.png"),
                TextureManager.loadTextureFromUI("device/schedule/decrease_tap.png"));
        // Decrease is placed its width plus 100 px left of the on/off button's position, and
        // increase sits 80 px right of decrease's right edge. The gap between them holds the level
        // text.
        decreaseButton.translate(
                onOffButton.getTranslation().x - onOffButton.getWidth() - 100, 0, 0);
        decreaseButton.registerClickEvent(new GLObject.GLAction() {
            @Override
            public void onAction(GLObject object) {
                ApplicationService.vibrateSoundService.vibrate();
                onDecreaseClick();
            }
        });
        add(decreaseButton);

        increaseButton = new GLButton(
                TextureManager.loadTextureFromUI("device/schedule/increase.png"),
                TextureManager.loadTextureFromUI("device/schedule/increase_tap.png"));
        increaseButton.translate(
                decreaseButton.getTranslation().x + decreaseButton.getWidth() + 80, 0, 0);
        increaseButton.registerClickEvent(new GLObject.GLAction() {
            @Override
            public void onAction(GLObject object) {
                ApplicationService.vibrateSoundService.vibrate();
                onIncreaseClick();
            }
        });
        add(increaseButton);

        // This is the midpoint of the gap. With decrease at x=500 and width 60, and increase at
        // 640, it gives 560 + (640 − 560)/2 = 600. It is kept so setText can re-center the text
        // without recomputing.
        levelCenterX = decreaseButton.getTranslation().x + decreaseButton.getWidth() +
                (increaseButton.getTranslation().x - decreaseButton.getTranslation().x -
                        decreaseButton.getWidth()) / 2;
        levelCenterY = decreaseButton.getTranslation().y + decreaseButton.getHeight() / 2;
        currentLevelValue = curtainValue != null ? curtainValue.getValue() : DEFAULT_CURTAIN_VALUE;
        levelValue = currentLevelValue;
        numberFont = FontManager.createClearTypeFont(20.0F,
                0, "HelveticaNeue LT 55 Roman.ttf");
        level = new GLText(numberFont, levelValue + "%");
        level.setCenter(decreaseButton.getTranslation().x + decreaseButton.getWidth() +
                (increaseButton.getTranslation().x -
                        (decreaseButton.getTranslation().x + decreaseButton.getWidth())) / 2,
                levelCenterY + level.getHeight());
        level.setColor(0.06274509803921569f, 0.48627450980392156f, 0.7372549019607843f);
        add(level);
        onOffButton.setVisible(false);

        // currentOnOffValue is reused to hold the curtain value, or 1 when unbound, since the
        // on/off button itself is hidden.
        currentOnOffValue = curtainValue != null ? curtainValue.getValue() : 1;
    }

    @Override
    public void present(GLContext context) {
        super.present(context);
        updateSchedule();
    }

    @Override
    public void reset() {
        super.reset();

        // Runs only when the stored level differs from the pending one, and drops any unsaved
        // clicks.
        if (currentLevelValue != levelValue) {
            levelValue = currentLevelValue;
            setText(currentLevelValue);
        }
    }

    /**
     * Power is always 0. For example, register 7 and level 60 give <value register="7" value="60"
     * power="0"/>.
     */
    public String getCurtainValue() {
        if (curtainValue == null) {
            return "";
        }

        return String.format(Locale.US,
                "<value register=\"%d\" value=\"%d\" power=\"%d\"/>",
                register,
                levelValue,
                0);
    }

    @Override
    public void updateSchedule() {
        super.updateSchedule();

        // Updates only currentLevelValue; the pending level and the label change when reset runs.
        if (curtainValue != null && curtainValue.getValue() != currentLevelValue) {
            currentLevelValue = curtainValue.getValue();
        }
    }

    private void updateCurtainValue() {
        // The break makes the first value with the matching register win.
        for (int i = 0; i < deviceScheduleItem.getArrayValue().getCount(); i++) {
            DeviceScheduleValue scheduleValue = (DeviceScheduleValue) deviceScheduleItem.getArrayValue().getAt(i);
            if (scheduleValue.getRegister() == register) {
                curtainValue = scheduleValue;
                currentOnOffValue = scheduleValue.getValue();
                break;
            }
        }
    }

    private void onDecreaseClick() {
        // From 0 the step gives −10, which wraps to 100; from 5 it gives −5, which also wraps to
        // 100.
        levelValue -= CURTAIN_CONTROL_STEP;
        if (levelValue < MIN_CURTAIN_VALUE) {
            levelValue = MAX_CURTAIN_VALUE;
        }

        setText(levelValue);

        enqueueMessage(new GLObject.GLMessage(this, "EDIT_SCHEDULE"));
    }

    private void onIncreaseClick() {
        // From 100 the step gives 110, which wraps to 0; from 95 it gives 105, which also wraps to
        // 0.
        levelValue += CURTAIN_CONTROL_STEP;
        if (levelValue > MAX_CURTAIN_VALUE) {
            levelValue = MIN_CURTAIN_VALUE;
        }

        setText(levelValue);

        enqueueMessage(new GLObject.GLMessage(this, "EDIT_SCHEDULE"));
    }

    private void setText(int level) {
        // 37 is the percent sign
        this.level.setText(String.format("%d%c", level, 37));
        // The text is re-centered after every change because its size varies, for example "100%"
        // against "0%", so the height is read after setText.
        this.level.setCenter(levelCenterX, levelCenterY + this.level.getHeight());
    }
}
