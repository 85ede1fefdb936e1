package com.braverex.device;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.braverex.app.Room;
import com.braverex.app.Slider;
import com.braverex.app.items.Channel;
import com.braverex.app.items.LightControl;
import com.braverex.app.items.ctz.CT3ZPane;
import com.braverex.app.items.Space;
import com.braverex.extension.SwitchButton;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.device.Device;
import com.smarthome.AppRun;
import com.smarthome.main.appfragment.AppFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Job 8: the 3D device view, opened from its tile, with frames run as the GL thread runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {
    private final AppRun app = new AppRun();
    private MainSurfaceView view;
    private MainRenderer renderer;

    @After
    public void tearDown() {
        app.close();
    }

    /** Runs frames, about 20 ms apart, until the condition holds. */
    private void frames(BooleanSupplier until) {
        app.waitFor(() -> {
            renderer.onDrawFrame(null);
            return until.getAsBoolean();
        }, 10000);
    }

    /** A touch on the view at logical (x, y from the top). */
    private void touch(int action, double x, double y) {
        float scale = ApplicationService.screenWidth / 1280f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, (float) x * scale, (float) y * scale, 0));
    }

    /** Down and up before the next frame: the renderer keeps the press for the frames. */
    private void tap(double x, double y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private static <T> T field(Object o, String name) {
        return ReflectionHelpers.getField(o, name);
    }

    /** Tile to the 3D view, surface made, frames until the room's items and the devices' state are in. */
    private Room open() {
        app.mainScreen();
        DeviceActivity activity = app.openTile(AppFragment.CONTROL_SCREEN);
        view = (MainSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        renderer = field(view, "mainRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, ApplicationService.screenWidth, ApplicationService.screenHeight);
        return loaded();
    }

    /** Frames until the active room has its items (they come a second after its box). */
    private Room loaded() {
        frames(() -> ApplicationService.deviceService.getDeviceByName("RLY1") != null
                && item(room(), Space.class) != null);
        return room();
    }

    private Room room() {
        return field(field(renderer, "deviceContainer"), "activeRoom");
    }

    private static <T> T item(GLContainer c, Class<T> type) {
        for (int i = 0; i < c.getCount(); i++) {
            Object o = c.getAt(i) instanceof Channel ? ((Channel) c.getAt(i)).getChannel() : c.getAt(i);
            if (type.isInstance(o))
                return type.cast(o);
        }
        return null;
    }

    /** A tap on box pixel (u, v) of 1024 of the front wall, with the view straight ahead. */
    private void tapFrontWall(double u, double v) {
        double cx = ApplicationService.screenWidth, cy = ApplicationService.screenHeight;
        double h = Math.tan(Math.toRadians(room().getFov() / 2));
        tap(640 * (1 + (2 * u / 1024 - 1) / (h * cx / cy)), 640 * cy / cx * (1 - (1 - 2 * v / 1024) / h));
    }

    @Test
    public void relayTapGoesToTheServerAndItsStateComesBack() {
        Room room = open();
        assertEquals("Living room", room.getName());
        switchTheCeilingLight(room);
    }

    /** The objects, overlay controls and state items the room holds. */
    private static String counts(Room room) {
        return room.getCount() + " " + ((GLContainer) field(room, "overlay")).getCount() + " "
                + ((List<?>) field(room, "stateItemArray")).size();
    }

    private void switchTheCeilingLight(Room room) {
        LightControl light = item(room, LightControl.class);
        Device relay = ApplicationService.deviceService.getDeviceByName("RLY1");
        assertEquals(0, relay.getRegisterValue(16));
        assertFalse(light.isVisible());

        // The ceiling light's middle on the front wall
        tapFrontWall(510, 175);
        frames(() -> light.isVisible() && !light.isTransforming());
        assertTrue(renderer.isItemVisible());

        // Its bar's switch flips while held and, on release, sends the relay's control register
        // over the live link
        SwitchButton power = field(light, "onOffButton");
        GLImage logo = field(light, "logo");
        LightState lamp = item(room, LightState.class);
        assertSame(field(light, "inactiveIcon"), logo.getTexture());
        float x = power.getTranslation().x + power.getWidth() / 2;
        float y = power.getTranslation().y + power.getHeight() / 2;
        boolean off = power.getState();
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(() -> power.getState() != off);
        touch(MotionEvent.ACTION_UP, x, y);
        // The stand-in switches the relay and sends the update, which lights the control's icon
        // and the lamp on the wall
        frames(() -> logo.getTexture() == field(light, "activeIcon"));
        assertEquals(1, relay.getRegisterValue(16));
        frames(() -> lamp.getCurrentState() == 1);
        assertSame(lamp.stateTexture, lamp.stateImage.getTexture());

        // A tap off the bar closes it
        tapFrontWall(512, 512);
        frames(() -> !light.isVisible() && !renderer.isItemVisible());
    }

    /**
     * The bedroom's three-button switch: a button pressed before the one pressed just before is
     * let go; both go back to 0 on the device, not only the last.
     */
    @Test
    public void twoButtonsPressedQuicklyAreBothReleased() {
        open();
        Navigator navigator = field(field(renderer, "deviceContainer"), "roomNavigator");
        tap(40, 40);
        frames(() -> navigator.isVisible() && !navigator.isTransforming());
        GLObject floor = ((GLContainer) field(navigator, "floorContainer")).getAt(1);
        GLObject bedroom = ((GLContainer) field(floor, "container")).getAt(0);
        tap(floor.getTranslation().x + bedroom.getTranslation().x + 105,
                floor.getTranslation().y + bedroom.getTranslation().y + 50);
        frames(() -> room().getName().equals("Bedroom"));
        Room room = loaded();
        frames(() -> !navigator.isVisible());

        // Turned to the back wall, where the switch's middle is at (2650 + 50 - 2048, 470 + 40)
        Slider.reset(-180 * Math.min((int) field(renderer, "width"), (int) field(renderer, "height")) / 70.0);
        CT3ZPane pane = item((GLContainer) field(room, "overlay"), CT3ZPane.class);
        tapFrontWall(652, 510);
        frames(pane::isVisible);
        long shown = SystemClock.uptimeMillis() + 200;
        frames(() -> SystemClock.uptimeMillis() > shown);

        // Buttons 1 and 2 (registers 30, 31), each tap's four frames run at once: within the 100 ms
        Device device = ApplicationService.deviceService.getDeviceByName("CT3Z1");
        for (int n = 1; n <= 2; n++) {
            GLObject button = field(pane, "button" + n);
            // the pane's middle is the ground's (520 x 500), a button is 110 square
            tap(pane.getTranslation().x + button.getTranslation().x - 260 + 55,
                    pane.getTranslation().y + button.getTranslation().y - 250 + 55);
            for (int i = 0; i < 4; i++) {
                renderer.onDrawFrame(null);
            }
            assertEquals(29 + n, (int) field(pane, "currentRegister"));
        }
        frames(() -> device.getRegisterValue(31) == 1);
        frames(() -> device.getRegisterValue(31) == 0);
        long settled = SystemClock.uptimeMillis() + 500;
        frames(() -> SystemClock.uptimeMillis() > settled);
        assertEquals(0, device.getRegisterValue(30));
    }

    /**
     * Rooms change through the navigator (SPACE_ICON_TAP, then SPACE_NAVIGATE up from the room's
     * button through its floor) and through a wall arrow (JUMP_TO up from the room).
     */
    @Test
    @Config(qualifiers = "land")
    public void roomsChangeThroughTheNavigatorAndTheWallArrows() {
        Room living = open();
        String firstVisit = counts(living);
        Navigator navigator = field(field(renderer, "deviceContainer"), "roomNavigator");
        tap(40, 40);
        frames(() -> navigator.isVisible() && !navigator.isTransforming());
        assertTrue(renderer.isItemVisible());

        GLObject floor = ((GLContainer) field(navigator, "floorContainer")).getAt(0);
        GLObject kitchen = ((GLContainer) field(floor, "container")).getAt(1);
        assertEquals("Kitchen", ((NavigateButton) kitchen).getName());
        tap(floor.getTranslation().x + kitchen.getTranslation().x + 105,
                floor.getTranslation().y + kitchen.getTranslation().y + 50);
        frames(() -> room().getName().equals("Kitchen"));
        Room room = loaded();
        assertEquals(2, ApplicationService.activeRoom);
        frames(() -> !navigator.isVisible());
        // The kitchen has no humidity sensor: it shows the home's indoor humidity, not the outdoor one
        GLObject indoorHumi = field(field(room, "roomEnvironment"), "indoorHumi");
        frames(indoorHumi::isVisible);
        assertEquals(ApplicationService.homeService.information.getIndoorHumi(), field(indoorHumi, "text"));

        // The kitchen's arrow back to the living room, at (200, 560) of its front wall
        assertEquals(1, item(room, Space.class).jumpTarget);
        tapFrontWall(200, 560);
        frames(() -> room().getName().equals("Living room"));
        assertEquals(1, ApplicationService.activeRoom);

        // Entered again, the room keeps the one set of items of its first visit, and they work
        long end = SystemClock.uptimeMillis() + 1500;
        frames(() -> SystemClock.uptimeMillis() > end);
        assertEquals(firstVisit, counts(living));
        switchTheCeilingLight(living);
    }
}
