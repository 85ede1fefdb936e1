package com.braverex.command.home.helper;

import static org.junit.Assert.assertTrue;

import com.braverex.command.SMCService;
import com.braverex.command.common.ResultCommandValue;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.device.Device;
import com.smarthome.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DeviceItemHelperTest {
    private final AppRun app = new AppRun();

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * "giảm" and "tăng" start from the value the device has now, as the live link reports it.
     */
    @Test
    public void relativeControlsStartFromTheDeviceState() {
        app.mainScreen();
        app.waitFor(() -> register("DIM1", 17) == 0, 5000);
        run("bật wall lamp");
        app.waitFor(() -> register("DIM1", 17) == 100, 5000);
        run("giảm wall lamp 20");
        app.waitFor(() -> register("DIM1", 17) == 80, 5000);
        // The living room's air conditioner is at 25 degrees
        run("tăng nhiệt độ");
        app.waitFor(() -> register("IRZ1", 17) == 26, 5000);
    }

    /**
     * A register of a device as the live link reports it, -1 before the link knows the device.
     */
    public static int register(String device, int register) {
        Device known = ApplicationService.deviceService.getDeviceByName(device);
        return known == null ? -1 : known.getRegisterValue(register);
    }

    /**
     * The command as the recognizer hands it over, run to its result.
     */
    private void run(String text) {
        AtomicReference<ResultCommandValue> result = new AtomicReference<>();
        SMCService.homeCommandThread.addCommands(new String[]{text}, result::set);
        app.waitFor(() -> result.get() != null, 5000);
        assertTrue(result.get().getMessage(), result.get().isSuccess());
    }
}
