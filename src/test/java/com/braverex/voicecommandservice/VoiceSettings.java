package com.braverex.voicecommandservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.widget.ListView;

import com.smarthome.AppRun;
import com.smarthome.main.R;
import com.smarthome.main.appfragment.AppFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Opens the voice command settings (settings tile, advanced, voice command) from the main screen;
 * the WorkingService it returns is the one the settings bind to.
 */
public final class VoiceSettings {
    private VoiceSettings() {
    }

    public static ServiceController<WorkingService> open(AppRun app) {
        app.mainScreen();
        Application context = RuntimeEnvironment.getApplication();
        ServiceController<WorkingService> service = Robolectric.buildService(WorkingService.class).create();
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, WorkingService.class),
                service.get().onBind(null));
        app.openTile(AppFragment.SETTING_SCREEN).findViewById(R.id.advanceMenu).performClick();
        app.idle();
        ListView list = app.top().findViewById(R.id.listPicker);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        app.idle();
        return service;
    }
}
