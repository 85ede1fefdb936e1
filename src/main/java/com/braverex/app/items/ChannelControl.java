/*
 * Draws a bottom control bar for one device channel and drives its slide-in and slide-out. A
 * constructor fills the id, next id, name and device id, either from XML or from a DeviceItem, and
 * then calls init. init builds the ground image, logo, name, state text, level and power controls
 * and a touch detector, and parks the bar hidden one bar-height below its resting place. showList
 * slides the bar up to rest, and present slides it back down after a touch outside the detector or
 * once the idle time passes 30000. arrange positions every child from the context size, and the
 * bar reports to its listeners through NEXT_ITEM and CHANNEL_DESELECT messages.
 */
package com.braverex.app.items;

import com.braverex.app.Slider;
import com.braverex.app.TouchDetector;
import com.braverex.extension.SwitchButton;
import com.braverex.glui.FontManager;
import com.braverex.glui.GLButton;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLFont;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLPointerState;
import com.braverex.glui.GLText;
import com.braverex.glui.GLTexture;
import com.braverex.glui.GLVector;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.braverex.util.Xml;

public class ChannelControl extends GLContainer {
    /**
     * Spacing that arrange uses between the logo, the name, the left edge and the advance button.
     */
    public static final int DISTANCE = 10;

    protected GLImage ground;
    protected GLButton logoButton;
    protected GLImage logo;
    protected GLText deviceNameGLText;
    private GLText deviceState;
    protected SwitchButton onOffButton;
    protected GLText level;
    protected GLButton increaseButton;
    protected GLButton decreaseButton;
    protected GLButton autoButton;
    protected GLButton manualButton;
    protected GLButton advanceButton;
    protected TouchDetector touchDetector;
    /**
     * Only read and written through isArranged and setArranged; nothing in this class sets it.
     */
    private boolean arranged;
    protected GLContainer controlBar;
    /**
     * id and nextID decide whether a logo tap asks for the next item; equal values suppress the
     * request.
     */
    private int id;
    private int nextID;
    protected String deviceName;
    protected String deviceID;
    protected float levelCenterX;
    protected float levelCenterY;
    /**
     * Set when the idle timeout hides the bar, and cleared again by showList.
     */
    protected boolean autoHide = false;
    /**
     * Makes the outside-touch hide start only once per showing; showList resets it.
     */
    private boolean isMoving = false;
    private GLText manualTime;
    protected GLFont font;
    protected GLTexture activeIcon;
    protected GLTexture inactiveIcon;
    private GLFont smallFont;
    private GLFont numberFont;

    public ChannelControl(Xml channelItem) {
        try {
            // A non-numeric attribute falls back to 1 for both id and next, so two failed parses
            // leave equal values and logo taps then send nothing.
            id = Integer.parseInt(channelItem.getAttrib("id"));
        } catch (NumberFormatException e) {
            id = 1;
        }
        try {
            nextID = Integer.parseInt(channelItem.getAttrib("next"));
        } catch (NumberFormatException e) {
            nextID = 1;
        }
        deviceName = channelItem.getAttrib("name");
        deviceID = channelItem.getAttrib("device");

        // init runs last because it creates deviceNameGLText from deviceName, which must already
        // be set.
        init();
    }

    public ChannelControl(DeviceItem dItem) {
        id = dItem.getId();
        nextID = dItem.getNext();
        deviceName = dItem.getName();
        deviceID = dItem.getDevice();
        init();
    }

    @Override
    public void present(GLContext context) {
        super.present(context);
        // When a pointer event was detected but the touch detector, sized to the ground by
        // arrange, did not report it, the bar starts hiding.
        if (context.pointerState == GLPointerState.PointerDetect) {
            if (!touchDetector.detected) {
                if (!isMoving) {
                    isMoving = true;
                    enqueueMessage(new GLMessage(this, "CHANNEL_DESELECT"));
                    // Moves from rest to one bar height down over 300, the reverse of showList,
                    // while hide(300) runs over the same span.
                    Move(new GLVector(0, 0, 0), new GLVector(0,
                                    ground.getHeight(), 0), 300);
                    hide(300);
                }
            }
        }
        // Unlike the touch path, this one does not check isMoving and waits only for
        // isTransforming to report false; it also turns slider movement back on.
        if (ApplicationService.getIdleTime() > 30000 && !isTransforming()) {
            autoHide = true;
            enqueueMessage(new GLMessage(this, "CHANNEL_DESELECT"));
            Move(new GLVector(0, 0, 0), new GLVector(0,
                            ground.getHeight(), 0), 300);
            hide(300);
            Slider.setEnableSilde(true);
        }
    }

    protected void arrange(GLContext context) {
        // The ground spans the full width and sits flush with the bottom; with height 800 and a
        // 120-high ground it starts at y 680, and yLogo, the bar's vertical middle, is 740.
        ground.setSize(context.width, ground.getHeight());
        ground.setLocation(0, context.height - ground.getHeight());
        float yLogo = context.height - ground.getHeight() / 2;

        // Centres the 50-wide logo so its middle is DISTANCE plus half its width from the left, x
        // 35.
        logo.setCenter(DISTANCE + logo.getWidth() / 2, yLogo);

        deviceNameGLText.setLocation(DISTANCE + logo.getTranslation().x + logo.getWidth(),
                                     yLogo + deviceNameGLText.getHeight() / 2);
        deviceState.setLocation(deviceNameGLText.getTranslation().x, deviceNameGLText.getTranslation().y + 20);

        // The logo button spans the logo plus the name width, so a tap on either runs
        // onNextItemClick.
        logoButton.setSize(logo.getWidth() + deviceNameGLText.getWidth(),
                           logo.getHeight());
        logoButton.setLocation(DISTANCE + logo.getTranslation().x,
                               logo.getTranslation().y);

        // Auto and manual share one spot, while manualTime is centred on x 305 and advance sits
        // DISTANCE right of the auto button.
        autoButton.setLocation(230, context.height - 25 - autoButton.getHeight());
        manualButton.setLocation(autoButton.getTranslation().x,
                                 autoButton.getTranslation().y);
        manualTime.setLocation(305 - manualTime.getWidth() / 2,
                               context.height - 5 - autoButton.getHeight());
        advanceButton.setLocation(autoButton.getTranslation().x
                                          + autoButton.getWidth() + DISTANCE, context.height
                                          - 86);
        float decreaseButtonDistance = 155, increaseButtonDistance = 125;

        // The power switch is placed near the right edge, decrease is placed left of it, and
        // increase is placed right of decrease, each from the previous one's translation, so these
        // calls must stay in this order.
        onOffButton.setCenter(context.width - onOffButton.getWidth() + 15,
                              yLogo);
        decreaseButton.setCenter(onOffButton.getTranslation().x
                                         - onOffButton.getWidth() - decreaseButtonDistance,
                                 yLogo);

        increaseButton.setCenter(decreaseButton.getTranslation().x
                                         + decreaseButton.getWidth() + increaseButtonDistance,
                                 yLogo);
        // The level centre is midway through the gap between decrease's right edge and increase's
        // x: decrease at 500, 60 wide, and increase at 685 give 560 + 125/2 = 622.5.
        levelCenterX = decreaseButton.getTranslation().x
                + decreaseButton.getWidth() + (increaseButton.getTranslation().x -
                (decreaseButton.getTranslation().x + decreaseButton.getWidth())) / 2;
        levelCenterY = decreaseButton.getTranslation().y
                + decreaseButton.getHeight() / 2;
        level.setCenter(levelCenterX, levelCenterY + level.getHeight());
        // The detector takes the ground's size and is moved by the ground's offset, so it covers
        // the bar area.
        touchDetector.setSize(ground.getWidth(), ground.getHeight(), 1);
        touchDetector.translate(ground.getTranslation().x, ground
                .getTranslation().y, 0);
    }

    protected boolean isArranged() {
        return arranged;
    }

    protected void setArranged(boolean arranged) {
        this.arranged = arranged;
    }

    @Override
    public void showList() {
        super.showList();
        // Starts one bar height below rest, the same offset init applies, and moves to rest over
        // 300.
        Move(new GLVector(0, ground.getHeight(), 0),
                new GLVector(0, 0, 0), 300);
        setVisible(true);
        // Clearing both flags lets the outside-touch hide and the idle hide fire again for this
        // showing.
        isMoving = false;
        autoHide = false;
    }

    private void init() {
        ground = new GLImage(
                TextureManager.loadTextureFromUI("device/control_bar.png"));
        ground.enableDetect(true);
        add(ground);
        logo = new GLImage(
                TextureManager.loadTextureFromUI("device/icon/device_logo.png"));
        logo.setSize(50, 50);
        add(logo);
        font = new GLFont(FontManager.textRegularFont, 30.f);
        deviceNameGLText = new GLText(font, deviceName);
        add(deviceNameGLText);
        // Level, power, state and mode controls go into controlBar, while the ground, logo, name,
        // logo button and detector are direct children.
        controlBar = new GLContainer();
        add(controlBar);
        smallFont = FontManager.createClearTypeFont(15f, 0, "HelveticaWorld-Regular.ttf");
        deviceState = new GLText(smallFont, "");
        controlBar.add(deviceState);

        logoButton = new GLButton(
                TextureManager.loadTextureFromUI("main/empty.png"),
                TextureManager.loadTextureFromUI("main/semiwhite.png"));
        add(logoButton);
        logoButton.registerClickEvent(new GLAction() {

            @Override
            public void onAction(GLObject source) {
                onNextItemClick();
            }
        });

        autoButton = new GLButton(
                TextureManager.loadTextureFromUI("device/auto.png"),
                TextureManager.loadTextureFromUI("device/auto_press.png"));
        // Auto, manual, manual time and advance all start hidden; nothing in this class makes them
        // visible.
        autoButton.setVisible(false);
        controlBar.add(autoButton);
        manualButton = new GLButton(
                TextureManager.loadTextureFromUI("device/manual.png"),
                TextureManager.loadTextureFromUI("device/manual_press.png"));
        manualButton.setVisible(false);
        controlBar.add(manualButton);
        manualTime = new GLText(font, "");
        manualTime.setVisible(false);
        controlBar.add(manualTime);
        advanceButton = new GLButton(
                TextureManager.loadTextureFromUI("device/advance.png"),
                TextureManager.loadTextureFromUI("device/advance_press.png"));
        advanceButton.setVisible(false);

        controlBar.add(advanceButton);
        decreaseButton = new GLButton(
                TextureManager.loadTextureFromUI("device/decrease.png"),
                TextureManager.loadTextureFromUI("device/decrease_tap.png"));
        controlBar.add(decreaseButton);
        numberFont = new GLFont(FontManager.textLightFont, 30);
        level = new GLText(numberFont, "0%");
        controlBar.add(level);
        increaseButton = new GLButton(
                TextureManager.loadTextureFromUI("device/increase.png"),
                TextureManager.loadTextureFromUI("device/increase_tap.png"));
        controlBar.add(increaseButton);
        onOffButton = new SwitchButton(
                TextureManager.loadTextureFromUI("device/power_off.png"),
                TextureManager.loadTextureFromUI("device/power_on.png"));
        onOffButton.setState(true);
        controlBar.add(onOffButton);
        // Begins hidden and shifted down by the ground height, which matches the start point of
        // showList's move.
        setVisible(false);

        touchDetector = new TouchDetector();
        add(touchDetector);
        translate(new GLVector(0, ground.getHeight(), 0));
    }

    private void onNextItemClick() {
        // Sends NEXT_ITEM only when the next id differs from this channel's own id; with id 3 and
        // next 3, a tap does nothing.
        if (id != nextID) {
            enqueueMessage(new GLMessage(this, "NEXT_ITEM"));
        }
    }
}
