/*
 * Builds the lock-screen settings page, where the user turns the passcode lock on or off, toggles
 * fingerprint unlock and opens a change-passcode screen. onCreateView inflates the layout and
 * calls init, which binds views, sets localized text and fonts, and installs a handler in
 * ApplicationService.lockAppHandler that resyncs the switches from shared preferences. The UI
 * state is then set from preferences, and only after that does setAction attach the listeners. The
 * passcode switch never writes the lock flag itself. It opens a passcode fragment in the
 * passwordFragment container and sends message 9 to settingActivityHandler first.
 */
package com.braverex.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.glui.FontManager;
import com.braverex.setting.lockappfragment.ChangePasscodeAuthenticationFragment;
import com.braverex.setting.lockappfragment.NewPasscodeAuthenticationFragment;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.widget.LuxuryNotification;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

public class LockAppFragment extends Fragment {

    /**
     * Request code checked in onActivityResult. A RESULT_OK for it is passed on as message 0 to
     * settingActivityHandler.
     */
    private final int CLEAR_DATA_REQUEST = 0;
    /**
     * Message code for lockAppHandler: resync both switches from preferences and restore or dim
     * the dependent rows to match.
     */
    public static final int ENABLE_LOCK_APP = 1;
    /**
     * Message code for lockAppHandler: resync both switches, but only dims rows when the lock is
     * off and never re-enables them.
     */
    public static final int UPDATE_LOCK_APP_FRAGMENT = 2;
    private TextView passcodeTitle;
    private TextView fingerPrintTitle;
    private TextView lockAppNote;
    private TextView title;
    private TextView changePasscodeTitle;
    private TextView fingerPrintNote;
    private SwitchButton fingerPrintSwitch;
    private SwitchButton passcodeSwitch;
    private RelativeLayout backButton;
    private RelativeLayout changePasscodeLayout;
    /**
     * Kept in fields so the handler can detach and reattach the listeners around programmatic
     * setChecked calls.
     */
    private CompoundButton.OnCheckedChangeListener passcodeChangeListener;
    private CompoundButton.OnCheckedChangeListener fingerChangeListener;

    public static LockAppFragment newInstance() {
        return new LockAppFragment();
    }

    public static boolean isDemoData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lock_app_fragment, container, false);
        init(view);
        // No listeners are attached yet at this point, so these setChecked calls set the initial
        // state without starting any passcode flow or toggling a preference.
        if (ApplicationService.preferences.getBoolean("ENABLE_LOCK_SCREEN", false)) {
            passcodeSwitch.setChecked(true);
            fingerPrintSwitch.setChecked(ApplicationService.preferences.getBoolean("ENABLE_FINGERPRINT", false));
            fingerPrintTitle.setAlpha(1);
            fingerPrintSwitch.setEnabled(true);
            changePasscodeTitle.setAlpha(1);
            changePasscodeLayout.setClickable(true);
            changePasscodeLayout.setEnabled(true);
        } else {
            passcodeSwitch.setChecked(false);
            // Half opacity marks the fingerprint and change-passcode rows as unavailable while the
            // lock is off. The fingerprint switch is shown unchecked even if its preference is
            // still true.
            fingerPrintTitle.setAlpha(1 / 2f);
            fingerPrintSwitch.setChecked(false);
            fingerPrintSwitch.setEnabled(false);
            changePasscodeTitle.setAlpha(1 / 2f);
            changePasscodeLayout.setClickable(false);
            changePasscodeLayout.setEnabled(false);
        }

        // Must run after the initial state is applied, or the setChecked calls above would fire
        // the listeners.
        setAction();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("AdvanceFragment", "AAAAAAAAAAAAAAAAAAAAA");

        // Request 555 with RESULT_OK turns on the widget preference, starts the LuxuryNotification
        // service and checks the passcode switch. The listener is attached by then, so if the
        // switch was unchecked and no passcode is saved, this opens the new-passcode screen.
        if (requestCode == CLEAR_DATA_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                ApplicationService.settingActivityHandler.sendEmptyMessage(0);
            }
        } else if (requestCode == 555) {
            if (resultCode == Activity.RESULT_OK) {
                SettingActivity.isCheckNotify = false;
                ApplicationService.editor.putBoolean("ENABLE_WIDGET", true);
                ApplicationService.editor.apply();
                getActivity().startService(new Intent(getActivity(), LuxuryNotification.class));

                passcodeSwitch.setChecked(true);
            }
        }
    }

    private void init(View view) {

        // Shared static flags are set every time the view is created, not just once per fragment.
        ApplicationService.isAdvanceAnnimationSetting = true;

        // The title id comes from the androidx.media resource class, so the inflated layout must
        // contain a view with that id, or the setText call below fails on null.
        title = view.findViewById(androidx.media.R.id.title);
        passcodeTitle = view.findViewById(R.id.passcodeTitle);
        fingerPrintTitle = view.findViewById(R.id.fingerPrintTitle);
        lockAppNote = view.findViewById(R.id.lockAppNote);
        changePasscodeTitle = view.findViewById(R.id.changePasscodeTitle);
        fingerPrintNote = view.findViewById(R.id.fingerPrintNote);
        fingerPrintSwitch = view.findViewById(R.id.fingerPrintSwitch);
        passcodeSwitch = view.findViewById(R.id.passcodeSwitch);
        backButton = view.findViewById(R.id.backButton);
        changePasscodeLayout = view.findViewById(R.id.changePasscodeLayout);

        // All labels are looked up by key from languageManager, not from string resources.
        title.setText(ApplicationService.languageManager.getValue("lock_screen"));
        passcodeTitle.setText(ApplicationService.languageManager.getValue("passcode"));
        changePasscodeTitle.setText(ApplicationService.languageManager.getValue("change_passcode"));
        fingerPrintTitle.setText(ApplicationService.languageManager.getValue("touch_id"));
        fingerPrintNote.setText(ApplicationService.languageManager.getValue("use_touch_id_content"));
        lockAppNote.setText(ApplicationService.languageManager.getValue("use_passcode_content"));

        title.setTypeface(FontManager.textMediumFont);

        passcodeTitle.setTypeface(FontManager.textRegularFont);
        fingerPrintTitle.setTypeface(FontManager.textRegularFont);
        changePasscodeTitle.setTypeface(FontManager.textRegularFont);
        lockAppNote.setTypeface(FontManager.textRegularFont);
        fingerPrintTitle.setTypeface(FontManager.textRegularFont);

        // Set to true on every view creation. Only a successful 555 result clears it again in this
        // file.
        SettingActivity.isCheckNotify = true;

        // Replaced on each init, so messages reach the views of the most recently created
        // instance. The no-argument Handler binds to the calling thread's looper, which here is
        // the UI thread running onCreateView.
        ApplicationService.lockAppHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case ENABLE_LOCK_APP:
                        // The listeners must be detached first. The fingerprint listener flips its
                        // stored preference on every change, so a sync that fired it would invert
                        // the value it just read.
                        passcodeSwitch.setOnCheckedChangeListener(null);
                        fingerPrintSwitch.setOnCheckedChangeListener(null);
                        // The stored fingerprint value is applied first. The else branch then
                        // forces the switch off when the lock is disabled, without touching the
                        // preference.
                        fingerPrintSwitch.setChecked(ApplicationService.preferences.getBoolean("ENABLE_FINGERPRINT", false));
                        if (ApplicationService.preferences.getBoolean("ENABLE_LOCK_SCREEN", false)) {
                            passcodeSwitch.setChecked(true);

                            fingerPrintTitle.setAlpha(1);
                            fingerPrintSwitch.setEnabled(true);
                            changePasscodeTitle.setAlpha(1);
                            changePasscodeLayout.setClickable(true);
                            changePasscodeLayout.setEnabled(true);
                        } else {
                            passcodeSwitch.setChecked(false);
                            fingerPrintTitle.setAlpha(1 / 2f);
                            fingerPrintSwitch.setChecked(false);
                            fingerPrintSwitch.setEnabled(false);
                            changePasscodeTitle.setAlpha(1 / 2f);
                            changePasscodeLayout.setClickable(false);
                            changePasscodeLayout.setEnabled(false);
                        }
                        passcodeSwitch.setOnCheckedChangeListener(passcodeChangeListener);
                        fingerPrintSwitch.setOnCheckedChangeListener(fingerChangeListener);
                        break;
                    // Unlike ENABLE_LOCK_APP, the enabled case here only checks the passcode
                    // switch and leaves opacity and enabled states as they were. Dimmed rows stay
                    // dimmed until ENABLE_LOCK_APP arrives or the view is recreated.
                    case UPDATE_LOCK_APP_FRAGMENT:
                        passcodeSwitch.setOnCheckedChangeListener(null);
                        fingerPrintSwitch.setOnCheckedChangeListener(null);
                        fingerPrintSwitch.setChecked(ApplicationService.preferences.getBoolean("ENABLE_FINGERPRINT", false));
                        if (ApplicationService.preferences.getBoolean("ENABLE_LOCK_SCREEN", false)) {
                            passcodeSwitch.setChecked(true);
                        } else {
                            passcodeSwitch.setChecked(false);
                            fingerPrintSwitch.setChecked(false);
                            fingerPrintSwitch.setEnabled(false);
                            fingerPrintTitle.setAlpha(1 / 2f);
                            // Only this branch also makes the fingerprint title unclickable.
                            // Neither message case turns it back on.
                            fingerPrintTitle.setClickable(false);
                            changePasscodeTitle.setAlpha(1 / 2f);
                            changePasscodeLayout.setClickable(false);
                            changePasscodeLayout.setEnabled(false);
                        }
                        passcodeSwitch.setOnCheckedChangeListener(passcodeChangeListener);
                        fingerPrintSwitch.setOnCheckedChangeListener(fingerChangeListener);
                        break;
                }
            }
        };

    }

    private void setAction() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back swaps the pickerFragment container to AdvanceFragment with a left-to-right
                // slide.
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                fragmentTransaction.replace(R.id.pickerFragment, AdvanceFragment.newInstance());
                fragmentTransaction.commit();
            }
        });

        // Ignores the new checked state and inverts the stored value. For example, stored true and
        // the user turns the switch off gives stored false. This keeps the two aligned only
        // because programmatic changes happen with the listener detached.
        fingerChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (ApplicationService.preferences.getBoolean("ENABLE_FINGERPRINT", false)) {
                    ApplicationService.editor.putBoolean("ENABLE_FINGERPRINT", false);
                    ApplicationService.editor.apply();
                } else {
                    ApplicationService.editor.putBoolean("ENABLE_FINGERPRINT", true);
                    ApplicationService.editor.apply();
                }
            }
        };
        fingerPrintSwitch.setOnCheckedChangeListener(fingerChangeListener);

        // Three cases. Checked with no saved passcode opens the new-passcode screen with false.
        // Checked with a passcode already saved does nothing. Unchecked opens the same screen with
        // true.
        passcodeChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // A missing key reads as the default, and that default counts as no passcode
                    // saved.
                    String authen = ApplicationService.preferences.getString("PASSCODE_AUTHENTICATION", "").toString();
                    if (authen.equals("")) {
                        // Message 9 is sent before the passcode screen is shown, on every path
                        // that opens one in this class.
                        ApplicationService.settingActivityHandler.sendEmptyMessage(9);
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_top);
                        // The passcode screens go into passwordFragment, a different container
                        // from pickerFragment, so this settings page is not replaced underneath
                        // them.
                        fragmentTransaction.replace(R.id.passwordFragment, NewPasscodeAuthenticationFragment.newInstance(false));
                        fragmentTransaction.commit();
                    }
                } else {
                    ApplicationService.settingActivityHandler.sendEmptyMessage(9);
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_top);
                    fragmentTransaction.replace(R.id.passwordFragment, NewPasscodeAuthenticationFragment.newInstance(true));
                    fragmentTransaction.commit();
                }
            }
        };

        passcodeSwitch.setOnCheckedChangeListener(passcodeChangeListener);

        // Only takes clicks while the lock is enabled, because onCreateView and the handler toggle
        // its clickable and enabled states.
        changePasscodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationService.settingActivityHandler.sendEmptyMessage(9);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_top);
                fragmentTransaction.replace(R.id.passwordFragment, ChangePasscodeAuthenticationFragment.newInstance());
                fragmentTransaction.commit();
            }
        });
    }
}
