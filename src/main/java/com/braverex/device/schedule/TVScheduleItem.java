/*
 * Renders one TV schedule row: a start time, an on/off button and, when the row is on, a channel
 * number taken from the schedule's register-16 value. Toggling the button or choosing a channel
 * enqueues EDIT_SCHEDULE, so the container records this row for a later save. Tapping the channel
 * area enqueues EDIT_CHANNEL_SCHEDULE to open the picker. getOnOff turns the current state into
 * the value XML that the container sends.
 */
package com.braverex.device.schedule;

import com.braverex.glui.FontManager;
import com.braverex.glui.GLFont;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLText;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.device.DeviceScheduleItem;
import com.braverex.sync.interfaces.device.DeviceScheduleValue;

import java.util.Locale;

@SuppressWarnings("FieldCanBeLocal")
public class TVScheduleItem extends ScheduleItemContainer {

    private GLText channelTitle;
    private GLText channelText;
    private GLImage frameChannelText;
    private GLImage channelButton;

    /**
     * The schedule's register-16 value, or null if it has none; updateValue finds it in the
     * constructor before anything reads it.
     */
    private DeviceScheduleValue onOff;

    public TVScheduleItem(DeviceScheduleItem deviceScheduleItem) {
        super(deviceScheduleItem);
        updateValue();
        GLFont clearTypeFont = FontManager.createClearTypeFont(21, 0, "HelveticaNeue LT 55 Roman.ttf");

        onOffButton.setLocation(deleteButton.getTranslation().x - deleteButton.getWidth() + 10, 0);

        // With no register-16 value the row starts on channel 1; a stored value of 0 starts it
        // switched off.
        currentOnOffValue = onOff != null ? onOff.getValue() : 1;
        onOffButton.setState((currentOnOffValue != 0));
        setOnOffTexture(onOffButton.getState());

        onOffButton.registerClickEvent(new GLAction() {
            @Override
            public void onAction(GLObject sender) {
                ApplicationService.vibrateSoundService.vibrate();
                editOnOffButton();
            }
        });

        // The stop-time controls and the sensor button are hidden, so the row shows only a start
        // time.
        stopState.setVisible(false);
        stopText.setVisible(false);
        frameStopText.setVisible(false);
        stopButton.setVisible(false);
        stopTimePicker.setVisible(false);
        sensorButton.setVisible(false);

        channelTitle = new GLText(clearTypeFont, "CHANNEL");
        channelTitle.setLocation(startText.getTranslation().x + startText.getSize().x + 30,
                startText.getTranslation().y);
        channelTitle.setColor(34 / 255f, 192 / 255f, 100 / 255f);
        add(channelTitle);

        channelText = new GLText(clearTypeFont, String.valueOf(currentOnOffValue));
        channelText.setLocation(channelTitle.getTranslation().x + channelTitle.getSize().x + 30,
                channelTitle.getTranslation().y);
        channelText.setColor(0.2f, 0.2f, 0.2f);
        channelText.setText(String.valueOf(currentOnOffValue));
        add(channelText);

        frameChannelText = new GLImage(TextureManager.loadTextureFromUI("device/schedule/frame.png"));
        frameChannelText.setLocation(channelText.getTranslation().x - 5, 0);
        add(frameChannelText);

        // A 64x64 hit area over the channel text; tapping it asks the container to open the
        // picker.
        channelButton = new GLImage(TextureManager.loadTextureFromUI("main/empty.png"));
        channelButton.setSize(64, 64);
        channelButton.setLocation(channelText.getTranslation().x - 5, 0);
        channelButton.registerClickEvent(new GLAction() {
            @Override
            public void onAction(GLObject sender) {
                channelClick();
                ApplicationService.vibrateSoundService.vibrate();
            }
        });

        // When the row is off, the channel widgets start hidden; editOnOffButton shows them again
        // when it is switched on.
        if (!onOffButton.getState()) {
            channelTitle.setVisible(false);
            frameChannelText.setVisible(false);
            channelText.setVisible(false);
            channelButton.setVisible(false);
        }

        add(channelButton);
    }

    public String getOnOff() {
        // Off sends value 0 and on sends the channel, both with power 1; channel 7 switched on
        // gives <value register="16" value="7" power="1" />. With no register-16 value the result
        // is an empty string.
        return onOff == null ? "" : getValue(16, onOffButton.getState() ? currentOnOffValue : 0, 1);
    }

    public void setChannelSelected(String channelSelected) {
        // Empty text keeps the current channel, and so does a pick of 0; any other text must parse
        // as an integer, or Integer.valueOf throws NumberFormatException.
        if (channelSelected.length() != 0)
            currentOnOffValue = Integer.valueOf(channelSelected) == 0 ? currentOnOffValue : Integer.valueOf(channelSelected);
        // The button follows the result, so a row still at 0 stays off.
        onOffButton.setState(currentOnOffValue != 0);
        channelText.setText(String.valueOf(currentOnOffValue));
        editOnOffButton();
    }

    private void updateValue() {
        for (int i = 0; i < deviceScheduleItem.getArrayValue().getCount(); i++) {
            DeviceScheduleValue value = (DeviceScheduleValue) deviceScheduleItem.getArrayValue().getAt(i);
            // If several values use register 16, the last one wins.
            if (value.getRegister() == 16) {
                onOff = value;
            }
        }
    }

    private String getValue(int register, int value, int power) {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.US, "<value register=\"%d\" value=\"%d\" power=\"%d\" />", register, value, power);
    }

    private void editOnOffButton() {
        setOnOffTexture(onOffButton.getState());
        if (onOffButton.getState()) {
            // Switching on from channel 0 starts at channel 1, so a row that is on never sends
            // value 0.
            if (currentOnOffValue == 0) {
                currentOnOffValue = 1;
                channelText.setText(String.valueOf(currentOnOffValue));
            }
            channelTitle.setVisible(true);
            frameChannelText.setVisible(true);
            channelText.setVisible(true);
            channelButton.setVisible(true);
        } else {
            channelTitle.setVisible(false);
            frameChannelText.setVisible(false);
            channelText.setVisible(false);
            channelButton.setVisible(false);
        }
        enqueueMessage(new GLMessage(this, "EDIT_SCHEDULE"));
    }

    private void channelClick() {
        enqueueMessage(new GLMessage(this, "EDIT_CHANNEL_SCHEDULE"));
    }
}
