/*
 * Hosts the settings screens and routes messages between them and the rest of the app. onCreate
 * builds the status bar, wires the five menu entries, sets the translated text, and puts one
 * SettingHandler into both settingActivityHandler and offNotifySwitchHandler plus a language
 * handler, then opens the first menu. Every onResume installs a fresh SettingAppHandler as
 * appHandler, and onDestroy clears only the shared slots that still point at this activity's
 * handlers. Both handlers turn message codes into pane swaps, overlay visibility changes or
 * preference writes; the voice service dialog answers through onActivityResult.
 */
package com.braverex.setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.dialog.ConfirmDialog;
import com.braverex.glui.FontManager;
import com.braverex.security.SecurityActivity;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.widget.LuxuryNotification;
import com.braverex.widget.VoiceServiceNotification;
import com.smarthome.main.BaseActivity;
import com.smarthome.main.R;
import com.smarthome.main.SplashScreen;
import com.smarthome.main.StatusBarView;

/**
 * Settings: a menu on the left, the chosen screen in R.id.pickerFragment on the right, and two
 * overlays over both (R.id.passwordFragment for passcode pads, R.id.changePasswordServer for the
 * password and phone number screens). Its screens talk to it through settingActivityHandler and,
 * while it is in front, appHandler.
 */
public class SettingActivity extends BaseActivity {
    /**
     * Set while the lock screen settings are open, cleared once the notify widget was confirmed.
     */
    public static boolean isCheckNotify;
    /**
     * Serves three roles: the settingHandler code that opens the dialog, the MESSAGE_POPUP extra,
     * and the request code that onActivityResult checks.
     */
    private static final int CONFIRM_VOICE_SERVICE = 556;
    /**
     * MENU_IDS and MENU_KEYS are parallel, holding entry i's view and its label key. selectMenu's
     * switch uses the same indexes, so all three must keep the same order.
     */
    private static final int[] MENU_IDS = {R.id.displayMenu, R.id.effectMenu, R.id.dataMenu, R.id.advanceMenu, R.id.aboutMenu};
    private static final String[] MENU_KEYS = {"display_title", "effect", "data_manager", "advanced_setting", "about"};
    private StatusBarView statusBarView;
    private TextView settingTitle;
    private View passwordFragment;
    private View tutorialFrame;
    private RelativeLayout loadingBackground;
    /**
     * Kept so onDestroy can tell whether the shared slots still hold this instance.
     */
    private SettingHandler settingHandler;
    private Handler languageHandler;

    /**
     * Codes from the setting screens. 10 comes through offNotifySwitchHandler after the phone
     * number changed.
     */
    private class SettingHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Codes 2 to 7 swap or reset the data manager screens. Codes 8 and 9 hide or show the
            // passcode overlay.
            switch (msg.what) {
                // the folder delete was confirmed
                case 0:
                    if (ApplicationService.addDataHandler != null) {
                        ApplicationService.addDataHandler.sendEmptyMessage(1);
                    }
                    break;
                // voice commands were turned on
                case 1:
                    checkShowHideVoiceFloatingActionButton();
                    break;
                // search and download more data
                case 2:
                // Codes 2 and 5 open the same screen; 2 slides forward and 5 slides back.
                case 5:
                    showPane(AddDataLoadingFragment.newInstance(), msg.what == 2);
                    break;
                // back to the data folders
                case 3:
                    showPane(DataManagerFragment.newInstance(), false);
                    break;
                // pick the data to use among the downloaded
                case 4:
                    showPane(SelectDataLoadingFragment.newInstance(), true);
                    break;
                // another data folder was chosen: start again on it, with its own settings
                case 6:
                    // The folder "home" maps to the preferences file "HomeStation", and any other
                    // folder maps to "HomeStation_" plus its name; for example "villa" gives
                    // "HomeStation_villa". The editor is rebuilt so later writes go to the new
                    // file.
                    String folder = ApplicationService.homePreferences.getString("folderSelected", "");
                    ApplicationService.preferences = getSharedPreferences(folder.equals("home") ? "HomeStation" : "HomeStation_" + folder, MODE_PRIVATE);
                    ApplicationService.editor = ApplicationService.preferences.edit();
                    Intent intent = new Intent(SettingActivity.this, SplashScreen.class);
                    // NEW_TASK with CLEAR_TASK drops every open activity, so all screens rebuild
                    // from the splash screen using the new preferences.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    break;
                // a data folder was deleted
                case 7:
                    statusBarView.updateConnectState();
                    break;
                case 8:
                    passwordFragment.setVisibility(View.GONE);
                    break;
                case 9:
                    passwordFragment.setVisibility(View.VISIBLE);
                    break;
                // the notify widget goes off
                case 10:
                    // The same steps as AdvanceFragment's off path, except that no check mark is
                    // touched here.
                    ApplicationService.editor.putBoolean("ENABLE_WIDGET", false);
                    ApplicationService.editor.apply();
                    stopService(new Intent(SettingActivity.this, LuxuryNotification.class));
                    break;
                // the voice service may run in the background once confirmed
                case CONFIRM_VOICE_SERVICE:
                    // Nothing is stored yet; onActivityResult writes enableVoiceService only on
                    // RESULT_OK.
                    Intent dialog = new Intent(SettingActivity.this, ConfirmDialog.class);
                    dialog.putExtra("MESSAGE_POPUP", CONFIRM_VOICE_SERVICE);
                    startActivityForResult(dialog, CONFIRM_VOICE_SERVICE);
                    break;
            }
        }
    }

    /**
     * Receives the messages sent to ApplicationService.appHandler; onResume installs it.
     */
    private class SettingAppHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // voice command guide: show, slide out, remove
                case 0:
                    // The frame is made visible before the guide is added, so its enter animation
                    // shows.
                    tutorialFrame.setVisibility(View.VISIBLE);
                    replace(R.id.tutorialFrame, TutorialVoiceCommandFragment.newInstance(), R.anim.enter_from_bottom, R.anim.exit_to_top);
                    break;
                case 1:
                case 2:
                    // Code 1 hides the guide but keeps it attached; code 2 removes it and also
                    // hides the frame. The frame is hidden even when no guide is found.
                    Fragment tutorial = getSupportFragmentManager().findFragmentById(R.id.tutorialFrame);
                    if (tutorial != null) {
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.enter_from_top, R.anim.exit_to_bottom);
                        if (msg.what == 1) {
                            transaction.hide(tutorial);
                        } else {
                            transaction.remove(tutorial);
                        }
                        transaction.commit();
                    }
                    if (msg.what == 2) {
                        tutorialFrame.setVisibility(View.GONE);
                    }
                    break;
                // a room (arg1 = its place in the list) or a language was picked
                case 65:
                    ApplicationService.changeRoom(ApplicationService.homeDataService.getRoomItems().get(msg.arg1).getId());
                    break;
                case 66:
                    updateText();
                    break;
                // a password is being checked, was wrong, was right
                case 301:
                    // 301 covers the screen with the loading overlay during the check; 302 removes
                    // it and vibrates for a wrong password, and 303 removes it for a right one.
                    loadingBackground.setVisibility(View.VISIBLE);
                    break;
                case 302:
                    loadingBackground.setVisibility(View.GONE);
                    ApplicationService.vibrateSoundService.vibrate();
                    break;
                case 303:
                    loadingBackground.setVisibility(View.GONE);
                    break;
                // the home server's answer to the current password
                case 308:
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if (fragment instanceof ChangePasswordFragment) {
                            // obj is cast to int: 1 means the server accepted the password, and
                            // any other value means it refused. Every attached
                            // ChangePasswordFragment gets the answer.
                            if ((int) msg.obj == 1) {
                                ((ChangePasswordFragment) fragment).changeNewPass();
                            } else {
                                ((ChangePasswordFragment) fragment).errorPassword();
                            }
                        }
                    }
                    break;
                // a server to download from was picked
                case 310:
                    // The overlay is shown first, and the download passcode pad then slides up
                    // into it.
                    passwordFragment.setVisibility(View.VISIBLE);
                    replace(R.id.passwordFragment, PasswordDownloadDataFragment.newInstance(), R.anim.enter_from_bottom, R.anim.exit_to_top);
                    break;
                case 45:
                    // SecurityActivity opens only when the warning level is non-zero; otherwise
                    // the message is ignored.
                    if (ApplicationService.securityManager.getWarningLevel() != 0) {
                        startActivity(new Intent(SettingActivity.this, SecurityActivity.class));
                    }
                    break;
                case 1001:
                    statusBarView.updateConnectState();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Immersive sticky mode hides the status and navigation bars; a swipe brings them back
        // only for a moment.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // The default is true, so the screen stays on unless the stored stayAwake flag is false.
        if (ApplicationService.preferences.getBoolean("stayAwake", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        setContentView(R.layout.setting_screen);

        RelativeLayout statusBar = findViewById(R.id.statusBar);
        statusBarView = new StatusBarView(getApplicationContext());
        statusBar.addView(statusBarView.getView());
        statusBarView.show();

        settingTitle = findViewById(R.id.settingTitle);
        settingTitle.setTypeface(FontManager.textMediumFont);
        passwordFragment = findViewById(R.id.passwordFragment);
        tutorialFrame = findViewById(R.id.tutorialFrame);
        loadingBackground = findViewById(R.id.loadingBackground);
        ((AnimationDrawable) ((ImageView) findViewById(R.id.loading)).getDrawable()).start();

        findViewById(R.id.homeIcon).setOnClickListener(v -> {
            ApplicationService.vibrateSoundService.vibrate();
            finish();
        });
        for (int i = 0; i < MENU_IDS.length; i++) {
            // Copied into an effectively final local so each click lambda keeps its own index.
            final int index = i;
            TextView menu = findViewById(MENU_IDS[i]);
            menu.setTypeface(FontManager.textRegularFont);
            menu.setOnClickListener(v -> selectMenu(index));
        }
        updateText();

        settingHandler = new SettingHandler();
        // One handler fills two slots, so codes sent through either slot reach the same switch.
        ApplicationService.settingActivityHandler = settingHandler;
        ApplicationService.offNotifySwitchHandler = settingHandler;
        // Any message, whatever its code, refreshes the text.
        languageHandler = new Handler(msg -> {
            updateText();
            return true;
        });
        ApplicationService.changeLanguageHandler = languageHandler;

        // Opens Display on start and highlights its menu entry.
        selectMenu(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new instance on each resume means appHandler points at this activity whenever it comes
        // back to the front, replacing whatever handler another screen had set.
        ApplicationService.appHandler = new SettingAppHandler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so none of them touches views after the activity is destroyed.
        settingHandler.removeCallbacksAndMessages(null);
        languageHandler.removeCallbacksAndMessages(null);
        // The slot is cleared only if it still holds this activity's handler; a newer
        // SettingActivity may already have put its own handler there, and that one must stay.
        if (ApplicationService.settingActivityHandler == settingHandler) {
            ApplicationService.settingActivityHandler = null;
        }
        if (ApplicationService.offNotifySwitchHandler == settingHandler) {
            ApplicationService.offNotifySwitchHandler = null;
        }
        if (ApplicationService.changeLanguageHandler == languageHandler) {
            ApplicationService.changeLanguageHandler = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CONFIRM_VOICE_SERVICE) {
            // On RESULT_OK the choice is stored in the home preferences through homeEditor and the
            // voice service is started.
            if (resultCode == RESULT_OK) {
                ApplicationService.homeEditor.putBoolean("enableVoiceService", true);
                ApplicationService.homeEditor.apply();
                startService(new Intent(this, VoiceServiceNotification.class));
            } else if (ApplicationService.voiceServiceHandler != null) {
                // unchecks the background switch of the voice command screen
                ApplicationService.voiceServiceHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * The answer ActiveVoiceCommandFragment waits for after asking for RECORD_AUDIO.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is taken to be the RECORD_AUDIO request.
        if (requestCode == 1) {
            // An empty grantResults, as with a cancelled request, counts as denied.
            // isConfirmGrandRecordAudio is set either way, so the waiting screen knows an answer
            // came.
            ApplicationService.isGrandRecordAudio = grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            ApplicationService.isConfirmGrandRecordAudio = true;
        }
    }

    private void selectMenu(int index) {
        // Only the chosen entry is marked selected, and every other entry is unselected.
        for (int i = 0; i < MENU_IDS.length; i++) {
            findViewById(MENU_IDS[i]).setSelected(i == index);
        }
        Fragment fragment;
        switch (index) {
            case 0:
                fragment = DisplayFragment.newInstance();
                break;
            case 1:
                fragment = EffectFragment.newInstance();
                break;
            case 2:
                fragment = DataManagerFragment.newInstance();
                break;
            case 3:
                fragment = AdvanceFragment.newInstance();
                break;
            // Index 4, "about", and any other index.
            default:
                fragment = AboutFragment.newInstance();
                break;
        }
        // Top-level menu switches fade, unlike the sliding showPane transitions.
        replace(R.id.pickerFragment, fragment, android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Replaces the right-hand screen, sliding in from the right (forward) or the left (back).
     */
    private void showPane(Fragment fragment, boolean forward) {
        if (forward) {
            replace(R.id.pickerFragment, fragment, R.anim.enter_from_right, R.anim.exit_to_left);
        } else {
            replace(R.id.pickerFragment, fragment, R.anim.enter_from_left, R.anim.exit_to_right);
        }
    }

    /**
     * Every replacement made here uses the tag "FONT_PICKER" and is not added to the back stack.
     */
    private void replace(int container, Fragment fragment, int enter, int exit) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(enter, exit);
        transaction.replace(container, fragment, "FONT_PICKER");
        transaction.commit();
    }

    /**
     * Reads the current language on each call; it runs at start, on appHandler code 66 and on any
     * changeLanguageHandler message.
     */
    private void updateText() {
        settingTitle.setText(ApplicationService.languageManager.getValue("setting"));
        for (int i = 0; i < MENU_IDS.length; i++) {
            ((TextView) findViewById(MENU_IDS[i])).setText(ApplicationService.languageManager.getValue(MENU_KEYS[i]));
        }
    }
}
