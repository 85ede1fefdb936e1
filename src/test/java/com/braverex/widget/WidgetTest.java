package com.braverex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.braverex.setting.SettingRun;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification-bar widgets, turned on in the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final SettingRun app = new SettingRun();

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void roomsAndFunctions() {
        app.open();
        app.waitFor(() -> ApplicationService.homeService.getArea(ApplicationService.activeRoom) != null, 5000);
        app.advance(2);
        app.top().findViewById(R.id.okButton).performClick();
        app.idle();
        assertTrue(ApplicationService.preferences.getBoolean("ENABLE_WIDGET", false));
        Service service = start(LuxuryNotification.class);
        List<String> functions = List.of("LIVING ROOM", "Show more", "Ground", "All on", "All off");
        assertEquals(functions, texts(service));
        // "All on" runs the room's function on the home server; the widget, updated, stays as it was
        tap(service, R.id.context1);
        app.waitFor(() -> ApplicationService.homeService.getArea(1).getFunctions().get(0).getActive() == 1, 5000);
        app.idle();
        assertEquals(functions, texts(service));
        // the rooms of the floor
        tap(service, R.id.showMore);
        assertTrue(texts(service).containsAll(List.of("Ground", "Living room", "Kitchen")));
        // the next floor's rooms, and back
        tap(service, R.id.nextRoom);
        assertTrue(texts(service).containsAll(List.of("First", "Bedroom")));
        tap(service, R.id.previousRoom);
        assertTrue(texts(service).containsAll(List.of("Ground", "Living room", "Kitchen")));
        // another room: the app goes to it
        tap(service, R.id.room2);
        assertEquals(2, ApplicationService.activeRoom);
        assertTrue(texts(service).contains("KITCHEN"));
        // the functions again, while the next floor's rooms are shown: still the room's name
        tap(service, R.id.nextRoom);
        tap(service, R.id.showMore);
        assertTrue(texts(service).contains("KITCHEN"));
    }

    @Test
    public void voiceService() {
        app.open();
        app.advance(1);
        shadowOf(app.settings.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        app.click(R.id.activeVoiceCommandSwitch);
        app.waitFor(() -> ApplicationService.preferences.getBoolean("isVoice", false), 5000);
        // running in the background, once confirmed
        app.click(R.id.enableServiceSwitch);
        app.top().findViewById(R.id.okButton).performClick();
        app.idle();
        assertTrue(ApplicationService.homePreferences.getBoolean("enableVoiceService", false));
        Service service = start(VoiceServiceNotification.class);
        // the hint names the hotword; then what the voice service heard shows
        assertTrue(texts(service).get(0).contains("\"Alexa\""));
        ApplicationService.voiceServiceNotificationHandler.obtainMessage(0, "lights on").sendToTarget();
        app.idle();
        assertTrue(texts(service).get(0).endsWith(": lights on"));
    }

    /**
     * Taps a view of the service's notification; the service gets the tap's intent.
     */
    private void tap(Service service, int id) {
        notificationView(service).findViewById(id).performClick();
        service.onStartCommand(shadowOf(service.getApplication()).getNextStartedService(), 0, 2);
        app.idle();
    }

    /**
     * Runs the service the app asked to start, as Android does.
     */
    private Service start(Class<? extends Service> type) {
        Intent intent;
        do {
            intent = shadowOf(app.settings.getApplication()).getNextStartedService();
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    /**
     * The texts of the service's notification as shown.
     */
    private List<String> texts(Service service) {
        List<String> texts = new ArrayList<>();
        collect(notificationView(service), texts);
        return texts;
    }

    private static View notificationView(Service service) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        return notification.bigContentView.apply(service, new FrameLayout(service));
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
