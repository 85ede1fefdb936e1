package com.smarthome.main;

import static com.smarthome.AppRun.find;
import static com.smarthome.AppRun.lang;
import static com.smarthome.AppRun.tap;
import static com.smarthome.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.acs.AcsActivity;
import com.braverex.context.ContextFragment;
import com.braverex.security.SecurityActivity;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.home.Function;
import com.braverex.voicecommandservice.customui.BridgeVoiceDialogReceiver;
import com.braverex.voicecommandservice.customui.VoiceDialog;
import com.smarthome.AppRun;
import com.smarthome.main.appfragment.AppFragment;
import com.smarthome.main.appfragment.AppItem;
import com.smarthome.main.contextfragment.FullContextFragment;
import com.smarthome.main.mainfragment.MainFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 7, the main screen (SmartHomeActivity) linked to the home server, and the dispatch of the
 * updates it gets on appHandler to its pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartHomeActivityTest {
    private final AppRun app = new AppRun();
    private SmartHomeActivity main;

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * The main screen once the home server has sent the home's state.
     */
    private void open() {
        main = app.mainScreen();
        app.waitFor(() -> ApplicationService.homeService.getArea(3) != null
                && ApplicationService.homeService.information.getLocation().length() > 0, 10000);
        app.idle();
    }

    private View page(Class<? extends ContentFragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + type);
    }

    private Function function(int room, int index) {
        return ApplicationService.homeService.getArea(room).getFunctions().get(index);
    }

    /**
     * Home page: clock and date, weather (outdoor from the home server, indoor from the room's
     * sensors), the room bar changes the room, a tap runs a function of that room on the home
     * server and the server's notification comes on top of the list.
     */
    @Test
    public void homePage() {
        open();
        View home = page(MainFragment.class);
        assertTrue(text(home, R.id.time).matches("\\d\\d:\\d\\d"));
        assertTrue(text(home, R.id.day).matches("\\w+, \\d+ \\w+"));
        assertEquals(Arrays.asList("Hanoi", "31,5°C", "65%", "26,5°C", "60%"), Arrays.asList(text(home, R.id.location),
                text(home, R.id.temperatureOutdoorText), text(home, R.id.humidityOutdoorText),
                text(home, R.id.temperatureIndoorText), text(home, R.id.humidityIndoorText)));

        home.findViewById(R.id.roomTilte).performClick();
        assertTrue(home.findViewById(R.id.roomHorizontalScrollView).isShown());
        ((View) find(home, "Kitchen").getParent()).findViewById(R.id.icon).performClick();
        app.idle();
        assertEquals(2, ApplicationService.activeRoom);
        assertEquals("Kitchen", text(home, R.id.roomTilte));

        home.findViewById(R.id.roomTilte).performClick();
        RecyclerView functions = home.findViewById(R.id.contextRecyclerView);
        app.waitFor(() -> !functions.hasPendingAdapterUpdates(), 5000);
        assertEquals("All on", text(functions.getChildAt(0), R.id.name));
        functions.getChildAt(0).findViewById(R.id.icon).performClick();
        app.waitFor(() -> function(2, 0).getActive() == 1, 5000);
        // the active marker on the function run, not on the other
        app.waitFor(() -> functions.getChildAt(0).findViewById(R.id.iconActive).isShown()
                && !functions.getChildAt(1).findViewById(R.id.iconActive).isShown(), 5000);
        RecyclerView notifies = home.findViewById(R.id.notifiesList);
        app.waitFor(() -> notifies.getChildCount() > 1 && text(notifies.getChildAt(0), R.id.notify).equals("All on - Kitchen"), 5000);
    }

    /**
     * Rooms and scenes page: the rooms by floor; a tapped room becomes the room of every page;
     * the room's functions for this page run on the home server; "Add scene" opens the scene
     * editor over the pages, and its cancel closes it.
     */
    @Test
    public void roomsPage() {
        open();
        View rooms = page(FullContextFragment.class);
        RecyclerView roomList = rooms.findViewById(R.id.roomList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < roomList.getChildCount(); i++) {
            View row = roomList.getChildAt(i);
            names.add(text(row, row.findViewById(R.id.floorName) != null ? R.id.floorName : R.id.roomName));
        }
        assertEquals(Arrays.asList("Ground", "Living room", "Kitchen", "First", "Bedroom"), names);
        tap(roomList, 4);
        app.idle();
        assertEquals(3, ApplicationService.activeRoom);
        assertEquals("Bedroom", text(page(MainFragment.class), R.id.roomTilte));

        RecyclerView functions = rooms.findViewById(R.id.functionGrid);
        app.waitFor(() -> !functions.hasPendingAdapterUpdates(), 5000);
        assertEquals(1, functions.getChildCount());
        assertEquals("All on", text(functions.getChildAt(0), R.id.name));
        functions.getChildAt(0).findViewById(R.id.icon).performClick();
        app.waitFor(() -> function(3, 0).getActive() == 1, 5000);

        RecyclerView scenes = rooms.findViewById(R.id.contextGird);
        assertEquals(1, scenes.getChildCount());
        scenes.getChildAt(0).findViewById(R.id.icon).performClick();
        app.idle();
        View editor = main.findViewById(R.id.contextFragment);
        assertTrue(editor.isShown() && main.getSupportFragmentManager().findFragmentById(R.id.contextFragment) instanceof ContextFragment);
        editor.findViewById(R.id.cancel).performClick();
        app.waitFor(() -> !editor.isShown(), 5000);
    }

    /**
     * Tiles page: a tile for each part the home has, in order; the status bar shows the link
     * state as the link comes and goes, and the battery level.
     */
    @Test
    public void tilesAndStatusBar() {
        open();
        GridView tiles = app.tiles();
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
            types.add(((AppItem) tiles.getAdapter().getItem(i)).getType());
        }
        assertEquals(Arrays.asList(AppFragment.CONTROL_SCREEN, AppFragment.CAMERA_SCREEN, AppFragment.ACS_SCREEN,
                AppFragment.SECURITY_SCREEN, AppFragment.NOTIFICATION_SCREEN, AppFragment.CLIENT_SCREEN,
                AppFragment.SCHEDULE_SCREEN, AppFragment.ALARM_SCREEN, AppFragment.MUSIC_V2_SCREEN,
                AppFragment.SETTING_SCREEN), types);

        View bar = main.findViewById(R.id.statusBar);
        assertEquals(lang("connted"), text(bar, R.id.connectState));
        app.home.stop();
        app.waitFor(() -> text(bar, R.id.connectState).equals(lang("disconnet") + " ..."), 10000);
        main.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        app.idle();
        assertEquals("45%", text(bar, R.id.percentBattery));
    }

    /**
     * Job 22: on the first resume the installation check asks the vendor cloud, which refuses
     * it; the notice says so, Cancel goes on to the main screen, whose tiles still open, and the
     * check is not asked again while the app stays in front.
     */
    @Test
    public void installationCheckRefused() {
        open();
        CallHotlineDialog notice = app.opened(CallHotlineDialog.class);
        assertEquals(lang("construction_inactive"), text(notice.getWindow().getDecorView(), R.id.confirm));
        assertTrue(notice.isFinishing() && ApplicationService.constructionStatus2 && !ApplicationService.constructionStatus1);
        // the refusal is the cloud's own answer, read over the app's certificates
        assertTrue(ShadowLog.getLogsForTag("HttpsConnection").stream().anyMatch(log -> log.msg.equals("<construction active=\"0\"/>")));
        app.openTile(AppFragment.CLIENT_SCREEN);
        assertEquals(main, app.back());
        // time for a check to be answered, were it asked again
        long settled = System.currentTimeMillis() + 2000;
        app.waitFor(() -> System.currentTimeMillis() > settled, 5000);
        assertEquals(1, app.opened.stream().filter(activity -> activity instanceof CallHotlineDialog).count());
    }

    /**
     * Back on the main screen from a tile (paused, not stopped), the voice command's dialog
     * opens once, not once for each return.
     */
    @Test
    public void voiceDialogOnceAfterReturn() {
        open();
        app.openTile(AppFragment.CLIENT_SCREEN);
        assertEquals(main, app.back());
        String event = BridgeVoiceDialogReceiver.START_DIALOG_EVENT;
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(event).putExtra(event, event));
        app.idle();
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof VoiceDialog).count());
    }

    /**
     * appHandler's dispatch on the main screen: a long press saves the room's state into a
     * function and the server's reply shows as a notice; a warning opens the security screen, a
     * ring the door station.
     */
    @Test
    public void dispatch() {
        open();
        RecyclerView functions = page(MainFragment.class).findViewById(R.id.contextRecyclerView);
        functions.getChildAt(1).findViewById(R.id.icon).performLongClick();
        app.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals(String.format(lang("room_context_enable_save"), "All off"), ShadowToast.getTextOfLatestToast());

        app.home.state.warn("1");
        app.waitForActivity(SecurityActivity.class, 5000);
        app.back();
        app.home.state.ring();
        app.waitForActivity(AcsActivity.class, 5000);
    }

    /**
     * A function held down saves the room's state into it; lifting the finger does not also run it.
     */
    @Test
    public void longPressOnlySaves() {
        open();
        int room = ApplicationService.activeRoom;
        assertEquals(0, function(room, 1).getActive());
        View icon = ((RecyclerView) page(MainFragment.class).findViewById(R.id.contextRecyclerView)).getChildAt(1).findViewById(R.id.icon);
        long down = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        icon.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        app.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals(String.format(lang("room_context_enable_save"), "All off"), ShadowToast.getTextOfLatestToast());
        // time for a run to come back from the home server, were it sent
        long settled = System.currentTimeMillis() + 2000;
        app.waitFor(() -> System.currentTimeMillis() > settled, 5000);
        assertEquals(0, function(room, 1).getActive());
    }
}
