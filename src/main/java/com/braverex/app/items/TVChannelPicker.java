/*
 * Shows a TV remote panel over the screen and turns taps into device register writes for the
 * device named by deviceID. The constructor builds the children, but arrange places them and
 * creates the keypad and the direction and menu buttons, so it must run before those keys exist or
 * before the typed text has a position. Digit taps arrive in processMessage as TAB_CLICK messages
 * and collect in channelText, with index counting them. The channel is sent by the key whose data
 * is 10, or by present once the idle time passes 1000 with digits pending. Direction and menu
 * buttons write a fixed button code to the button register instead.
 */
package com.braverex.app.items;

import android.util.Log;

import com.braverex.glui.FontManager;
import com.braverex.glui.GLButton;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLFont;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLText;
import com.braverex.glui.GLTexture;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.validation.TabImage;

public class TVChannelPicker extends GLContainer {
    /**
     * Caps the number of typed digits: once index reaches 3, isFinish is true and processMessage
     * drops further digit taps, so a sent channel is at most three digits long.
     */
    private static final int MAX_NUMBER = 3;

    /**
     * The register constants are base numbers to which registerAdjust is added. For example, with
     * adjust 32, button codes go to register 50 and channel numbers to register 49.
     */
    public static final int TV_ON_OFF_REGISTER = 16;

    public static final int TV_CHANNEL_REGISTER = 17;

    public static final int TV_BUTTON_REGISTER = 18;

    /**
     * Button codes are written as the value of the button register when the matching menu button
     * is tapped.
     */
    public static final int TV_CHANNEL_UP_CODE = 12;

    public static final int TV_CHANNEL_DOWN_CODE = 13;

    public static final int TV_VOLUME_UP_CODE = 10;

    public static final int TV_VOLUME_DOWN_CODE = 11;

    public static final int TV_INPUT_BUTTON_CODE = 18;

    public static final int TV_MENU_BUTTON_CODE = 17;

    public static final int TV_MUTE_CODE = 16;

    public static final int TV_RETURN_BUTTON_CODE = 25;

    public static final int TV_EXIT_BUTTON_CODE = 24;

    public static final int TV_UP_BUTTON_CODE = 19;

    public static final int TV_DOWN_BUTTON_CODE = 21;

    public static final int TV_LEFT_BUTTON_CODE = 22;

    public static final int TV_RIGHT_BUTTON_CODE = 20;

    public static final int TV_OK_BUTTON_CODE = 23;

    /**
     * Holds the digits typed so far, which the channel text object displays. It is emptied after
     * every send and on showList.
     */
    private String channelText = "";

    private GLImage cover;

    private GLContainer keyboardContainer;

    private GLContainer menuContainer;

    private GLImage groundCenter;

    private GLImage groundTop;

    private GLText channel;

    private GLText caption;

    /**
     * Counts the digits in channelText; processMessage, onBackspace and onClearClick keep it in
     * step with the string's length.
     */
    private int index = 0;

    /**
     * Right edge of the channel readout, set in arrange from the panel position. setText uses
     * these values, so text placed before arrange is anchored at zero.
     */
    private float textX;

    private float textY;

    /**
     * Height kept free at the bottom of the screen: the cover spans the full width but only
     * context.height minus this value.
     */
    private float coverSize;

    private String deviceID;

    private int register;

    private int registerAdjust;

    /**
     * Only sizes and textures are set here; every position except the cover's is computed later in
     * arrange.
     */
    public TVChannelPicker(String deviceID, int adjust, float coverSize) {
        this.coverSize = coverSize;
        this.deviceID = deviceID;
        this.registerAdjust = adjust;
        // For example, adjust 0 gives register 18, and adjust 100 gives 118.
        this.register = TV_BUTTON_REGISTER + this.registerAdjust;
        cover = new GLImage(TextureManager.loadTextureFromUI("main/empty.png"));
        cover.setLocation(0, 0);
        add(cover);
        cover.registerClickEvent(new GLAction() {

            @Override
            public void onAction(GLObject sender) {
                onCoverClick();
            }
        });

        groundCenter = new GLImage(TextureManager.loadTextureFromUI("device/tv/tv_ground.png"));
        groundCenter.enableDetect(true);
        add(groundCenter);

        groundTop = new GLImage(TextureManager.loadTextureFromUI("main/white.png"));
        // The colour components are byte values divided by 255 to get the 0 to 1 floats the image
        // expects. The strip matches the panel's width and is 48 high.
        groundTop.setColor(16 / 255.0f, 73 / 255.0f, 124 / 255.0f);
        groundTop.setSize(groundCenter.getWidth(), 48);
        groundTop.enableDetect(true);
        add(groundTop);

        GLFont font2 = FontManager.createClearTypeFont(42, 0, "Helvetica LT 35 Thin.ttf");
        channel = new GLText(font2, "0");
        channel.setColor(0f, 0f, 0f);
        add(channel);

        GLFont font3 = FontManager.createClearTypeFont(20, 0, "HelveticaWorld-Regular.ttf");
        caption = new GLText(font3, ApplicationService.languageManager.getValue("device_tv_channel_select"));
        add(caption);

        keyboardContainer = new GLContainer();
        add(keyboardContainer);
        menuContainer = new GLContainer();
        add(menuContainer);
    }

    public boolean isFinish() {
        return index == MAX_NUMBER;
    }

    public String getChannelText() {
        return channelText;
    }

    /**
     * Runs on each present. Once ApplicationService reports an idle time above 1000 while digits
     * are pending, the channel is sent automatically. Sending clears channelText, so this fires
     * once per entry.
     */
    @Override
    public void present(GLContext context) {
        super.present(context);

        if (ApplicationService.getIdleTime() > 1000 && !channelText.isEmpty()) {
            onSendChannelClick();
        }
        Log.e("TVChannelPicker", "Điều khiển tivi 1");
    }

    /**
     * Clears any earlier entry each time the picker is shown.
     */
    public void showList() {
        super.showList();
        onClearClick();
        setVisible(true);
    }

    /**
     * Handles TAB_CLICK messages from keypad tiles itself and passes every other message to the
     * parent container.
     */
    public boolean processMessage(GLMessage message) {

        if ("TAB_CLICK".equalsIgnoreCase(message.message)) {
            if (isFinish()) {
                return true;
            }
            TabImage im = (TabImage) (message.sender);
            if (im != null) {
                // A tile's data of 0 to 9 is a digit to append; data 10 sends the channel instead.
                if (im.getData() != 10) {
                    // Digits append in tap order: tapping 1 then 2 gives "12".
                    channelText += String.valueOf(im.getData());
                    setText();
                    index++;
                } else {
                    onSendChannelClick();
                    Log.e("TVChannelPicker", "Điều khiển tivi 2");
                }
            }
            return true;

        }
        return super.processMessage(message);
    }

    /**
     * Lays everything out relative to the panel, which is centred in the context.
     */
    public void arrange(GLContext context) {
        cover.setSize(context.width, context.height - coverSize);
        groundCenter.setCenter(context.width / 2.0f, context.height / 2.0f);
        // Puts the title strip directly on top of the panel by shifting it up by its own height.
        groundTop.setLocation(groundCenter.getTranslation().x, groundCenter.getTranslation().y - groundTop.getHeight());
        // The caption centre sits 18 below the strip's centre.
        caption.setCenter(groundTop.getTranslation().x + groundTop.getWidth() / 2.0f, groundTop.getTranslation().y
                + groundTop.getHeight() / 2.0f + 18);
        textX = groundCenter.getTranslation().x + 220;
        // The readout baseline is 22 below the panel top plus the text height.
        textY = groundCenter.getTranslation().y + 22 + channel.getHeight();
        createKeyboard();
        createMenu();
    }

    /**
     * Builds the keypad: nine digit tiles in a three-by-three grid starting 7 right and 74 down
     * from the panel corner, then a bottom row holding the send tile, 0 and backspace.
     */
    private void createKeyboard() {
        float x = groundCenter.getTranslation().x + 7;
        float y = groundCenter.getTranslation().y + 74;
        for (int i = 1; i < 10; i++) {
            GLTexture texture = TextureManager.loadTextureFromUI("device/tv/" + i + ".png");
            TabImage item = new TabImage(TextureManager.loadTextureFromUI("main/empty.png"), texture, i);
            item.setSize(texture.getWidth(), texture.getHeight());
            item.setLocation(x, y);
            keyboardContainer.add(item);
            x += item.getWidth();
            // Wraps after keys 3, 6 and 9. After 9, x returns to the left edge and y moves to a
            // fourth row, so the bottom row starts at the left.
            if (i % 3 == 0) {
                x = groundCenter.getTranslation().x + 7;
                y += item.getHeight();
            }
        }

        // The send tile takes its size from 10.png, but its images are both main/white.png; its
        // data of 10 is what processMessage treats as send.
        GLTexture texture = TextureManager.loadTextureFromUI("device/tv/10.png");
        TabImage item = new TabImage(TextureManager.loadTextureFromUI("main/white.png"),
                TextureManager.loadTextureFromUI("main/white.png"), 10);
        item.setSize(texture.getWidth(), texture.getHeight());
        item.setLocation(x, y);
        keyboardContainer.add(item);
        x += item.getWidth();

        texture = TextureManager.loadTextureFromUI("device/tv/0.png");
        item = new TabImage(TextureManager.loadTextureFromUI("main/empty.png"), texture, 0);
        item.setSize(texture.getWidth(), texture.getHeight());
        item.setLocation(x, y);
        keyboardContainer.add(item);
        x += item.getWidth();

        texture = TextureManager.loadTextureFromUI("device/tv/-1.png");
        item = new TabImage(TextureManager.loadTextureFromUI("main/empty.png"), texture, -1);
        item.setSize(texture.getWidth(), texture.getHeight());
        item.setLocation(x, y);
        // Backspace is handled by its own click event rather than through processMessage's digit
        // path.
        item.registerClickEvent(new GLAction() {

            @Override
            public void onAction(GLObject sender) {
                onBackspace();

            }
        });
        keyboardContainer.add(item);
    }

    /**
     * Builds a direction cross with OK in the middle, placed from the panel corner at x+340 and
     * y-5. Below it sit input, menu, mute, return and exit. Each button vibrates, then writes its
     * code to the button register.
     */
    private void createMenu() {
        float x = groundCenter.getTranslation().x + 340;
        float y = groundCenter.getTranslation().y - 5;
        GLButton up = new GLButton(TextureManager.loadTextureFromUI("device/tv/up.png"),
                TextureManager.loadTextureFromUI("device/tv/up_tap.png"));
        up.setLocation(x, y);
        menuContainer.add(up);
        up.registerClickEvent(new GLAction() {

            @Override
            public void onAction(GLObject sender) {
                ApplicationService.vibrateSoundService.vibrate();
                ApplicationService.deviceService.setDeviceRegister(register, TV_UP_BUTTON_CODE, deviceID);
            }
        });

        GLButton left = new GLButton(TextureManager.loadTextureFromUI("device/tv/left.png"),
                TextureManager.loadTextureFromUI("device/tv/left_tap.png"));
        // Left sits one button width left of up and one row lower; OK and right follow it on the
        // same row.
        left.setLocation(up.getTranslation().x - up.getWidth(), up.getTranslation().y + up.getHeight());
        menuContainer.add(left);
        left.registerClickEvent(new GLAction() {

            @Override
            public void onAction(GLObject sender) {
                ApplicationService.vibrateSoundService.vibrate();
                ApplicationService.deviceService.setDeviceRegister(register, TV_LEFT_BUTTON_CODE, deviceID);
            }
        });

        GLButton ok = new GLButton(TextureManager.loadTextureFromUI("device/tv/ok.png"),
                TextureManager.loadTextureFromUI("device/tv/ok_tap.png"));
        ok.setLocation(left.getTranslation().x + left.getWidth(), left.getTranslation().y);
        menuContainer.add(ok);
        ok.registerClickEvent(new GLAction() {

            @Override
            public void onAction(GLObject sender) {
                ApplicationService.vibrateSoundService.vibrate();
                ApplicationService.deviceService.setDeviceRegister(register, TV_OK_BUTTON_CODE, deviceID);
            }
        });

        GLButton right = new GLButton(TextureManager.loadTextureFromUI("device/tv/right.png"),
                TextureManager.loadTextureFromUI("device/tv/right_tap.png"));
        right.setLocation(ok.getTranslation().x + ok.getWidth(), left.getTranslation().y);
        menuContainer.add(right);
        right.registerClickEvent(new GLAction() {

            @Override
            public void onAction(GLObject sender) {
                ApplicationService.vibrateSoundService.vibrate();
                ApplicationService.deviceService.setDeviceRegister(register, TV_RIGHT_BUTTON_CODE, deviceID);
            }
        });

        GLButton down = new GLButton(TextureManager.loadTextureFromUI("device/tv/down.png"),
                TextureManager.loadTextureFromUI("device/tv/down_tap.png"));
        // Down goes in up's column, one row below left.
        down.setLocation(up.getTranslation().x, left.getTranslation().y + left.getHeight());
        menuContainer.add(down);
        down.registerClickEvent(new GLAction() {

            @Override
            public void onAction(GLObject sender) {
                ApplicationService.vibrateSoundService.vibrate();
                ApplicationService.deviceService.setDeviceRegister(register, TV_DOWN_BUTTON_CODE, deviceID);
            }
        });

        x = groundCenter.getTranslation().x;
        y = up.getTranslation().y;

        // h is the bottom edge of down; the input and menu buttons start 30 above it at ay.
        float h = down.getTranslation().y + down.getHeight();
        float ay = h - 30;
        GLButton input = new GLButton(TextureManager.loadTextureFromUI("device/tv/input.png"),
                TextureManager.loadTextureFromUI("device/tv/input_tap.png"));
        // Input, mute and return are forced to 70 by 70; menu and exit keep their texture size.
        input.setSize(70, 70);
        input.setLocation(left.getTranslation().x, ay);
        menuContainer.add(input);
        input.registerClickEvent(new GLAction() {

            @Override
            public void onAction(GLObject sender) {
                ApplicationService.vibrateSoundService.vibrate();
                ApplicationService.deviceService
                        .setDeviceRegister(register, TV_INPUT_BUTTON_CODE, deviceID);
            }
        });

        GLButton menu = new GLButton(TextureManager.loadTextureFromUI("device/tv/menu.png"),
                TextureManager.loadTextureFromUI("device/tv/menu_tap.png"));
        menu.setLocation(right.getTranslation().x, ay);
        menuContainer.add(menu);
        menu.registerClickEvent(new GLAction() {

            @Override
            public void onAction(GLObject sender) {
                ApplicationService.vibrateSoundService.vibrate();
                ApplicationService.deviceService.setDeviceRegister(register, TV_MENU_BUTTON_CODE, deviceID);
            }
        });

        GLButton mute = new GLButton(TextureManager.loadTextureFromUI("device/tv/mute.png"),
                TextureManager.loadTextureFromUI("device/tv/mute_tap.png"));
        mute.setSize(70, 70);
        // Mute sits under input with a 5 gap, using input's height.
        mute.setLocation(input.getTranslation().x, ay + input.getHeight() + 5);
        menuContainer.add(mute);
        mute.registerClickEvent(new GLAction() {

            @Override
            public void onAction(GLObject sender) {
                ApplicationService.vibrateSoundService.vibrate();
                ApplicationService.deviceService.setDeviceRegister(register, TV_MUTE_CODE, deviceID);
            }
        });

        GLButton rtn = new GLButton(TextureManager.loadTextureFromUI("device/tv/return.png"),
                TextureManager.loadTextureFromUI("device/tv/return_tap.png"));
        rtn.setSize(70, 70);
        // Return is in menu's column and on mute's row.
        rtn.setLocation(menu.getTranslation().x, ay + input.getHeight() + 5);
        menuContainer.add(rtn);
        rtn.registerClickEvent(new GLAction() {

            @Override
            public void onAction(GLObject sender) {
                ApplicationService.vibrateSoundService.vibrate();
                ApplicationService.deviceService
                        .setDeviceRegister(register, TV_RETURN_BUTTON_CODE, deviceID);
            }
        });

        GLButton exit = new GLButton(TextureManager.loadTextureFromUI("device/tv/exit.png"),
                TextureManager.loadTextureFromUI("device/tv/exit_tap.png"));
        // Exit goes below mute in the same column.
        exit.setLocation(mute.getTranslation().x, ay + input.getHeight() + 5 + mute.getHeight());
        menuContainer.add(exit);
        exit.registerClickEvent(new GLAction() {

            @Override
            public void onAction(GLObject sender) {
                ApplicationService.vibrateSoundService.vibrate();
                ApplicationService.deviceService
                        .setDeviceRegister(register, TV_EXIT_BUTTON_CODE, deviceID);
            }
        });
    }

    /**
     * Right-aligns the readout at textX by subtracting the text width, so new digits push the text
     * leftward.
     */
    private void setText() {
        channel.setText(channelText);
        channel.setLocation(textX - channel.getWidth(), textY);
    }

    /**
     * On empty input this only resets index. Otherwise it drops the last character and decrements
     * index, so "12" becomes "1" with index 1.
     */
    private void onBackspace() {
        ApplicationService.vibrateSoundService.vibrate();
        if (channelText.isEmpty()) {
            index = 0;
            return;
        }
        channelText = channelText.substring(0, channelText.length() - 1);
        setText();
        index--;
    }

    /**
     * Asks the owner, through the message queue, to close the picker when the area outside the
     * panel is tapped.
     */
    private void onCoverClick() {
        enqueueMessage(new GLMessage(this, "CLOSE_SONG_PICKER"));
    }

    /**
     * Resets the entry and redraws the readout as empty.
     */
    private void onClearClick() {
        channelText = "";
        setText();
        index = 0;
    }

    /**
     * Does nothing when no digits are pending. Otherwise it parses the digits as a decimal number,
     * so "042" is sent as 42. The number goes to register registerAdjust plus 17, then the entry
     * is cleared.
     */
    private void onSendChannelClick() {
        if (channelText.length() > 0) {
            ApplicationService.deviceService.setDeviceRegister(registerAdjust
                    + TV_CHANNEL_REGISTER, Integer.parseInt(channelText), deviceID);
            onClearClick();
        }
    }
}
