package com.braverex.setting;

import static org.junit.Assert.assertEquals;

import com.braverex.sync.interfaces.ApplicationService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Locale;

/**
 * The response volume applies only inside its daily window, which may run over midnight, and only
 * while it is turned on.
 */
@RunWith(RobolectricTestRunner.class)
public class EnableSetVolumeThreadTest {
    @After
    public void tearDown() {
        ApplicationService.editor.clear().commit();
        ApplicationService.responseVolume = 100;
    }

    @Test
    public void volumeFollowsTheWindow() throws Exception {
        ApplicationService.editor.putBoolean("enableResponseVolume", true).putInt("responseVolume", 40).commit();
        // windows running over midnight (the settings test has the others): all day but the hour
        // before the last one, or all day but the two hours around now
        assertEquals(40, volume(-1, -2));
        assertEquals(100, volume(1, -1));
        ApplicationService.editor.putBoolean("enableResponseVolume", false).commit();
        assertEquals(100, volume(-1, -2));
    }

    /**
     * The volume the thread sets for a window from now+start to now+end hours.
     */
    private static int volume(int start, int end) throws InterruptedException {
        ApplicationService.responseVolume = -1;
        EnableSetVolumeThread thread = new EnableSetVolumeThread(time(start), time(end));
        thread.start();
        long until = System.currentTimeMillis() + 5000;
        while (ApplicationService.responseVolume == -1 && System.currentTimeMillis() < until) {
            Thread.sleep(10);
        }
        thread.interrupt();
        thread.join();
        return ApplicationService.responseVolume;
    }

    private static String time(int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return String.format(Locale.US, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }
}
