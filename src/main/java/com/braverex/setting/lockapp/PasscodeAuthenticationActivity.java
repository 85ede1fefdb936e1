/*
 * Collects a four-digit passcode from an on-screen keypad. It finishes with RESULT_OK when the
 * digits match the stored PASSCODE_AUTHENTICATION value or when a message reaches passcodeHandler.
 * The digit and clear buttons feed processClick, which redraws the pin indicators and calls
 * checkPasscode on a digit press that leaves four digits. Subclasses override checkPasscode,
 * cancel and the title to reuse the keypad for setting a passcode. Fingerprint reading starts in
 * onResume only for this exact class and is cancelled in onPause.
 */
package com.braverex.setting.lockapp;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;
import com.smarthome.main.StatusBarView;

import java.util.Locale;

/**
 * Lock screen shown when the app comes back to the front. The stored passcode, or a fingerprint
 * when ENABLE_FINGERPRINT is on, ends it with RESULT_OK; cancel or back end it with
 * RESULT_CANCELED, and BaseActivity then closes the app.
 */
public class PasscodeAuthenticationActivity extends AppCompatActivity {
    /**
     * Button ids are in digit order, so the loop index is also the digit each button types.
     */
    private static final int[] NUMBER_IDS = {R.id.number0, R.id.number1, R.id.number2, R.id.number3,
            R.id.number4, R.id.number5, R.id.number6, R.id.number7, R.id.number8, R.id.number9};
    private ImageView[] numberPins;
    protected TextView clientTitle;
    protected TextView errorPassword;
    /**
     * Digits typed so far, from zero to four characters.
     */
    protected String content = "";
    private FingerprintHandler fingerprintHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the system bars and lets the layout extend under them, so the lock screen covers
        // the whole display.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // These flags let the screen appear over the device keyguard and wake the display.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setContentView(R.layout.passcode_authentication_activity);
        View pinLayout = findViewById(R.id.pinLayout);
        clientTitle = pinLayout.findViewById(R.id.clientTitle);
        errorPassword = pinLayout.findViewById(R.id.errorPassword);
        TextView cancel = pinLayout.findViewById(R.id.cancel);
        numberPins = new ImageView[]{pinLayout.findViewById(R.id.numberPin1), pinLayout.findViewById(R.id.numberPin2),
                pinLayout.findViewById(R.id.numberPin3), pinLayout.findViewById(R.id.numberPin4)};
        for (int i = 0; i < NUMBER_IDS.length; i++) {
            // Copied into a final local because the lambda cannot capture the changing loop
            // variable.
            final int number = i;
            TextView button = pinLayout.findViewById(NUMBER_IDS[i]);
            button.setTypeface(FontManager.textRegularFont);
            button.setOnClickListener(v -> processClick(number));
        }
        pinLayout.findViewById(R.id.clearButton).setOnClickListener(v -> processClick(-1));
        cancel.setOnClickListener(v -> cancel());
        clientTitle.setTypeface(FontManager.textMediumFont);
        cancel.setTypeface(FontManager.textRegularFont);
        clientTitle.setText(ApplicationService.languageManager.getValue("passcode_title"));
        cancel.setText(ApplicationService.languageManager.getValue("cancel"));
        errorPassword.setVisibility(View.GONE);

        StatusBarView barView = new StatusBarView(getApplicationContext());
        barView.show();
        ((RelativeLayout) findViewById(R.id.statusBar)).addView(barView.getView());

        // 0 from passcodeHandler unlocks; fingerPrintHandler says how the finger was read.
        ApplicationService.passcodeHandler = new Handler(msg -> {
            // Every message unlocks, whatever its what value.
            unlock();
            return true;
        });
        ApplicationService.fingerPrintHandler = new Handler(msg -> {
            // A nonzero what counts as a failed read and shows the incorrect-passcode text; zero
            // changes nothing here.
            if (msg.what != 0) {
                errorPassword.setVisibility(View.VISIBLE);
                errorPassword.setText(ApplicationService.languageManager.getValue("passcode_incorrect"));
            }
            return true;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the lock screen itself takes a fingerprint, not the screens choosing a passcode.
        if (getClass() == PasscodeAuthenticationActivity.class
                && ApplicationService.preferences.getBoolean("ENABLE_FINGERPRINT", false)) {
            FingerprintManager manager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            if (manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints()) {
                fingerprintHandler = new FingerprintHandler(this);
                // The handler is kept in a field so onPause can cancel this read when the screen
                // leaves the front.
                fingerprintHandler.startAuth(manager, null);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (fingerprintHandler != null) {
            fingerprintHandler.cancelFingerPrint();
            // Set to null so a later pause with no new read in between skips the cancel.
            fingerprintHandler = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through cancel, so a subclass that overrides cancel also handles the back key.
        cancel();
    }

    protected void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Called with the four digits typed.
     */
    protected void checkPasscode() {
        if (content.equals(ApplicationService.preferences.getString("PASSCODE_AUTHENTICATION", ""))) {
            unlock();
        } else {
            errorPassword.setVisibility(View.VISIBLE);
            errorPassword.setText(ApplicationService.languageManager.getValue("passcode_incorrect"));
            // Clearing the digits and redrawing the pins lets the user start over after a
            // mismatch.
            content = "";
            setNumberPin();
        }
    }

    private void unlock() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 0-9 adds a digit, -1 deletes the last one.
     */
    private void processClick(int value) {
        if (value == -1) {
            if (content.length() > 0) {
                // Deleting from an empty entry changes nothing, but the pins are still redrawn.
                content = content.substring(0, content.length() - 1);
            }
        } else if (content.length() < 4) {
            errorPassword.setVisibility(View.GONE);
            // Locale.US keeps the digit ASCII whatever the device language is, so the string
            // compares with the stored one.
            content = String.format(Locale.US, "%s%d", content, value);
        }
        setNumberPin();
        // The check runs on every digit press that leaves four digits, so pressing a digit when
        // four are already entered checks the same entry again.
        if (value != -1 && content.length() == 4) {
            checkPasscode();
        }
    }

    protected void setNumberPin() {
        for (int i = 0; i < numberPins.length; i++) {
            // Example: with two digits typed, the first two indicators show the asterisk and the
            // last two show the line.
            numberPins[i].setImageResource(i < content.length() ? R.drawable.passcode_asterisk : R.drawable.passcode_line);
        }
    }
}
