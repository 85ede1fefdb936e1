/*
 * Renders one room as a GL container and manages its overlay UI. The constructor reads the room
 * data, clamps the field of view and builds an overlay holding a darkening cover and a top bar.
 * The first setupView builds the box and starts a timer. When the timer expires, present loads
 * state items, device channels, panes and spaces, scaled by the box size, and later frames re-lay
 * out the view. processMessage tracks the open channel, pane and navigator, switches Slider input
 * on or off, and recomputes the cover alpha from light and curtain state items. presentOverlay
 * draws the room functions only while nothing else is open.
 */
package com.braverex.app;

import com.braverex.app.items.AirConditionerControl;
import com.braverex.app.items.C1zPane;
import com.braverex.app.items.CC6.CC6Pane;
import com.braverex.app.items.Channel;
import com.braverex.app.items.ChannelControl;
import com.braverex.app.items.CtzPane;
import com.braverex.app.items.CurtainControl;
import com.braverex.app.items.DevicePane;
import com.braverex.app.items.FanControl;
import com.braverex.app.items.LightControl;
import com.braverex.app.items.LockControl;
import com.braverex.app.items.PaneItem;
import com.braverex.app.items.Space;
import com.braverex.app.items.TVControl;
import com.braverex.app.items.TriacControl;
import com.braverex.app.items.ctz.CT1ZPane;
import com.braverex.app.items.ctz.CT3ZPane;
import com.braverex.device.ContextContainer;
import com.braverex.device.CurtainState;
import com.braverex.device.LightState;
import com.braverex.device.Navigator;
import com.braverex.device.RoomEnvironment;
import com.braverex.device.SpaceIcon;
import com.braverex.device.StateItem;
import com.braverex.extension.CountdownTimer;
import com.braverex.glui.GLButton;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLTexture;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.braverex.sync.interfaces.data.RoomItem;
import com.braverex.sync.interfaces.data.SpaceItem;
import com.braverex.sync.interfaces.data.State;
import com.braverex.sync.interfaces.data.VirtualDevice;
import com.braverex.sync.interfaces.home.Area;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance is bound to one RoomItem and one shared Navigator, both given to the constructor.
 */
public class Room extends GLContainer {

    private Area area;
    private RoomItem roomItem;
    private int areaID;
    private String name;
    private String floor;
    private String icon;
    private double fov;
    private double positionY;
    private double fovScale;
    /**
     * Holds only the light and curtain state items loaded in loadStateItems, which the luminance
     * handlers in processMessage scan.
     */
    private ArrayList<StateItem> stateItemArray;

    /**
     * Multiplier on ROOM_DARK_ALPHA for the cover. It is the running sum of the light and curtain
     * terms, starting at 1.
     */
    private float luminanceValue = 1;
    /**
     * The last computed curtain and light contributions, kept so that their old terms can be
     * subtracted before the new ones are added.
     */
    private float curtainLuminance = 0;
    private float lightLuminance = 0;
    private static final int LEFT_MARGIN = 10;
    private static final int TOP_MARGIN = 10;
    private static final int RIGHT_MARGIN = 20;
    private static final float ROOM_DARK_ALPHA = .5f;

    /**
     * Stays null until the first setupView, so a non-null box also means setup has already run.
     */
    private Box box = null;
    private CountdownTimer timer = null;
    private ContextContainer roomFunction;
    private SpaceIcon navigateIcon;
    private GLButton areaSettingButton;
    private GLImage luminanceCover;
    private GLContainer paneContainer;
    private RoomEnvironment roomEnvironment;

    /**
     * While either of these is set, isItemVisible returns true and presentOverlay hides the room
     * functions and environment.
     */
    private ChannelControl activeChannel;
    private GLContainer activePane;

    private GLContainer overlay;
    private GLContainer topBar;
    private boolean viewChanged;
    /**
     * Clearing activeChannel is deferred until the channel control reports that it is no longer
     * visible.
     */
    private boolean channelDeselected;
    private Navigator roomNavigator;
    /**
     * The cover is sized on the first present, because that is the first point where the screen
     * size is known.
     */
    private boolean arranged = false;

    public Room(RoomItem roomItem, Navigator navigator) {
        super();
        this.roomItem = roomItem;
        roomNavigator = navigator;

        areaID = this.roomItem.getId();
        name = this.roomItem.getName();
        floor = this.roomItem.getFloorName();
        icon = this.roomItem.getIcon3D();

        fov = this.roomItem.getFov();
        positionY = 0;
        fovScale = 1;

        // Clamps the field of view to the range 50 to 110; for example, 40 becomes 50 and 120
        // becomes 110.
        if (fov < 50) {
            fov = 50;
        } else if (fov > 110) {
            fov = 110;
        }

        stateItemArray = new ArrayList<StateItem>();

        // A black image at half alpha is laid over the room, and its alpha is later scaled by
        // luminanceValue.
        luminanceCover = new GLImage(TextureManager
                .loadTextureFromUI("main/black.png"));
        luminanceCover.setAlpha(ROOM_DARK_ALPHA);
        paneContainer = new GLContainer();
        overlay = new GLContainer();
        overlay.add(luminanceCover);
        // Must run after name and icon are assigned, because createOverlay builds the navigation
        // icon from them.
        createOverlay();

        roomEnvironment = new RoomEnvironment(roomItem);/* dieu khien moi truong phong */
    }

    @Override
    public void present(GLContext context) {
        super.present(context);

        // Fires once, after the first setupView: the timer is nulled after expiry. box is always
        // assigned in setupView before the timer is started, so it is set here.
        if (timer != null && (timer.count(context) == 0)) {
            timer = null;
            viewChanged = true;
            // State items load before the device items, and both use the box size as their scale.
            // The box is non-null here because setupView creates it before starting the timer.
            loadStateItems(roomItem, box.getBoxSize());
            loadItems(box.getBoxSize());

            // Sent once the items have loaded, paired with the message 72 that setupView sends
            // before building the box.
            ApplicationService.appHandler
                    .sendEmptyMessage(73);
        }

        if (viewChanged) {
            // Re-lays out the top bar and panes at most once for each time viewChanged is set.
            updateView(context);
            viewChanged = false;
        }

        if (channelDeselected && activeChannel != null && activeChannel.isVisible() == false) {
            activeChannel = null;
            channelDeselected = false;
        }

        // Polled every frame; it only builds the function container once the home service has
        // loaded, and does nothing after that.
        createFunction();
        processSaveContext();
        if (!arranged) {
            arranged = true;
            arrange(context);
        }
    }

    @Override
    public boolean processMessage(GLMessage message) {
        if (message.message.equals("SPACE_ICON_TAP")) {
            // The navigator toggles on each tap. Slider is disabled while the list is shown, so
            // swipes do not move positions.
            if (roomNavigator.isVisible()) {
                roomNavigator.hide();
                Slider.setEnableSilde(true);
            } else {
                roomNavigator.showList();
                Slider.setEnableSilde(false);
            }
        } else if (message.message.equals("ACTIVATE_FUNCTION")) {
            FunctionIcon functionIcon = (FunctionIcon) message.sender;
            ApplicationService.homeService.activateFunction(this.areaID,
                    functionIcon.functionIndex, -2, "");
        } else if (message.message.equals("SHOW_PANE")) {
            PaneItem item = (PaneItem) message.sender;
            item.devicePane.show();
            // Remembering the open pane hides the room functions until PANE_ITEM_HIDE clears it.
            activePane = item.devicePane;
        } else if (message.message.equals("PANE_ITEM_HIDE")) {
            DevicePane pane = (DevicePane) message.sender;
            activePane = null;
        } else if (message.message.equals("CHANNEL_SELECTED")) {
            Channel channel = (Channel) message.sender;
            activeChannel = channel.getChannel();
            // Slider stays disabled after selection, and this handler does not re-enable it.
            Slider.setEnableSilde(false);
        } else if (message.message.equals("CHANNEL_DESELECT")) {
            channelDeselected = true;
        } else if (message.message.equals("LIGHT_LUMINANCE_CHANGE")) {
            // Removes the old light term |1 - lightLuminance|, recomputes the sum, then adds the
            // new term. For example, from the start value of 1 with lightLuminance 0, one light
            // with luminance 0.8 at state 50 gives 0.8*50/100 = 0.4. The value then becomes 1 - 1
            // + 0.6 = 0.6, so the alpha is 0.3.
            luminanceValue = luminanceValue - Math.abs(1 - lightLuminance);

            lightLuminance = 0;
            for (int i = 0; i < stateItemArray.size(); i++) {
                StateItem stateItem = stateItemArray.get(i);
                if (stateItem.getType()
                        .equalsIgnoreCase("light")) {
                    lightLuminance += (stateItem.getLuminance() * stateItem
                            .getCurrentState() / 100f);
                }
            }

            luminanceValue = luminanceValue + Math.abs(1 - lightLuminance);
            luminanceCover.setAlpha(luminanceValue * ROOM_DARK_ALPHA);

        } else if (message
                .message
                .equals("CURTAIN_LUMINANCE_CHANGE")) {

            luminanceValue = luminanceValue - Math.abs(1 - curtainLuminance);

            curtainLuminance = 0;
            for (int i = 0; i < stateItemArray.size(); i++) {
                StateItem stateItem = stateItemArray.get(i);
                if (stateItem.getType().equalsIgnoreCase("curtain")) {
                    // The curtain formula divides by 100 twice; for example, luminance 80 at state
                    // 50 contributes 80*0.5/100 = 0.4.
                    curtainLuminance += (stateItem.getLuminance() * (stateItem.getCurrentState() / 100f)) / 100f;
                }
            }

            luminanceValue = luminanceValue + Math.abs(1 - curtainLuminance);
            luminanceCover.setAlpha(luminanceValue * ROOM_DARK_ALPHA);

        } else if (message.message.equals("MZA_CONTROL")){
            ApplicationService.appHandler.sendEmptyMessage(12);
        } else {
            // Unrecognised messages go to the base class. The method returns true for every
            // message.
            super.processMessage(message);
        }

        return true;
    }

    /* Khoi tao phong */
    public void setupView() {
        // The box is built and the item-loading timer started only on the first call. Later calls
        // just refresh the view.
        if (box == null) {
            ApplicationService.appHandler.sendEmptyMessage(72);
            box = new Box(roomItem.getBox());
            add(box);
            box.loadTextures();/* nap hinh anh */
            // Item loading is delayed until present sees this timer count down to zero.
            timer = new CountdownTimer(1000);
        }

        viewChanged = true;
        // Runs on every call, not only the first.
        roomEnvironment.showRoomEnviromment();
    }

    public void presentOverlay(GLContext context) {
        overlay.present(context);
        collectMessages(overlay);

        // The environment and functions are drawn only when no channel, pane or navigator list is
        // open and the function container holds at least one context.
        if (activeChannel == null && activePane == null && roomNavigator.isVisible() == false) {
            if (roomFunction != null && roomFunction.getTotalContext() != 0) {
                roomEnvironment.present(context);
                roomFunction.present(context);
            }
        }
    }

    public Area getArea() {
        return area;
    }

    public String getName() {
        return name;
    }

    public int getAreaID() {
        return areaID;
    }

    public String getIcon() {
        return icon;
    }

    public double getFov() {
        return fov;
    }

    public String getFloor() {
        return floor;
    }

    public double getPositionY() {
        return positionY;
    }

    public double getFovScale() {
        return fovScale;
    }

    public void setFovScale(double scale) {
        fovScale = scale;
    }

    public void setPositionY(double y) {
        positionY = y;
    }

    public boolean isItemVisible() {
        // This is the inverse of the condition presentOverlay uses to decide whether to draw the
        // room functions.
        return (this.activeChannel != null || this.activePane != null || roomNavigator
                .isVisible());
    }

    private void arrange(GLContext context) {
        // Stretches the cover over the whole screen, anchored at the origin.
        luminanceCover.setSize(context.width, context.height);
        luminanceCover.setLocation(0, 0);
    }

    private void createOverlay() {
        topBar = new GLContainer();
        overlay.add(topBar);

        GLTexture texture = TextureManager.loadTextureFromUI("device/"
                + icon);

        // If the room's icon cannot be loaded and the loader returns its default texture, the
        // generic room icon is used instead.
        if (texture == TextureManager.defaultTexture) {
            texture = TextureManager.loadTextureFromUI("device/rooms/default.png");
            navigateIcon = new SpaceIcon(texture, name);
        } else {
            navigateIcon = new SpaceIcon(texture, name);
        }

        topBar.add(navigateIcon);

        /* Tao nut setting phong */
        areaSettingButton = new GLButton(
                TextureManager.loadTextureFromUI("device/setting/setting.png"),
                TextureManager.loadTextureFromUI("device/setting/setting_tap.png"));
        // Placed 16 units to the right of the navigation icon, at y 8.
        areaSettingButton.setLocation(navigateIcon.getTranslation().x
                + navigateIcon.getWidth() + 16, 8);

        areaSettingButton.registerClickEvent(new GLObject.GLAction() {
            @Override
            public void onAction(GLObject sender) {
                // A click only hides the navigator when it is open; otherwise it does nothing.
                if (roomNavigator.isVisible()) {
                    roomNavigator.setVisible(false);
                }
            }
        });
    }

    private void updateView(GLContext context) {
        arrangeTopIcons(context);
        for (int i = 0; i < paneContainer.getCount(); i++) {
            GLObject pane = paneContainer.getAt(i);
            // Moves each device pane to the screen centre whenever the view is updated.
            pane.translate(context.width / 2.0f, context.height / 2.0f, 0);
        }
    }

    private void loadItems(double scale) {
        // Each supported device type gets a control added to the overlay, plus a Channel wrapping
        // that control added to the room. Unmatched types leave item null and are skipped.
        List<DeviceItem> items = roomItem.getFullDeviceItems();

        for (DeviceItem itemInfo : items) {
            GLObject item = null;
            String type = itemInfo.getType();
            switch (type) {
                case "tv":
                    TVControl tvitem = new TVControl(itemInfo, areaID, name);
                    overlay.add(tvitem);
                    item = new Channel(itemInfo, scale, tvitem);
                    break;
                case "curtain":
                    CurtainControl curtainitem = new CurtainControl(itemInfo, areaID, name);
                    overlay.add(curtainitem);
                    item = new Channel(itemInfo, scale, curtainitem);
                    break;
                case "triac":
                    TriacControl triacitem = new TriacControl(itemInfo, areaID, name);
                    overlay.add(triacitem);
                    item = new Channel(itemInfo, scale, triacitem);
                    break;
                case "air conditioner":
                    AirConditionerControl acitem = new AirConditionerControl(itemInfo, areaID, name);
                    overlay.add(acitem);
                    item = new Channel(itemInfo, scale, acitem);
                    break;
                case "fan":
                    FanControl fanitem = new FanControl(itemInfo, areaID, name);
                    overlay.add(fanitem);
                    item = new Channel(itemInfo, scale, fanitem);
                    break;
                case "relay":
                    // Relay devices are shown with LightControl.
                    LightControl realyitem = new LightControl(itemInfo, areaID, name);
                    overlay.add(realyitem);
                    item = new Channel(itemInfo, scale, realyitem);
                    break;
                case "lock":
                    LockControl lockcontrolitem = new LockControl(itemInfo, areaID, name);
                    overlay.add(lockcontrolitem);
                    item = new Channel(itemInfo, scale, lockcontrolitem);
                    break;
            }
            if (item != null) {
                add(item);
            }
        }

        List<VirtualDevice> devices = roomItem.getVirtualDevices();

        for (VirtualDevice deviceInfo : devices) {
            PaneItem item = null;
            String type = deviceInfo.getType();

            // The case labels c1z3 and ct3z share CT3ZPane, while c1z and ct2z share C1zPane. Each
            // pane goes into both the overlay and paneContainer, so updateView can centre it.
            switch (type) {
                case "ctz":
                    item = new PaneItem(deviceInfo, scale);
                    item.devicePane = new CtzPane(deviceInfo, name);
                    overlay.add(item.devicePane);
                    paneContainer.add(item.devicePane);
                    break;
                case "ct1z":
                    item = new PaneItem(deviceInfo, scale);
                    item.devicePane = new CT1ZPane(deviceInfo, name);
                    overlay.add(item.devicePane);
                    paneContainer.add(item.devicePane);
                    break;
                case "c1z3":
                case "ct3z":
                    item = new PaneItem(deviceInfo, scale);
                    item.devicePane = new CT3ZPane(deviceInfo, name);
                    overlay.add(item.devicePane);
                    paneContainer.add(item.devicePane);
                    break;
                case "c1z":
                case "ct2z":
                    item = new PaneItem(deviceInfo, scale);
                    item.devicePane = new C1zPane(deviceInfo, name);
                    overlay.add(item.devicePane);
                    paneContainer.add(item.devicePane);
                    break;
                case "cc6":
                    item = new PaneItem(deviceInfo, scale);
                    item.devicePane = new CC6Pane(deviceInfo, name);
                    overlay.add(item.devicePane);
                    paneContainer.add(item.devicePane);
                    break;
            }

            if (item != null) {
                add(item);
            }
        }

        List<SpaceItem> spaces = roomItem.getSpaceItems();

        // Every space item is added, with no filtering by type.
        for (SpaceItem itemInfo : spaces) {
            Space spaceItem = new Space(itemInfo, scale);
            add(spaceItem);
        }
    }

    private void loadStateItems(RoomItem roomItem, double scale) {

        List<State> items = roomItem.getStateItems();

        for (State itemInfo : items) {
            StateItem item = null;

            // Only light and curtain states produce items, and all other types are ignored.
            switch (itemInfo.getType()) {
                case "light":
                    item = new LightState(itemInfo, scale);
                    break;
                case "curtain":
                    item = new CurtainState(itemInfo, scale);
                    break;
            }

            if (item != null) {
                add(item);
                stateItemArray.add(item);
            }
        }
    }

    private void arrangeTopIcons(GLContext context) {
        // Spreads the icons evenly across the width minus 30 units of margin. With width 1280 and
        // the single navigation icon, spacing is 1250 and the icon sits at x 10, y 10.
        double spacing = ((double) (context.width - LEFT_MARGIN - RIGHT_MARGIN) / topBar.getCount());
        float translationX = LEFT_MARGIN;

        for (int i = 0; i < topBar.getCount(); i++) {
            GLObject item = topBar.getAt(i);
            item.translate(translationX, TOP_MARGIN, 0);

            translationX += spacing;
        }
    }

    // chuc nang cong tac
    private void createFunction() {
        // Built once, after the home service has loaded. The area is looked up by the room id
        // converted to a string.
        if (ApplicationService.homeService.isLoaded() && roomFunction == null) {
            area = (Area) ApplicationService.homeService.areas.getValue(String
                    .valueOf(areaID));
            roomFunction = new ContextContainer(area, areaID, 110, 390.0f, 195);/* ToaDo cong tac */
            roomFunction.show();
        }
    }

    private void processSaveContext() {

        if (roomFunction == null) {
            return;
        }

        // Saves the context on every frame in which the container holds one.
        if (roomFunction.getContext() != null) {
            roomFunction.saveContext();
        }
    }

}
