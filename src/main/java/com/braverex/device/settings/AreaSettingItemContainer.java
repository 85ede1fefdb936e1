/*
 * Builds one row of the settings list from an AreaSettingItem. The item's type string, matched
 * ignoring case, picks the editor the constructor builds: a TimePicker for context rows, a
 * SwitchButton for toggle rows, and a NumberPicker for light rows (seconds) or curtain rows
 * (minutes). Tapping the transparent button over the value text shows the picker. Each change
 * handler updates the text, enqueues a CHANGE_SETTING message and sets isChanged. getSettingInfo
 * returns an XML item element only for changed rows, and reset reloads the widgets from the stored
 * value and clears the flag.
 */
package com.braverex.device.settings;

import com.braverex.extension.NumberPicker;
import com.braverex.extension.SwitchButton;
import com.braverex.extension.TimePicker;
import com.braverex.glui.FontManager;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLText;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.home.AreaSettingItem;
import com.braverex.sync.network.Conversion;

import java.util.Locale;

import org.joda.time.DateTime;

public class AreaSettingItemContainer extends GLContainer {
    public static final int SETTING_ITEM_HEIGHT = 70;
    public static final int SETTING_ITEM_WIDTH = 750;
    private int minPeriod;
    private int maxPeriod;

    private String type;
    /**
     * Date part of a context value, kept so the output can pair it with the newly picked time.
     */
    private String date;

    private AreaSettingItem settingItem;
    private GLImage line;
    private GLText name;
    private GLText time;
    private GLImage button;
    private TimePicker timePicker;
    private NumberPicker numberPicker;
    private SwitchButton switchButton;
    /**
     * hour and minute are filled as a side effect of parseTime and then read by
     * timePicker.setTime.
     */
    private int hour;
    private int minute;
    private int period;

    /**
     * Stays false until a change handler runs, so an untouched row contributes nothing to
     * getSettingInfo.
     */
    private boolean isChanged;

    public AreaSettingItemContainer(AreaSettingItem item) {
        settingItem = item;
        time = null;
        button = null;
        timePicker = null;
        numberPicker = null;
        switchButton = null;
        hour = 0;
        minute = 0;
        period = 0;

        name = new GLText(FontManager.UNDER_SMALL_FONT, settingItem.name.getValue());
        // For a text height of 20 the y coordinate becomes (70 - 20) / 2 + 20 = 45.
        name.setLocation(25, (SETTING_ITEM_HEIGHT - name.getHeight()) / 2 + name.getHeight());
        name.setColor(0, 0, 0);
        add(name);

        line = new GLImage(TextureManager.loadTextureFromUI("device/schedule/line_source.png"));
        line.setSize(SETTING_ITEM_WIDTH, line.getHeight());
        // Places the divider flush with the row's bottom edge.
        line.setLocation(0, SETTING_ITEM_HEIGHT - line.getHeight());
        add(line);

        type = item.type.getValue();
        // Any other type builds only the name and divider, leaving time, button and pickers null;
        // reset and getSettingInfo then match no branch.
        if (type.equalsIgnoreCase("context")) {
            createContextItem();
        }
        else if (type.equalsIgnoreCase("toggle")) {
            createToggleItem();
        }
        else if (type.equalsIgnoreCase("light")) {
            createLightItem();
        }
        else if (type.equalsIgnoreCase("curtain")) {
            createCurtainItem();
        }
    }

    public String getSettingInfo() {
        if (!isChanged) {
            return "";
        }

        if (type.equalsIgnoreCase("context")) {
            // Joins the saved date with the picker's time; for example, hour 7 and minute 5 give a
            // value of "<date> 07:05:00". Locale.US keeps the digits ASCII.
            return String.format(Locale.US, "<item name=\"%s\" value=\"%s %02d:%02d:00\" />", settingItem.name.getValue(), date, timePicker.getHour(), timePicker.getMinute());
        }
        else if (type.equalsIgnoreCase("toggle")) {
            return String.format(Locale.US, "<item name=\"%s\" value=\"%d\" />", settingItem.name.getValue(), switchButton.getState() ? 1 : 0);
        }
        else if (type.equalsIgnoreCase("light")) {
            return String.format(Locale.US, "<item name=\"%s\" value=\"%d\" />", settingItem.name.getValue(), numberPicker.getNumber());
        }
        else if (type.equalsIgnoreCase("curtain")) {
            // Converts the picked minutes back to stored seconds; for example, 30 becomes 1800.
            return String.format(Locale.US, "<item name=\"%s\" value=\"%d\" />", settingItem.name.getValue(), numberPicker.getNumber() * 60);
        }

        return "";
    }

    public void reset() {
        isChanged = false;

        if (type.equalsIgnoreCase("context")) {
            // parseTime must run first because it sets hour and minute, which the following
            // setTime reads.
            String timeT = parseTime(settingItem.value.getValue());
            time.setText(timeT);
            timePicker.setTime(hour, minute);
        }
        else if (type.equalsIgnoreCase("toggle")) {
            // Any positive stored value counts as on.
            boolean state = Integer.parseInt(settingItem.value.getValue()) > 0;
            switchButton.setState(state);
        }
        else if (type.equalsIgnoreCase("light")) {
            int timeT = Integer.parseInt(settingItem.value.getValue());
            time.setText(String.format("%d %s", timeT, ApplicationService.languageManager.getValue("security_second")));
            numberPicker.setNumber(timeT);
        }
        else if (type.equalsIgnoreCase("curtain")) {
            // Integer division drops leftover seconds; for example, 1830 becomes 30 minutes.
            int timeT = Integer.parseInt(settingItem.value.getValue()) / 60;
            time.setText(String.format("%d %s", timeT, ApplicationService.languageManager.getValue("security_minute")));
            numberPicker.setNumber(timeT);
        }
    }

    private void createContextItem() {
        // Expects the stored value to begin with a 10-character date; a shorter string makes
        // substring throw.
        date = settingItem.value.getValue().substring(0, 10);
        // Runs before the picker is created so that setTime below receives the parsed hour and
        // minute.
        String timeT = parseTime(settingItem.value.getValue());
        time = new GLText(FontManager.SMALL_FONT, timeT);
        time.setLocation(630, name.getTranslation().y);
        time.setColor(239f / 255, 75f / 255, 55f / 255);
        add(time);

        button = new GLImage(TextureManager.loadTextureFromUI("main/empty.png"));
        button.setSize(90, 70);
        // Centres the 90×70 tap area on the time text at half the row height, so tapping the text
        // opens the picker.
        button.setCenter(time.getTranslation().x + time.getWidth() / 2, 35);
        button.registerClickEvent(new GLObject.GLAction() {
            @Override
            public void onAction(GLObject owner) {
                selectTimePicker();
            }
        });

        add(button);

        timePicker = new TimePicker();
        timePicker.setTime(hour, minute);
        // Places the picker relative to the tap button.
        timePicker.translate(button.getTranslation().x + 33, button.getTranslation().y + 17, 0);
        timePicker.registerChangeEvent(this, new GLObject.GLAction() {
            @Override
            public void onAction(GLObject owner) {
                onContextTimeChange();
            }
        });

        add(timePicker);
    }

    private void createToggleItem() {
        // Any nonzero stored value starts the switch as on; a non-numeric value makes parseInt
        // throw NumberFormatException.
        boolean state = Integer.parseInt(settingItem.value.getValue()) != 0;

        // The texture file names come from language strings, so the on and off images follow the
        // current language.
        String texturePath = String.format("device/setting/%s", ApplicationService.languageManager.getValue("device_setting_off"));
        String texturePath2 = String.format("device/setting/%s", ApplicationService.languageManager.getValue("device_setting_on"));

        switchButton = new SwitchButton(TextureManager.loadTextureFromUI(texturePath), TextureManager.loadTextureFromUI(texturePath2));
        // Right-aligns the switch 25 units from the row edge and centres it vertically.
        switchButton.setLocation(SETTING_ITEM_WIDTH - switchButton.getWidth() - 25, (SETTING_ITEM_HEIGHT - switchButton.getHeight()) / 2);
        switchButton.registerClickEvent(new GLObject.GLAction() {
            @Override
            public void onAction(GLObject owner) {
                onSwitchButtonClick();
            }
        });

        switchButton.setState(state);
        add(switchButton);
    }

    private void createLightItem() {
        int timeT = Integer.parseInt(settingItem.value.getValue());
        time = new GLText(FontManager.NORMAL_FONT, String.format("%s %s", settingItem.value.getValue(), ApplicationService.languageManager.getValue("security_second")));
        time.setLocation(630, name.getTranslation().y);
        time.setColor(239f / 255, 75f / 255, 55f / 255);
        add(time);

        button = new GLImage(TextureManager.loadTextureFromUI("main/empty.png"));
        button.setSize(100, 70);
        button.setCenter(time.getTranslation().x + time.getWidth() / 2, 35);
        button.registerClickEvent(new GLObject.GLAction() {
            @Override
            public void onAction(GLObject owner) {
                selectNumberPicker();
            }
        });

        add(button);

        numberPicker = new NumberPicker();
        numberPicker.setNumber(timeT);
        // Light durations range from 60 to 600 seconds in steps of 5.
        numberPicker.setMin(60);
        numberPicker.setMax(600);
        numberPicker.setStep(5);
        numberPicker.translate(button.getTranslation().x + 25, button.getTranslation().y - 60, 0);
        numberPicker.registerChangeEvent(this, new GLObject.GLAction() {
            @Override
            public void onAction(GLObject owner) {
                onLightTimeChange();
            }
        });

        add(numberPicker);
    }

    private void createCurtainItem() {
        // the value is stored in seconds and shown in minutes
        int timeT = Integer.parseInt(settingItem.value.getValue()) / 60;
        time = new GLText(FontManager.NORMAL_FONT, String.format("%d %s", timeT, ApplicationService.languageManager.getValue("security_minute")));
        time.setLocation(630, name.getTranslation().y);
        time.setColor(239f / 255, 75f / 255, 55f / 255);
        add(time);

        button = new GLImage(TextureManager.loadTextureFromUI("main/empty.png"));
        button.setSize(100, 70);
        button.setCenter(time.getTranslation().x + time.getWidth() / 2, 35);
        button.registerClickEvent(new GLObject.GLAction() {
            @Override
            public void onAction(GLObject owner) {
                selectNumberPicker();
            }
        });

        add(button);

        numberPicker = new NumberPicker();
        numberPicker.setNumber(timeT);
        // Curtain durations range from 15 to 480 minutes in steps of 15, sent as 900 to 28800
        // seconds.
        numberPicker.setMin(15);
        numberPicker.setMax(480);
        numberPicker.setStep(15);
        numberPicker.translate(button.getTranslation().x + 25, button.getTranslation().y - 60, 0);
        numberPicker.registerChangeEvent(this, new GLObject.GLAction() {
            @Override
            public void onAction(GLObject owner) {
                onCurtainTimeChange();
            }
        });

        add(numberPicker);
    }

    private void selectTimePicker() {
        timePicker.setVisible(true);
    }

    private void selectNumberPicker() {
        numberPicker.setVisible(true);
    }

    /**
     * Shows the picked time as HH:MM, then marks the row so getSettingInfo emits the new value.
     */
    private void onContextTimeChange() {
        time.setText(String.format("%02d:%02d", timePicker.getHour(), timePicker.getMinute()));
        enqueueMessage(new GLObject.GLMessage(this, "CHANGE_SETTING"));
        isChanged = true;
    }

    private void onLightTimeChange() {
        time.setText(String.format("%d %s", numberPicker.getNumber(), ApplicationService.languageManager.getValue("security_second")));
        enqueueMessage(new GLObject.GLMessage(this, "CHANGE_SETTING"));
        isChanged = true;
    }

    private void onCurtainTimeChange() {
        time.setText(String.format("%d %s", numberPicker.getNumber(), ApplicationService.languageManager.getValue("security_minute")));
        enqueueMessage(new GLObject.GLMessage(this, "CHANGE_SETTING"));
        isChanged = true;
    }

    /**
     * Toggle rows have no value text, so only the message and the flag are needed.
     */
    private void onSwitchButtonClick() {
        enqueueMessage(new GLObject.GLMessage(this, "CHANGE_SETTING"));
        isChanged = true;
    }

    /**
     * Besides returning the HH:MM text, stores the parsed hour and minute in the fields that
     * setTime later reads.
     */
    private String parseTime(String timeString) {
        DateTime dateTime = Conversion.stringToDate(timeString);
        hour = dateTime.getHourOfDay();
        minute = dateTime.getMinuteOfHour();

        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }
}
