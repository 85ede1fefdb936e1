/*
 * Opens the notifications tile, has the home service raise new notifications while the list is
 * showing, and reads the rows back through the list's notify text views. The tabs filter the same
 * rows by type, and the list shows the newest first.
 */
package com.braverex.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.AppRun;
import com.smarthome.main.R;
import com.smarthome.main.appfragment.AppFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The notifications tile lists the home server's notifications, by type.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyActivityTest {
    private final AppRun app = new AppRun();
    private NotifyActivity screen;

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void notificationsByType() {
        app.mainScreen();
        screen = app.openTile(AppFragment.NOTIFICATION_SCREEN);
        // The startup notification is listed before anything else is raised.
        app.waitFor(() -> rows().contains("Home server started"), 5000);
        // new ones come in while the list shows: a security one and a system one
        ApplicationService.securityManager.enableSecurity(1);
        ApplicationService.homeService.activateFunction(1, 0, -2, "");
        app.waitFor(() -> rows().containsAll(List.of("Security on", "All on - Living room")), 5000);
        tab(R.id.tabSecurity);
        assertEquals(List.of("Security on"), rows());
        tab(R.id.tabSystem);
        // The system tab lists the newer row first.
        assertEquals(List.of("All on - Living room", "Home server started"), rows());
        tab(R.id.tabRemind);
        assertEquals(List.of(), rows());
        // An empty tab shows the noNotify view in place of rows.
        assertTrue(screen.findViewById(R.id.noNotify).isShown());
    }

    /**
     * Two notifications of one type with the same time (two functions run within a second) are
     * both listed.
     */
    @Test
    public void sameTimeNotificationsBothShow() {
        app.mainScreen();
        screen = app.openTile(AppFragment.NOTIFICATION_SCREEN);
        app.waitFor(() -> rows().contains("Home server started"), 5000);
        // Waits until the clock is less than 300 ms into its second, so the two activations below
        // most likely fall within the same second.
        app.waitFor(() -> System.currentTimeMillis() % 1000 < 300, 5000);
        ApplicationService.homeService.activateFunction(1, 0, -2, "");
        ApplicationService.homeService.activateFunction(2, 0, -2, "");
        app.waitFor(() -> rows().containsAll(List.of("All on - Living room", "All on - Kitchen")), 5000);
    }

    private void tab(int id) {
        screen.findViewById(id).performClick();
        app.idle();
    }

    /**
     * The notification rows the list shows, newest first.
     */
    private List<String> rows() {
        // Rows without a notify text view are skipped.
        ListView list = screen.findViewById(R.id.notifyListView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.notify);
            if (text != null) {
                rows.add(text.getText().toString());
            }
        }
        return rows;
    }
}
