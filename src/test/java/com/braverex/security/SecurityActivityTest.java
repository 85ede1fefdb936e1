/*
 * Robolectric tests that drive the security tile through its views and fragments. Most tests start
 * with open(), which shows the main screen, opens the tile and waits until three zone views are
 * shown on the inside floor. Advanced pages are then reached by clicks and read through pane and
 * in, which look up the fragment currently held by a container id. turnScreen recreates the top
 * activity and rebinds the security field, because views found through the old instance belong to
 * a destroyed activity. Some tests start a local HttpServer and point the static server settings
 * of ApplicationService or VolleyManager at it, restoring the old values in a finally block so
 * later tests see the originals.
 */
package com.braverex.security;

import static com.smarthome.AppRun.lang;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.braverex.camera.CameraActivityTest;
import com.braverex.dialog.ConfirmDialog;
import com.braverex.security.advance.DeviceControlFragment;
import com.braverex.security.advance.SecurityMainFragment;
import com.braverex.security.advance.SecurityNotifyFragment;
import com.braverex.security.advance.ZoneFragment;
import com.braverex.security.aiview.event.EventDetailFragment;
import com.braverex.security.aiview.event.EventFragment;
import com.braverex.security.aiview.events.EventsDetailFragment;
import com.braverex.security.aiview.events.EventsFragment;
import com.braverex.security.aiview.fence.FenceSettingFragment;
import com.braverex.security.aiview.main.CameraAIMainFragment;
import com.braverex.security.aiview.main.SettingCameraAIFragment;
import com.braverex.security.aiview.network.VolleyManager;
import com.braverex.security.aiview.region.LineView;
import com.braverex.security.aiview.profile.AddUserProfileFragment;
import com.braverex.security.aiview.profile.CaptureCameraActivity;
import com.braverex.security.aiview.profile.FaceDetectSettingFragment;
import com.braverex.security.aiview.profile.FaceUserProfileFragment;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.notify.NotifyService;
import com.braverex.sync.interfaces.security.SecurityZone;
import com.braverex.sync.interfaces.aisecurity.AIBox;
import com.braverex.util.DurationDialog;
import com.braverex.util.Xml;
import com.smarthome.AppRun;
import com.smarthome.main.R;
import com.smarthome.main.appfragment.AppFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The security tile: the demo home's zones, arming the security and a zone over the live link, a
 * warning of the home server stand-in, device states, settings and monitor, and the AI box
 * stand-in's events, cameras, fences and profiles.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityActivityTest {
    /**
     * JUnit makes a new instance for every test, so each test has its own AppRun.
     */
    private final AppRun app = new AppRun();
    /**
     * Reassigned by turnScreen and warningOpensScreenAndLog; always the activity whose views the
     * helpers search.
     */
    private SecurityActivity security;

    /**
     * Runs after every test, including failed ones.
     */
    @After
    public void tearDown() {
        app.close();
    }

    /**
     * Depth-first walk that adds each matching view before its children, so results follow layout
     * order. Only views for which isShown is true are added; a hidden group is still walked, but
     * its children cannot be shown either. The caller's list is filled and returned, so a new list
     * must be passed for each search.
     */
    static <T extends View> List<T> find(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root) && root.isShown()) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                find(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /**
     * Buttons, check boxes and edit fields are TextViews too, so their text is included. Each text
     * ends with a newline: two labels "A" and "B" give "A\nB\n", which the exact-match assertions
     * rely on.
     */
    static String texts(View root) {
        StringBuilder builder = new StringBuilder();
        for (TextView view : find(root, TextView.class, new ArrayList<>())) {
            builder.append(view.getText()).append('\n');
        }
        return builder.toString();
    }

    /**
     * Only zone views shown in the given frame are counted, so a floor on another pager page or a
     * hidden frame adds nothing.
     */
    private List<ZoneItemView> zones(int frame) {
        return find(security.findViewById(frame), ZoneItemView.class, new ArrayList<>());
    }

    /**
     * Sends a real down and up pair through the activity at the view's centre, so hit-testing
     * picks whatever is drawn at that point instead of calling the view's click directly. Example:
     * a view at window position (100, 200) that is 40 by 20 is touched at (120, 210). The up event
     * is stamped 50 ms after the down.
     */
    private void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        security.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        security.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        app.idle();
    }

    /**
     * The fragment now held by that container, or null if it holds none; the settings test waits
     * for that null.
     */
    private Fragment pane(int id) {
        return security.getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * The view of this id in the fragment of this container (the zone views reuse some ids).
     */
    private <T extends View> T in(int container, int id) {
        return pane(container).getView().findViewById(id);
    }

    /**
     * The advanced-settings container, where most of the settings pages are placed.
     */
    private <T extends View> T inPane(int id) {
        return in(R.id.securityAdvanceFrame, id);
    }

    private void open() {
        app.mainScreen();
        security = app.openTile(AppFragment.SECURITY_SCREEN);
        // The inside floor shown first has three zones, so this wait also proves the zones have
        // loaded.
        app.waitFor(() -> zones(R.id.insideFrame).size() == 3, 5000);
    }

    @Test
    public void zonesArmAndDisarm() {
        open();
        // the two floors (two zones on the ground floor, one above) and the garden view, whose
        // gate, touched where it shows, shows its camera
        app.click(security.findViewById(R.id.outsideButton));
        assertEquals(2, zones(R.id.outsideFrame).size());
        // Touched rather than clicked, so the gate is hit through the drawn image at the point
        // where it shows.
        touch(zones(R.id.outsideFrame).get(0).findViewById(R.id.zoneImage));
        assertEquals("Garden - Gate", ((TextView) security.findViewById(R.id.zoneName)).getText().toString());
        assertEquals(1, ((ViewGroup) security.findViewById(R.id.cameraList)).getChildCount());
        app.click(security.findViewById(R.id.insideButton));
        // a zone tapped shows its name and its camera
        app.click(zones(R.id.insideFrame).get(0).findViewById(R.id.zoneImage));
        assertEquals("Ground - Living room", ((TextView) security.findViewById(R.id.zoneName)).getText().toString());
        ViewGroup cameras = security.findViewById(R.id.cameraList);
        assertEquals(1, cameras.getChildCount());
        // The camera image loads asynchronously, so the test waits until its drawable shows the
        // expected colour.
        app.waitFor(() -> CameraActivityTest.shows(((ImageView) cameras.getChildAt(0).findViewById(R.id.cameraView)).getDrawable(), 0x3C78B4), 5000);
        // the kitchen's cameras side by side, the second an MJPEG stream
        app.click(zones(R.id.insideFrame).get(1).findViewById(R.id.zoneImage));
        assertEquals(2, cameras.getChildCount());
        app.waitFor(() -> CameraActivityTest.shows(((ImageView) cameras.getChildAt(1).findViewById(R.id.cameraView)).getDrawable(), 0xB4783C), 5000);

        // the security on and off
        TextView state = security.findViewById(R.id.stateWarning);
        assertEquals(lang("security_is_off"), state.getText().toString());
        // Each click on the switch goes out and back; the label changes only when the new state
        // has returned, which is why each change is awaited.
        app.click(security.findViewById(R.id.onOffSwitch));
        app.waitFor(() -> state.getText().toString().equals(lang("security_is_on")), 5000);
        assertEquals(1, ApplicationService.securityManager.getSecurityEnabled());
        app.click(security.findViewById(R.id.onOffSwitch));
        app.waitFor(() -> state.getText().toString().equals(lang("security_is_off")), 5000);

        // a zone off, through the advanced settings: the home server's answer shows in the note
        app.click(security.findViewById(R.id.advanceButton));
        app.click(security.findViewById(R.id.securitySettingLayout));
        assertTrue(pane(R.id.securityAdvanceFrame) instanceof SecurityMainFragment);
        TextView note = inPane(R.id.zoneNoteTextView);
        assertFalse(note.getText().toString().contains("Kitchen"));
        app.click(inPane(R.id.zoneLayout));
        assertTrue(pane(R.id.securityAdvanceFrame) instanceof ZoneFragment);
        ListView list = inPane(R.id.listZone);
        // The zone list holds five entries.
        assertEquals(5, list.getAdapter().getCount());
        // Clicks position 1, the second entry, with an item view built from the adapter; the wait
        // then checks that zone ID 2 reports enable 0.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        app.waitFor(() -> ApplicationService.securityManager.GetZoneByID(2).enable.getValue() == 0, 5000);
        app.click(inPane(R.id.backButton));
        TextView disabled = inPane(R.id.zoneNoteTextView);
        // The note text is passed as the message, so a failure shows it.
        assertTrue(disabled.getText().toString(), disabled.getText().toString().contains("\"Kitchen\""));
    }

    @Test
    public void zoneWithoutCameraOrWithFloor() {
        open();
        ViewPager floors = security.findViewById(R.id.warningViewPager);
        // Page 1 of the pager is the upper floor, where zone index 2 is the one without a camera
        // or floor.
        floors.setCurrentItem(1);
        app.idle();
        // the bedroom has no camera and opens no floor: the app says so
        app.click(zones(R.id.insideFrame).get(2).findViewById(R.id.zoneImage));
        // ConfirmDialog is an activity, so it is awaited as one and closed with its OK button.
        ConfirmDialog dialog = app.waitForActivity(ConfirmDialog.class, 2000);
        assertTrue(((TextView) dialog.findViewById(R.id.confirm)).getText().toString().contains("\"Bedroom\""));
        app.click(dialog.findViewById(R.id.okButton));
        // the house seen from the garden opens its floor, the ground floor
        app.click(security.findViewById(R.id.outsideButton));
        // The second outside zone opens the ground floor, page 0, and the camera panel stays
        // hidden.
        app.click(zones(R.id.outsideFrame).get(1).findViewById(R.id.zoneImage));
        assertTrue(security.findViewById(R.id.insideFrame).isShown());
        assertEquals(0, floors.getCurrentItem());
        assertFalse(security.findViewById(R.id.cameraLayout).isShown());
    }

    @Test
    public void warningOpensScreenAndLog() {
        app.mainScreen();
        // No open() call here: the warning alone must bring the security screen up, so the test
        // waits for the activity to appear.
        app.home.state.warn("1");
        security = app.waitForActivity(SecurityActivity.class, 5000);
        app.waitFor(() -> zones(R.id.insideFrame).size() == 3, 5000);
        View siren = security.findViewById(R.id.sirenButton);
        app.waitFor(siren::isShown, 5000);
        TextView time = zones(R.id.insideFrame).get(0).findViewById(R.id.warningTitle);
        // The zone's warning title must become a time in the form hh:mm.
        app.waitFor(() -> time.getText().toString().matches("\\d\\d:\\d\\d"), 5000);
        // the log entry comes in its own message after the warning
        app.waitFor(() -> ApplicationService.notifyService.isData(NotifyService.TYPE_SECURITY), 5000);

        app.click(security.findViewById(R.id.notifyButton));
        assertTrue(pane(R.id.securityAdvanceFrame) instanceof SecurityNotifyFragment);
        ListView log = security.findViewById(R.id.notifyListView);
        app.waitFor(() -> texts(log).contains("Warning: Living room"), 5000);

        // The siren is turned off only after the confirmation; then the button hides, the time
        // clears and the warning level reads 0.
        app.click(siren);
        app.waitForActivity(ConfirmDialog.class, 2000).findViewById(R.id.okButton).performClick();
        app.waitFor(() -> !siren.isShown() && time.getText().length() == 0, 5000);
        assertEquals(0, ApplicationService.securityManager.getWarningLevel());
        // a new warning, turned off with its own button
        app.home.state.warn("1");
        app.waitFor(siren::isShown, 5000);
        app.click(security.findViewById(R.id.warningButton));
        app.waitForActivity(ConfirmDialog.class, 2000).findViewById(R.id.okButton).performClick();
        app.waitFor(() -> !siren.isShown() && time.getText().length() == 0, 5000);
    }

    @Test
    public void zoneShowsItsWarningKindOnly() {
        open();
        // an opening warning in the kitchen, an opening sensed in the living room
        SecurityZone kitchen = ApplicationService.securityManager.GetZoneByID(2);
        // The zone time is set to the current epoch seconds, given in the same XML form the zone
        // loads.
        kitchen.time.loadFromXml(new Xml("<time>" + System.currentTimeMillis() / 1000 + "</time>"));
        kitchen.warning.setValue(3);
        ApplicationService.securityManager.GetZoneByID(1).motion.setValue(3);
        // updateSecurity is called directly on the first two zones so they redraw from the changed
        // values. Each must show the opening icon and neither the motion nor the gas icon.
        for (ZoneItemView zone : zones(R.id.insideFrame).subList(0, 2)) {
            zone.updateSecurity();
            assertEquals(View.VISIBLE, zone.findViewById(R.id.openingIcon).getVisibility());
            assertNotEquals(View.VISIBLE, zone.findViewById(R.id.motionIcon).getVisibility());
            assertNotEquals(View.VISIBLE, zone.findViewById(R.id.gasIcon).getVisibility());
        }
    }

    @Test
    public void photoWithoutLength() throws IOException {
        app.mainScreen();
        // a home server that sends the photo chunked, without a content length
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        // A length of 0 makes HttpServer send the body chunked, with no Content-Length header.
        fetchPhoto(0, jpeg);
        // The queued image must equal the sent bytes exactly, with nothing cut off or added.
        assertArrayEquals(jpeg, ApplicationService.arrayImages.peek().getImage());
    }

    @Test
    public void photoWhileInBackground() throws IOException {
        app.mainScreen();
        // the app goes to the background, which stops the sync session; a photo listed meanwhile
        // is still fetched from the home server
        app.stack.get(app.stack.size() - 1).pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ApplicationService.syncSession);
        // Here the length header matches the three-byte body.
        fetchPhoto(3, new byte[]{1, 2, 3});
    }

    /**
     * A photo listed while a home server on the app's server address sends it with this length
     * header (0: chunked): waits until it is fetched.
     */
    private void fetchPhoto(long length, byte[] photo) throws IOException {
        // Port 0 binds a free port on the app's server address; the chosen port is then written
        // into the static setting the photo service reads.
        HttpServer server = HttpServer.create(new InetSocketAddress(ApplicationService.serverIP, 0), 0);
        // The context matches every path that starts with "/photo/", so any photo name gets the
        // same body.
        server.createContext("/photo/", exchange -> {
            exchange.sendResponseHeaders(200, length);
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(photo);
            }
        });
        server.start();
        int port = ApplicationService.serverHttpPort;
        try {
            ApplicationService.serverHttpPort = server.getAddress().getPort();
            ApplicationService.photoService.addPhoto("2024-01-02_03_04_05.jpg");
            // The wait only means something if the image queue starts empty, since it stops at the
            // first queued image.
            app.waitFor(() -> !ApplicationService.arrayImages.isEmpty(), 5000);
        } finally {
            // Restored in finally, so a failed wait still leaves the original port for later
            // tests.
            ApplicationService.serverHttpPort = port;
            server.stop(0);
        }
    }

    @Test
    public void deviceControlAndState() throws IOException {
        open();
        DeviceStateView state = find(security.findViewById(R.id.insideFrame), DeviceStateView.class, new ArrayList<>()).get(0);
        // The on colour is read from the light asset at pixel (24, 24); the state view is compared
        // against it at its bitmap centre.
        int on = BitmapFactory.decodeStream(security.getAssets().open("home/security/light.png")).getPixel(24, 24);
        // Before any control the state image must not show the on colour.
        assertNotEquals(on, centre(state));
        app.click(find(security.findViewById(R.id.insideFrame), DeviceItemView.class, new ArrayList<>()).get(0));
        assertTrue(pane(R.id.securityAdvanceFrame) instanceof DeviceControlFragment);
        View bar = inPane(R.id.deviceControllBar);
        assertEquals("Ceiling light", ((TextView) bar.findViewById(R.id.name)).getText().toString());
        app.click(bar.findViewById(R.id.onOffButton));
        // Switching on through the control bar must reach the floor's state view, seen when its
        // centre turns to the on colour.
        app.waitFor(() -> centre(state) == on, 5000);
        assertTrue(bar.findViewById(R.id.onOffButton).isSelected());
    }

    @Test
    public void deviceControlAfterRecreate() {
        open();
        app.click(find(security.findViewById(R.id.insideFrame), DeviceItemView.class, new ArrayList<>()).get(0));
        // the screen turned: the recreated pane shows the same device
        turnScreen();
        assertTrue(pane(R.id.securityAdvanceFrame) instanceof DeviceControlFragment);
        assertEquals("Ceiling light", ((TextView) inPane(R.id.deviceControllBar).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void deviceStateAfterRecreate() throws IOException {
        open();
        // the screen turned, then a device turned on: its state shows on the floor
        turnScreen();
        // After recreation the zones are built again, so the test waits for them before searching
        // the new views.
        app.waitFor(() -> zones(R.id.insideFrame).size() == 3, 5000);
        DeviceStateView state = find(security.findViewById(R.id.insideFrame), DeviceStateView.class, new ArrayList<>()).get(0);
        int on = BitmapFactory.decodeStream(security.getAssets().open("home/security/light.png")).getPixel(24, 24);
        app.click(find(security.findViewById(R.id.insideFrame), DeviceItemView.class, new ArrayList<>()).get(0));
        app.click(inPane(R.id.deviceControllBar).findViewById(R.id.onOffButton));
        app.waitFor(() -> centre(state) == on, 5000);
    }

    /**
     * The screen turned: the security screen is built again.
     */
    private void turnScreen() {
        // Recreates the activity through its controller; the old security reference now points at
        // a destroyed instance, so it is replaced with the one in front.
        app.stack.get(app.stack.size() - 1).recreate();
        security = (SecurityActivity) app.top();
        app.idle();
    }

    /**
     * The AI cameras' page, with its two cameras listed.
     */
    private RecyclerView openCameraAI() {
        open();
        app.click(security.findViewById(R.id.advanceButton));
        app.click(inPane(R.id.cameraAILayout));
        RecyclerView grid = security.findViewById(R.id.cameraAIRecyclerView);
        // Two children are laid out once the AI box has answered with both cameras.
        app.waitFor(() -> grid.getChildCount() == 2, 5000);
        return grid;
    }

    /**
     * Needs a BitmapDrawable and reads the pixel at the centre by integer division: a 5 by 3
     * bitmap gives (2, 1).
     */
    private static int centre(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void settingsAndMonitor() {
        open();
        app.click(security.findViewById(R.id.advanceButton));
        app.click(inPane(R.id.monitorSettingLayout));
        // The message switch must set the SMS monitor value to 1 once the change is stored.
        app.click(inPane(R.id.messageSwitch));
        app.waitFor(() -> ApplicationService.securityManager.getSendSmsMonitor() == 1, 5000);
        app.click(inPane(R.id.backButton));

        app.click(inPane(R.id.securitySettingLayout));
        app.click(inPane(R.id.settingLayout));
        // The settings page is in its own container, not in the advanced pane.
        View settings = pane(R.id.settingFragment).getView();
        TextView warning = settings.findViewById(R.id.warningDuration).findViewById(R.id.time);
        // Short durations show in seconds; after picking 90 the same field shows "01:30", minutes
        // and seconds.
        assertEquals("60 " + lang("second_abbreviation"), warning.getText().toString());
        app.click(warning);
        // The warning picker must offer up to 300.
        pick(90, 300);
        assertEquals("01:30", warning.getText().toString());
        // the freeze duration is in minutes, up to an hour
        TextView freeze = settings.findViewById(R.id.freezeDuration).findViewById(R.id.time);
        app.click(freeze);
        // The freeze picker must offer up to 60, shown in minutes.
        pick(7, 60);
        assertEquals("7 " + lang("minute_abbreviation"), freeze.getText().toString());
        app.click(settings.findViewById(R.id.save));
        app.waitFor(() -> ApplicationService.securityManager.getWarningDuration() == 90, 5000);
        assertEquals(7, ApplicationService.securityManager.getFreezeDuration());
        // After the save the settings page is removed from its container within 3000 ms.
        app.waitFor(() -> pane(R.id.settingFragment) == null, 3000);
    }

    /**
     * Waits for the duration dialog activity, checks the picker's maximum, sets the value and
     * accepts it.
     */
    private void pick(int value, int max) {
        DurationDialog dialog = app.waitForActivity(DurationDialog.class, 2000);
        NumberPicker picker = dialog.findViewById(R.id.valuePicker);
        assertEquals(max, picker.getMaxValue());
        picker.setValue(value);
        app.click(dialog.findViewById(R.id.accept));
    }

    @Test
    public void settingsSavedThenBack() {
        open();
        app.click(security.findViewById(R.id.advanceButton));
        app.click(inPane(R.id.securitySettingLayout));
        app.click(inPane(R.id.settingLayout));
        app.click(pane(R.id.settingFragment).getView().findViewById(R.id.save));
        // Back within the second the save takes: its delayed close finds the screen gone
        app.back();
        long end = SystemClock.uptimeMillis() + 1500;
        // This wait only lets 1500 ms of uptime pass, so the delayed step runs; the test passes if
        // it runs without throwing and the activity is destroyed.
        app.waitFor(() -> SystemClock.uptimeMillis() > end, 5000);
        assertTrue(security.isDestroyed());
    }

    @Test
    public void aiEventsAndProfiles() {
        open();
        app.click(security.findViewById(R.id.advanceButton));
        app.click(inPane(R.id.aiEventLayout));
        assertTrue(pane(R.id.cameraAIScreen) instanceof EventsFragment);
        // The events list reuses the profile list's id.
        RecyclerView events = security.findViewById(R.id.faceUserProfileRecyclerView);
        ListView cameras = security.findViewById(R.id.cameraListView);
        // the box's cameras and its newest events, 20 a page
        app.waitFor(() -> cameras.getAdapter().getCount() == 2 && events.getAdapter() != null
                && events.getAdapter().getItemCount() == 20, 5000);
        // The camera list text must be exactly the two camera names in order.
        assertEquals("Living room\nGate\n", texts(cameras));
        // the gate camera ticked: its 14 events
        cameras.performItemClick(cameras.getAdapter().getView(1, null, cameras), 1, 1);
        app.waitFor(() -> events.getAdapter().getItemCount() == 14, 5000);
        cameras.performItemClick(cameras.getAdapter().getView(1, null, cameras), 1, 1);
        app.waitFor(() -> events.getAdapter().getItemCount() == 20, 5000);
        // the newest event (a person count) opens with its picture, which can be kept in the album
        app.click(events.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainLayout));
        View detail = pane(R.id.eventDetailScreen).getView();
        app.waitFor(() -> CameraActivityTest.shows(((ImageView) detail.findViewById(R.id.imageView)).getDrawable(), 0xC8A032), 5000);
        app.click(detail.findViewById(R.id.downloadButton));
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "SmartHomeAI");
        // Exactly one file is expected, so this holds only if the album folder is empty at the
        // start.
        app.waitFor(() -> album.list() != null && album.list().length == 1, 5000);
        app.click(detail.findViewById(R.id.backButton));
        // the end of the list brings the older ones
        events.scrollToPosition(19);
        app.waitFor(() -> events.getAdapter().getItemCount() == 28, 5000);
        app.click(in(R.id.cameraAIScreen, R.id.backButton));

        app.click(inPane(R.id.cameraAILayout));
        assertTrue(pane(R.id.cameraAIScreen) instanceof CameraAIMainFragment);
        RecyclerView grid = security.findViewById(R.id.cameraAIRecyclerView);
        app.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2, 5000);
        app.click(security.findViewById(R.id.userProfileButton));
        assertTrue(pane(R.id.faceUserProfileScreen) instanceof FaceUserProfileFragment);
        View profiles = in(R.id.faceUserProfileScreen, R.id.faceUserProfileRecyclerView);
        // Exact equality, so the profiles must be these two and in this order.
        app.waitFor(() -> texts(profiles).equals("Nguyễn Văn An\nTrần Thị Bình\n"), 5000);
    }

    @Test
    public void aiEventAfterRecreate() {
        open();
        app.click(security.findViewById(R.id.advanceButton));
        app.click(inPane(R.id.aiEventLayout));
        RecyclerView events = security.findViewById(R.id.faceUserProfileRecyclerView);
        app.waitFor(() -> events.getAdapter() != null && events.getAdapter().getItemCount() == 20, 5000);
        app.click(events.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainLayout));
        // The events page opens this detail class, unlike the per-camera event list that uses
        // EventDetailFragment.
        assertTrue(pane(R.id.eventDetailScreen) instanceof EventsDetailFragment);
        // the screen turned: the recreated detail shows the same event's picture
        turnScreen();
        assertTrue(pane(R.id.eventDetailScreen) instanceof EventsDetailFragment);
        View detail = pane(R.id.eventDetailScreen).getView();
        app.waitFor(() -> CameraActivityTest.shows(((ImageView) detail.findViewById(R.id.imageView)).getDrawable(), 0xC8A032), 5000);
    }

    @Test
    public void aiProfilePhotoAfterRecreate() throws IOException {
        openCameraAI();
        app.click(security.findViewById(R.id.userProfileButton));
        app.click(in(R.id.faceUserProfileScreen, R.id.addProfileButton));
        // a camera app on the phone
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.camera";
        camera.activityInfo.name = "com.camera.Capture";
        shadowOf(security.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        app.click(in(R.id.userProfileDetailScreen, R.id.openCameraButton));
        CaptureCameraActivity capture = app.waitForActivity(CaptureCameraActivity.class, 2000);
        app.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 2000);
        // The dialog shown by the capture screen is accepted with its positive button before the
        // photo file is looked for.
        app.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // The capture screen must have created exactly one file starting with "JPEG_" in its
        // external files folder.
        File[] photos = capture.getExternalFilesDir(null).listFiles((dir, name) -> name.startsWith("JPEG_"));
        assertEquals(1, photos.length);
        // the camera app writes the photo; the screen turned meanwhile, then the photo comes back
        try (FileOutputStream out = new FileOutputStream(photos[0])) {
            // Writes a 64 by 48 JPEG into that file, as the camera app would.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        app.stack.get(app.stack.size() - 1).recreate();
        capture = (CaptureCameraActivity) app.top();
        // The result carries no data intent, so the 64-pixel-wide bitmap asserted below can only
        // come from the file written above, found again by the recreated screen.
        shadowOf(capture).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
        app.idle();
        // captureBitmaps is static, so this count of one holds only if it starts empty.
        assertEquals(1, AddUserProfileFragment.captureBitmaps.size());
        assertEquals(64, AddUserProfileFragment.captureBitmaps.get(0).getWidth());
    }

    @Test
    public void aiProfileAddAndDetailAfterRecreate() {
        openCameraAI();
        app.click(security.findViewById(R.id.userProfileButton));
        app.click(in(R.id.faceUserProfileScreen, R.id.addProfileButton));
        // the screen turned, then five photos taken and a name typed: saving adds the profile
        turnScreen();
        // Five blank photos are added to the static list and the activity is paused and resumed,
        // so its resume path runs with them in place.
        for (int i = 0; i < 5; i++) {
            AddUserProfileFragment.captureBitmaps.add(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        }
        app.stack.get(app.stack.size() - 1).pause().resume();
        ((TextView) in(R.id.userProfileDetailScreen, R.id.userProfileNameEditText)).setText("Lê Văn Cường");
        app.click(in(R.id.userProfileDetailScreen, R.id.saveButton));
        RecyclerView profiles = in(R.id.faceUserProfileScreen, R.id.faceUserProfileRecyclerView);
        // The new profile must appear in the profile list after the save.
        app.waitFor(() -> texts(profiles).contains("Lê Văn Cường"), 5000);
        // a profile opened, the screen turned: the same profile shows, and closes again
        app.click(profiles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainLayout));
        turnScreen();
        // After recreation the detail page must show the first profile, the one opened.
        assertTrue(texts(pane(R.id.userProfileDetailScreen).getView()).contains("Nguyễn Văn An"));
        app.click(in(R.id.userProfileDetailScreen, R.id.backButton));
        View overlay = in(R.id.faceUserProfileScreen, R.id.userProfileDetailBackground);
        // Closing the detail hides its background overlay on the profile page.
        app.waitFor(() -> !overlay.isShown(), 3000);
    }

    @Test
    public void aiCameraSettingsAndFence() {
        RecyclerView grid = openCameraAI();
        // Position 1 opens the second camera's settings.
        app.click(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.itemLayout));
        assertTrue(pane(R.id.faceUserProfileScreen) instanceof SettingCameraAIFragment);
        // fire detection on: the box's state comes back
        View fire = in(R.id.faceUserProfileScreen, R.id.smokeFireLayout);
        TextView note = fire.findViewById(R.id.noteFireTextView);
        // The note text comes from the box state and is compared as exact strings.
        assertEquals("Camera không phát hiện cháy khói.", note.getText().toString());
        app.click(fire.findViewById(R.id.enableSwitch));
        // The note changes only after the enable switch has gone to the box and back.
        app.waitFor(() -> note.getText().toString().startsWith("Camera sẽ phát hiện cháy khói"), 5000);

        // the fence: the box's zone is drawn and saved back
        app.click(in(R.id.faceUserProfileScreen, R.id.fenceLayout).findViewById(R.id.infoLayout));
        assertTrue(pane(R.id.faceUserProfileScreen) instanceof FenceSettingFragment);
        LineView fence = in(R.id.faceUserProfileScreen, R.id.thumbnailImageView);
        // (an empty polygon to draw in stands there until the box answers)
        app.waitFor(() -> !fence.getMultiPoints().get(0).isEmpty(), 5000);
        // The zone loaded from the box has four points.
        assertEquals(4, fence.getMultiPoints().get(0).size());
        assertTrue(texts(pane(R.id.faceUserProfileScreen).getView()).contains("Xóa hình vẽ"));
        app.click(in(R.id.faceUserProfileScreen, R.id.updateDataButton));
        // The save is confirmed by the latest toast text.
        app.waitFor(() -> "Cài đặt thành công!".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // drawing goes on in a new empty shape, not in the saved zone
        assertEquals(2, fence.getMultiPoints().size());
        assertTrue(fence.getMultiPoints().get(1).isEmpty());
    }

    @Test
    public void aiCameraSettingsAndEventAfterRecreate() {
        RecyclerView grid = openCameraAI();
        app.click(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.itemLayout));
        // the screen turned: the recreated settings are those of the same camera
        turnScreen();
        assertTrue(pane(R.id.faceUserProfileScreen) instanceof SettingCameraAIFragment);
        // The recreated settings title must be that of the second camera.
        assertTrue(texts(pane(R.id.faceUserProfileScreen).getView()).contains("Cài đặt camera 2\n"));
        app.click(in(R.id.faceUserProfileScreen, R.id.eventButton));
        RecyclerView events = in(R.id.faceUserProfileScreen, R.id.faceUserProfileRecyclerView);
        // The event list of this camera holds 14 events.
        app.waitFor(() -> events.getAdapter() != null && events.getAdapter().getItemCount() == 14, 5000);
        // the gate's second newest event (a person count)
        app.click(events.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mainLayout));
        assertTrue(pane(R.id.eventDetailScreen) instanceof EventDetailFragment);
        // the screen turned: the recreated detail shows the same event's picture
        turnScreen();
        // After recreation both panes come back: the event list below and its detail on top.
        assertTrue(pane(R.id.faceUserProfileScreen) instanceof EventFragment);
        assertTrue(pane(R.id.eventDetailScreen) instanceof EventDetailFragment);
        View detail = pane(R.id.eventDetailScreen).getView();
        app.waitFor(() -> CameraActivityTest.shows(((ImageView) detail.findViewById(R.id.imageView)).getDrawable(), 0xC8A032), 5000);
    }

    @Test
    public void aiCameraFenceAndFaceSettingsAfterRecreate() {
        RecyclerView grid = openCameraAI();
        app.click(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.itemLayout));
        app.click(in(R.id.faceUserProfileScreen, R.id.fenceLayout).findViewById(R.id.infoLayout));
        // the screen turned: the recreated fence is that of the same camera
        turnScreen();
        assertTrue(pane(R.id.faceUserProfileScreen) instanceof FenceSettingFragment);
        LineView fence = in(R.id.faceUserProfileScreen, R.id.thumbnailImageView);
        // The recreated fence must load its zone from the box again before going back.
        app.waitFor(() -> !fence.getMultiPoints().get(0).isEmpty(), 5000);
        app.click(in(R.id.faceUserProfileScreen, R.id.backButton));
        assertTrue(texts(pane(R.id.faceUserProfileScreen).getView()).contains("Cài đặt camera 2\n"));
        // and so is the recreated face detection
        app.click(in(R.id.faceUserProfileScreen, R.id.detectFaceLayout).findViewById(R.id.infoLayout));
        turnScreen();
        assertTrue(pane(R.id.faceUserProfileScreen) instanceof FaceDetectSettingFragment);
        app.click(in(R.id.faceUserProfileScreen, R.id.backButton));
        assertTrue(texts(pane(R.id.faceUserProfileScreen).getView()).contains("Cài đặt camera 2\n"));
    }

    @Test
    public void profileRefusedByBox() throws IOException {
        RecyclerView grid = openCameraAI();
        app.click(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.itemLayout));
        app.click(in(R.id.faceUserProfileScreen, R.id.detectFaceLayout).findViewById(R.id.infoLayout));
        app.click(in(R.id.faceUserProfileScreen, R.id.addProfileButton));
        RecyclerView list = in(R.id.userProfileDetailScreen, R.id.faceUserProfileRecyclerView);
        app.waitFor(() -> list.getChildCount() == 2, 5000);
        // a box that refuses the tick: the box is unticked again, and no other request follows
        List<String> requests = Collections.synchronizedList(new ArrayList<>());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path under "/profile/" is recorded and answered with HTTP 200 but code 404 in the
        // JSON body, so the refusal is in the body, not the status.
        server.createContext("/profile/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            byte[] reply = "{\"code\": 404, \"data\": null}".getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(reply);
            }
        });
        server.start();
        // The profile list was already loaded from the box; only the tick goes to this server.
        String host = VolleyManager.SERVER_HOST;
        CheckBox box = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkbox);
        View loading = in(R.id.faceUserProfileScreen, R.id.loadingLayout);
        try {
            VolleyManager.SERVER_HOST = "http://127.0.0.1:" + server.getAddress().getPort();
            app.click(box);
            app.waitFor(() -> !box.isChecked() && !loading.isShown(), 5000);
            // One more second is allowed to pass so any request sent after the refusal would be
            // recorded.
            long end = SystemClock.uptimeMillis() + 1000;
            app.waitFor(() -> SystemClock.uptimeMillis() > end, 5000);
        } finally {
            VolleyManager.SERVER_HOST = host;
            server.stop(0);
        }
        assertFalse(box.isChecked());
        // Only the add request may reach the server, and only once.
        assertEquals(Collections.singletonList("/profile/add"), requests);
    }

    @Test
    public void profileTickKeptAfterScroll() throws IOException {
        RecyclerView grid = openCameraAI();
        app.click(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.itemLayout));
        app.click(in(R.id.faceUserProfileScreen, R.id.detectFaceLayout).findViewById(R.id.infoLayout));
        RecyclerView recognised = in(R.id.faceUserProfileScreen, R.id.faceUserProfileRecyclerView);
        app.waitFor(() -> recognised.getAdapter() != null, 5000);
        // a box with 40 profiles that takes every tick
        StringBuilder profiles = new StringBuilder();
        for (int id = 1; id <= 40; id++) {
            // Builds 40 JSON profile objects joined by commas, with no comma before the first.
            profiles.append(id == 1 ? "" : ",").append("{\"id\": ").append(id).append(", \"full_name\": \"\", \"profile_url\": \"/p.jpg\"}");
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/profile", exchange -> {
            // The list is returned for "/profile" itself; every other path under it gets code 200
            // with null data, so each tick is accepted.
            byte[] reply = (exchange.getRequestURI().getPath().equals("/profile")
                    ? "{\"code\": 200, \"data\": [" + profiles + "]}" : "{\"code\": 200, \"data\": null}").getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(reply);
            }
        });
        server.start();
        String host = VolleyManager.SERVER_HOST;
        try {
            VolleyManager.SERVER_HOST = "http://127.0.0.1:" + server.getAddress().getPort();
            app.click(in(R.id.faceUserProfileScreen, R.id.addProfileButton));
            RecyclerView list = in(R.id.userProfileDetailScreen, R.id.faceUserProfileRecyclerView);
            app.waitFor(() -> list.getChildCount() > 0, 5000);
            View loading = in(R.id.faceUserProfileScreen, R.id.loadingLayout);
            app.click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkbox));
            app.waitFor(() -> !loading.isShown(), 5000);
            // scrolled to the end and back: the first profile is still ticked
            list.scrollToPosition(39);
            // A position with no laid-out holder returns null, so this waits until row 0 has been
            // scrolled away.
            app.waitFor(() -> list.findViewHolderForAdapterPosition(0) == null, 5000);
            list.scrollToPosition(0);
            app.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null, 5000);
            // The tick must come from the stored state, not from the view of whichever row is
            // reused.
            assertTrue(((CheckBox) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkbox)).isChecked());
        } finally {
            VolleyManager.SERVER_HOST = host;
            server.stop(0);
        }
    }

    @Test
    public void aiBoxUnreachable() {
        open();
        // Replaces the first box with one at loopback port 1, so the list must already hold at
        // least one box.
        ApplicationService.aiSecurityService.getAiBoxes().set(0, new AIBox(new Xml("<aibox name=\"Off\" ip=\"127.0.0.1\" port=\"1\"/>")));
        app.click(security.findViewById(R.id.advanceButton));
        app.click(inPane(R.id.cameraAILayout));
        View nonData = in(R.id.cameraAIScreen, R.id.nonData);
        app.waitFor(nonData::isShown, 5000);
        // With no data the profile button stays hidden.
        assertFalse(in(R.id.cameraAIScreen, R.id.userProfileButton).isShown());
        app.click(in(R.id.cameraAIScreen, R.id.backButton));
        app.click(inPane(R.id.aiEventLayout));
        View noEvents = in(R.id.cameraAIScreen, R.id.nonData);
        app.waitFor(noEvents::isShown, 5000);
    }

    /**
     * A second box, unreachable: the first box's cameras still show their own thumbnails and
     * open their settings on their own box.
     */
    @Test
    public void aiCamerasOfTwoBoxes() {
        open();
        // Adds a second box after the first, so the first box's cameras are still listed first.
        ApplicationService.aiSecurityService.getAiBoxes().add(new AIBox(new Xml("<aibox name=\"Off\" ip=\"127.0.0.1\" port=\"1\"/>")));
        app.click(security.findViewById(R.id.advanceButton));
        app.click(inPane(R.id.cameraAILayout));
        RecyclerView grid = security.findViewById(R.id.cameraAIRecyclerView);
        app.waitFor(() -> grid.getChildCount() == 2, 5000);
        ImageView gate = grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView);
        // The gate thumbnail must come from its own box.
        app.waitFor(() -> CameraActivityTest.shows(gate.getDrawable(), 0x4B9650), 5000);
        app.click(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.itemLayout));
        ImageView snapshot = in(R.id.faceUserProfileScreen, R.id.thumbnailImageView);
        // The gate's settings must load their snapshot from the same box as the thumbnail.
        app.waitFor(() -> CameraActivityTest.shows(snapshot.getDrawable(), 0x4B9650), 5000);
    }
}
