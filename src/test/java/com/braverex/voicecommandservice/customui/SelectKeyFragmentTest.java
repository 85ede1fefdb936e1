/*
 * Checks the hotword picker reached from the app's settings: it opens the picker, taps the second
 * row, and checks the stored key, the row marked as selected and the name shown after going back.
 * The test's `SettingRun` and the voice service it exposes are torn down after each test.
 */
package com.braverex.voicecommandservice.customui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braverex.setting.SettingRun;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.voicecommandservice.WorkingService;
import com.smarthome.main.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SelectKeyFragmentTest {
    private final SettingRun app = new SettingRun();
    private ServiceController<WorkingService> service;

    @After
    public void tearDown() {
        // Stays null if the test failed before it took the service, so only `close` runs then.
        if (service != null) {
            service.destroy();
        }
        app.close();
    }

    @Test
    public void hotwordIsPicked() {
        app.open();
        app.advance(1);
        service = app.voice;
        app.top().findViewById(R.id.selectKeyLayout).performClick();
        app.idle();
        ListView keys = app.top().findViewById(R.id.keyListView);
        assertEquals("Alexa* Jarvis Snowboy Smart Mirror", shown(keys));
        // Position 1 is Jarvis in the list checked above, so the stored key becomes "jarvis.umdl".
        keys.performItemClick(keys.getAdapter().getView(1, null, keys), 1, 1);
        assertEquals("jarvis.umdl", ApplicationService.preferences.getString("keyvoice", null));
        // `shown` builds fresh rows, so this checks the adapter's new state, not the old views.
        assertEquals("Alexa Jarvis* Snowboy Smart Mirror", shown(keys));
        app.top().findViewById(R.id.backButton).performClick();
        app.idle();
        assertEquals("Jarvis", ((TextView) app.top().findViewById(R.id.keySelectedTextView)).getText().toString());
    }

    /**
     * The key names, the selected one marked with *.
     */
    private static String shown(ListView keys) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < keys.getAdapter().getCount(); i++) {
            View row = keys.getAdapter().getView(i, null, keys);
            // The first row gets no leading space; a visible icon adds "*", giving "Alexa*
            // Jarvis".
            shown.append(i > 0 ? " " : "").append(((TextView) row.findViewById(R.id.keyNameTextView)).getText())
                    .append(row.findViewById(R.id.selectIcon).getVisibility() == View.VISIBLE ? "*" : "");
        }
        return shown.toString();
    }
}
