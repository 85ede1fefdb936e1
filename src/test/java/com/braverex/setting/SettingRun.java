package com.braverex.setting;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.braverex.setting.lockapp.PasscodeAuthenticationActivity;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.voicecommandservice.WorkingService;
import com.smarthome.AppRun;
import com.smarthome.main.R;
import com.smarthome.main.appfragment.AppFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * AppRun with the settings screen at hand: open it from the main screen, tap its views and rows.
 */
public class SettingRun extends AppRun {
    public SettingActivity settings;
    /**
     * The voice command service, as bindService finds it.
     */
    public ServiceController<WorkingService> voice;

    /**
     * The main screen, then its settings tile.
     */
    public SettingActivity open() {
        voice = Robolectric.buildService(WorkingService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), WorkingService.class), voice.get().onBind(null));
        mainScreen();
        return tile();
    }

    /**
     * The settings tile of the main screen in front.
     */
    public SettingActivity tile() {
        return settings = openTile(AppFragment.SETTING_SCREEN);
    }

    public void click(int id) {
        click(settings.findViewById(id));
    }

    /**
     * Taps a row of the list shown on the right.
     */
    public void pick(int position) {
        ListView list = settings.findViewById(R.id.pickerFragment).findViewById(R.id.listPicker);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /**
     * Opens a row of the advanced settings.
     */
    public void advance(int row) {
        click(R.id.advanceMenu);
        pick(row);
    }

    public Fragment pane() {
        return settings.getSupportFragmentManager().findFragmentById(R.id.pickerFragment);
    }

    /**
     * Types digits on the passcode keypad (number0...) inside this view.
     */
    public void passcode(View pad, String digits) {
        int[] buttons = {R.id.number0, R.id.number1, R.id.number2, R.id.number3, R.id.number4, R.id.number5,
                R.id.number6, R.id.number7, R.id.number8, R.id.number9};
        for (char digit : digits.toCharArray()) {
            pad.findViewById(buttons[digit - '0']).performClick();
        }
        idle();
    }

    @Override
    public void close() {
        // a lock screen left open would end the app (and this JVM) when closed: unlock it
        if (top() instanceof PasscodeAuthenticationActivity) {
            ApplicationService.passcodeHandler.sendEmptyMessage(0);
        }
        super.close();
        EnableSetVolumeThread.getEnableSetVolumeThread().stopThread();
    }
}
