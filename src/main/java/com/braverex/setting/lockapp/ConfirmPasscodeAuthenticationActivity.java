/*
 * Second step of setting a new passcode: asks for the four-digit code again and compares it with
 * NewPasscodeAuthenticationActivity.newPasscode. On a match it saves the code under
 * PASSCODE_AUTHENTICATION, sets ENABLE_LOCK_SCREEN to true, posts message 1 to
 * ApplicationService.lockAppHandler and finishes. onCreate wires the same layout and keypad as the
 * old-passcode screen and sends each key to processClick as 0 to 9, -1 for clear or 10 for cancel.
 * content buffers the digits, count tracks how many there are, and setNumberPin redraws the four
 * slots from count. newPasscode is read only when the fourth digit arrives.
 */
package com.braverex.setting.lockapp;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;
import com.smarthome.main.StatusBarView;

import java.util.Locale;

public class ConfirmPasscodeAuthenticationActivity extends AppCompatActivity {
    private RelativeLayout clearButton;
    private View pinLayout;
    private TextView clientTitle;
    private TextView cancel;
    private TextView errorPassword;
    private ImageView numberPin1;
    private ImageView numberPin2;
    private ImageView numberPin3;
    private ImageView numberPin4;
    private Button number0;
    private Button number1;
    private Button number2;
    private Button number3;
    private Button number4;
    private Button number5;
    private Button number6;
    private Button number7;
    private Button number8;
    private Button number9;
    private RelativeLayout loadingBackground;
    private ImageView loadingCheckPass;
    /**
     * Digits entered so far, 0 to 4; it moves in step with content on every append, removal and
     * reset, so the two lengths match.
     */
    private int count;
    private ImageView loading;
    private LinearLayout stateLayout;
    private TextView stateText;
    private StatusBarView barView;
    /**
     * The confirmation digits in entry order; reset to empty when the entry does not match.
     */
    private String content = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sticky immersive mode hides the status and navigation bars, and a swipe from the edge
        // reveals them only briefly.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        // These flags keep the screen on, wake it, and let the activity show over the keyguard and
        // dismiss it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        setContentView(R.layout.passcode_authentication_activity);
        RelativeLayout statusBar = findViewById(R.id.statusBar);

        loading = findViewById(R.id.loading);
        stateLayout = findViewById(R.id.stateLayout);
        stateText = findViewById(R.id.stateText);
        // Keypad views come from inside pinLayout, and the loading and state views from the top
        // level of the same layout.
        pinLayout = findViewById(R.id.pinLayout);
        clientTitle = pinLayout.findViewById(R.id.clientTitle);
        cancel = pinLayout.findViewById(R.id.cancel);
        numberPin1 = pinLayout.findViewById(R.id.numberPin1);
        numberPin2 = pinLayout.findViewById(R.id.numberPin2);
        numberPin3 = pinLayout.findViewById(R.id.numberPin3);
        numberPin4 = pinLayout.findViewById(R.id.numberPin4);
        errorPassword = pinLayout.findViewById(R.id.errorPassword);
        number0 = pinLayout.findViewById(R.id.number0);
        number1 = pinLayout.findViewById(R.id.number1);
        number2 = pinLayout.findViewById(R.id.number2);
        number3 = pinLayout.findViewById(R.id.number3);
        number4 = pinLayout.findViewById(R.id.number4);
        number5 = pinLayout.findViewById(R.id.number5);
        number6 = pinLayout.findViewById(R.id.number6);
        number7 = pinLayout.findViewById(R.id.number7);
        number8 = pinLayout.findViewById(R.id.number8);
        number9 = pinLayout.findViewById(R.id.number9);
        clearButton = pinLayout.findViewById(R.id.clearButton);
        loadingBackground = findViewById(R.id.loadingBackground);
        loadingCheckPass = findViewById(R.id.loadingCheckPass);


        clientTitle.setTypeface(FontManager.textMediumFont);
        Typeface font = FontManager.textRegularFont;
        stateText.setTypeface(font);
        cancel.setTypeface(font);
        number0.setTypeface(font);
        number1.setTypeface(font);
        number2.setTypeface(font);
        number3.setTypeface(font);
        number4.setTypeface(font);
        number5.setTypeface(font);
        number6.setTypeface(font);
        number7.setTypeface(font);
        number8.setTypeface(font);
        number9.setTypeface(font);

        // A single listener maps each view id to a processClick code: a digit maps to itself,
        // clear to -1 and cancel to 10.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.number0:
                        processClick(0);
                        break;
                    case R.id.number1:
                        processClick(1);
                        break;
                    case R.id.number2:
                        processClick(2);
                        break;
                    case R.id.number3:
                        processClick(3);
                        break;
                    case R.id.number4:
                        processClick(4);
                        break;
                    case R.id.number5:
                        processClick(5);
                        break;
                    case R.id.number6:
                        processClick(6);
                        break;
                    case R.id.number7:
                        processClick(7);
                        break;
                    case R.id.number8:
                        processClick(8);
                        break;
                    case R.id.number9:
                        processClick(9);
                        break;
                    case R.id.clearButton:
                        processClick(-1);
                        break;
                    case R.id.cancel:
                        processClick(10);
                        break;
                }
            }
        };

        number0.setOnClickListener(clickListener);
        number1.setOnClickListener(clickListener);
        number2.setOnClickListener(clickListener);
        number3.setOnClickListener(clickListener);
        number4.setOnClickListener(clickListener);
        number5.setOnClickListener(clickListener);
        number6.setOnClickListener(clickListener);
        number7.setOnClickListener(clickListener);
        number8.setOnClickListener(clickListener);
        number9.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        cancel.setOnClickListener(clickListener);

        // The loading overlay is hidden here and not shown again anywhere in this class.
        loadingBackground.setVisibility(View.GONE);

        // Error text starts hidden; it appears only after a mismatched fourth digit.
        errorPassword.setVisibility(View.GONE);

        // The title text comes from the language manager by key, so this screen reads as a
        // confirmation even though the layout is shared.
        clientTitle.setText(ApplicationService.languageManager.getValue("confirm_new_passcode_title"));
        cancel.setText(ApplicationService.languageManager.getValue("cancel"));
        stateText.setText(ApplicationService.languageManager.getValue("loading_finding"));

        // loading must hold an AnimationDrawable, otherwise this cast throws ClassCastException.
        AnimationDrawable iconAni = (AnimationDrawable) loading.getDrawable();
        iconAni.start();

        // The in-app status bar view is created on the application context and placed in the
        // statusBar container while the system bar is hidden.
        barView = new StatusBarView(this.getApplicationContext());
        barView.show();
        statusBar.addView(barView.getView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("AAAAAAAAAA", "onDestroy ConfirmPasscodeAuthenticationActivity");
    }

    @Override
    protected void onStop() {
        // Called after every finish() and whenever another screen covers this one, so message 1 is
        // posted on cancel, on success and on leaving the app.
        super.onStop();
        Log.e("AAAAAAAAAA", "onStop ConfirmPasscodeAuthenticationActivity");
        ApplicationService.lockAppHandler.sendEmptyMessage(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Applies one key code. 10 posts message 2 and finishes, -1 removes the last digit, and 0 to 9
     * append a digit and, on the fourth, check it against the first entry. Example: first entry
     * "4821", then presses 4, 8, 2, 1 give content "4821", a match, and the passcode is saved.
     */
    private void processClick(int value) {
        if (value == 10) {
            ApplicationService.lockAppHandler.sendEmptyMessage(2);
            finish();
        } else if (value == -1) {
            // With no digits typed, clear does nothing, so substring always has a character to
            // remove.
            if (count == 0) {
                return;
            }else
                count--;
                content = content.substring(0, content.length()- 1);
                setNumberPin();
        } else {
            // Starting a new digit clears any error left by the previous attempt.
            if (errorPassword.getVisibility() == View.VISIBLE) {
                errorPassword.setVisibility(View.GONE);
            }
            count++;
            // Appends the digit with ASCII numerals from Locale.US; for example "48" plus 2
            // becomes "482".
            content = String.format(Locale.US, "%s%d", content, value);
            setNumberPin();

            if (count == 4) {
                // equals compares the confirmation with the code stored in the static field by
                // NewPasscodeAuthenticationActivity; a null there simply fails the comparison.
                if (content.equals(NewPasscodeAuthenticationActivity.newPasscode)) {
                    // Saves the confirmed code under the same key that
                    // ConfirmOldPasscodeAuthenticationActivity reads when checking the old
                    // passcode.
                    ApplicationService.editor.putString("PASSCODE_AUTHENTICATION", content);
                    ApplicationService.editor.apply();
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so both the passcode and the enabled flag are in place before
                    // finish().
                    ApplicationService.editor.putBoolean("ENABLE_LOCK_SCREEN",true);
                    ApplicationService.editor.apply();

                    // Message 1 is posted here and again from onStop after finish() takes effect,
                    // so on success lockAppHandler receives it twice.
                    ApplicationService.lockAppHandler.sendEmptyMessage(1);
                    finish();

                } else {
                    // On a mismatch the message is shown and content and count are cleared, so the
                    // user retypes all four digits; newPasscode itself is left as it was.
                    errorPassword.setVisibility(View.VISIBLE);
                    errorPassword.setText(ApplicationService.languageManager.getValue("passcode_incorrect"));
                    content = "";
                    count = 0;
                    setNumberPin();
                }
            }
        }
    }

    /**
     * Fills the first count slots with asterisks and the rest with lines, so count 3 gives three
     * asterisks and one line. Any count outside 0 to 4 leaves the slots unchanged.
     */
    private void setNumberPin() {
        switch (count) {
            case 1:
                numberPin1.setImageResource(R.drawable.passcode_asterisk);
                numberPin2.setImageResource(R.drawable.passcode_line);
                numberPin3.setImageResource(R.drawable.passcode_line);
                numberPin4.setImageResource(R.drawable.passcode_line);
                break;
            case 2:
                numberPin1.setImageResource(R.drawable.passcode_asterisk);
                numberPin2.setImageResource(R.drawable.passcode_asterisk);
                numberPin3.setImageResource(R.drawable.passcode_line);
                numberPin4.setImageResource(R.drawable.passcode_line);
                break;
            case 3:
                numberPin1.setImageResource(R.drawable.passcode_asterisk);
                numberPin2.setImageResource(R.drawable.passcode_asterisk);
                numberPin3.setImageResource(R.drawable.passcode_asterisk);
                numberPin4.setImageResource(R.drawable.passcode_line);
                break;
            case 4:
                numberPin1.setImageResource(R.drawable.passcode_asterisk);
                numberPin2.setImageResource(R.drawable.passcode_asterisk);
                numberPin3.setImageResource(R.drawable.passcode_asterisk);
                numberPin4.setImageResource(R.drawable.passcode_asterisk);
                break;
            case 0:
                numberPin1.setImageResource(R.drawable.passcode_line);
                numberPin2.setImageResource(R.drawable.passcode_line);
                numberPin3.setImageResource(R.drawable.passcode_line);
                numberPin4.setImageResource(R.drawable.passcode_line);
        }
    }
}
