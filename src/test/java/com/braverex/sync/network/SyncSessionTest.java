/*
 * Drives the app from its main screen and checks the live sync link from end to end: registration,
 * the full state arriving, and control commands coming back as state updates. Each step waits with
 * waitFor on a condition and a limit in milliseconds instead of reading at once, and tearDown
 * closes the AppRun after the test.
 */
package com.braverex.sync.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.device.Device;
import com.braverex.sync.interfaces.home.Area;
import com.smarthome.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncSessionTest {
    private final AppRun app = new AppRun();

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * Job 6: the app registers, gets the full state, and its controls come back as state updates.
     */
    @Test
    public void liveLink() {
        app.mainScreen();
        // All three must hold before reading state: the session is connected, the client is
        // registered and the device list already holds RLY1.
        app.waitFor(() -> ApplicationService.syncSession.isConnected() && ApplicationService.clientService.isRegistered()
                && ApplicationService.deviceService.getDeviceByName("RLY1") != null, 10000);
        Device relay = ApplicationService.deviceService.getDeviceByName("RLY1");
        Area living = ApplicationService.homeService.getArea(1);
        assertEquals("Living room", living.getName());
        // Register 16 of RLY1 starts at 0, the baseline for the changes below.
        assertEquals(0, relay.getRegisterValue(16));

        ApplicationService.deviceService.setDeviceRegister(16, 1, "RLY1");
        // The test waits for the new value to show up on the device object instead of reading it
        // right after the call.
        app.waitFor(() -> relay.getRegisterValue(16) == 1, 5000);
        // "All off" of the living room
        ApplicationService.homeService.activateFunction(1, 1, 0, "");
        // The function is expected both to clear the relay register and to mark function 1 of the
        // area as active.
        app.waitFor(() -> relay.getRegisterValue(16) == 0 && living.getFunctions().get(1).getActive() == 1, 5000);
        assertTrue(ApplicationService.syncSession.isLanConnect());
    }
}
