/*
 * Shows a full-screen four-digit keypad above the lock screen and checks what is typed against the
 * passcode stored in ApplicationService.preferences. onCreate binds the views and sends every key
 * press to processClick. processClick edits the typed digits in content and count, then calls
 * setNumberPin to redraw the four indicators. At four digits, a match toggles the lock settings
 * and finishes the activity, and a mismatch shows an error and starts the entry over. Results
 * reach ApplicationService.lockAppHandler as empty messages: 2 on cancel, and 1 on success and on
 * every onStop.
 */
package com.braverex.setting.lockapp;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;
import com.smarthome.main.StatusBarView;

import java.util.Locale;

public class ActivePasscodeAuthenticationActivity extends AppCompatActivity {
    private RelativeLayout loadingBackground;
    private RelativeLayout clearButton;
    private LinearLayout stateLayout;
    private TextView stateText;
    private View pinLayout;
    private TextView clientTitle;
    private TextView cancel;
    private ImageView numberPin1;
    private ImageView numberPin2;
    private ImageView numberPin3;
    private ImageView numberPin4;
    private ImageView loading;
    private StatusBarView barView;
    private ImageView loadingCheckPass;
    private Button number0, number1, number2, number3, number4,
            number5, number6, number7, number8, number9;
    private TextView errorPassword;
    /**
     * Digits typed so far, newest last. It changes together with count, so count always equals
     * content.length(); the substring in the clear branch depends on that.
     */
    private String content = "";
    /**
     * Number of digits typed. The check at four digits either finishes the activity or resets this
     * to zero, so setNumberPin has one case for each value from 0 to 4.
     */
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status and navigation bars and lays the content out behind them. The sticky
        // immersive flag lets a swipe show the bars briefly before they hide again.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // These window flags let the keypad appear over the keyguard, wake the screen and keep it
        // on while the activity is in front.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.passcode_authentication_activity);
        loading = findViewById(R.id.loading);
        RelativeLayout statusBar = findViewById(R.id.statusBar);
        stateLayout = findViewById(R.id.stateLayout);
        stateText = findViewById(R.id.stateText);

        // The digit keys, the clear key and the cancel text are looked up inside pinLayout. The
        // loading views and the status bar container come from the activity layout itself.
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

        // clearButton is a RelativeLayout rather than a text view, so it gets no typeface.
        clientTitle.setTypeface(FontManager.textMediumFont);
        cancel.setTypeface(FontManager.textRegularFont);
        stateText.setTypeface(FontManager.textRegularFont);
        number0.setTypeface(FontManager.textRegularFont);
        number1.setTypeface(FontManager.textRegularFont);
        number2.setTypeface(FontManager.textRegularFont);
        number3.setTypeface(FontManager.textRegularFont);
        number4.setTypeface(FontManager.textRegularFont);
        number5.setTypeface(FontManager.textRegularFont);
        number6.setTypeface(FontManager.textRegularFont);
        number7.setTypeface(FontManager.textRegularFont);
        number8.setTypeface(FontManager.textRegularFont);
        number9.setTypeface(FontManager.textRegularFont);

        // One listener serves all twelve controls and maps each view id to a code for
        // processClick. Digits 0 to 9 pass as themselves, the clear key passes -1 and cancel
        // passes 10, so neither control code can collide with a digit.
        View.OnClickListener buttonNumberListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int resourceID = v.getId();
                switch (resourceID) {
                    case R.id.clearButton:
                        processClick(-1);
                        break;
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
                    case R.id.cancel:
                        processClick(10);
                        break;
                }
            }
        };

        number0.setOnClickListener(buttonNumberListener);
        number1.setOnClickListener(buttonNumberListener);
        number2.setOnClickListener(buttonNumberListener);
        number3.setOnClickListener(buttonNumberListener);
        number4.setOnClickListener(buttonNumberListener);
        number5.setOnClickListener(buttonNumberListener);
        number6.setOnClickListener(buttonNumberListener);
        number7.setOnClickListener(buttonNumberListener);
        number8.setOnClickListener(buttonNumberListener);
        number9.setOnClickListener(buttonNumberListener);
        clearButton.setOnClickListener(buttonNumberListener);
        cancel.setOnClickListener(buttonNumberListener);
        // The loading overlay and the error message start hidden, so the keypad is the first thing
        // visible.
        loadingBackground.setVisibility(View.GONE);
        errorPassword.setVisibility(View.GONE);

        // Labels are fetched by key from ApplicationService.languageManager, so the visible text
        // follows its current language.
        clientTitle.setText(ApplicationService.languageManager.getValue("passcode_title"));
        cancel.setText(ApplicationService.languageManager.getValue("cancel"));
        stateText.setText(ApplicationService.languageManager.getValue("loading_finding"));

        ((AnimationDrawable) loading.getDrawable()).start();

        // StatusBarView is built with the application context, and its view is placed into the
        // statusBar container found above.
        barView = new StatusBarView(getApplicationContext());
        barView.show();
        statusBar.addView(barView.getView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, including the one that follows finish(). After a cancel, the handler
        // therefore receives 2 from processClick and then 1 from here.
        ApplicationService.lockAppHandler.sendEmptyMessage(1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Applies one key code. 10 cancels, -1 removes the last digit, and 0 to 9 append a digit; once
     * four digits are typed, the entry is compared with the stored passcode.
     */
    private void processClick(int pos) {
        // finish() only requests closing, so the message 2 is still posted during this same call.
        if (pos == 10) {
            finish();
            ApplicationService.lockAppHandler.sendEmptyMessage(2);
        } else if (pos == -1) {
            // Clear on an empty entry does nothing, which keeps count from dropping below zero.
            if (count == 0) return;
            // The pre-decrement shrinks count before cutting. For example, with content "123" and
            // count 3, count becomes 2 and content becomes "12".
            content = content.substring(0, --count);
            setNumberPin();
        } else {
            // Any new digit hides the error left over from a failed attempt.
            if (errorPassword.getVisibility() == View.VISIBLE) {
                errorPassword.setVisibility(View.GONE);
            }
            // Locale.US keeps %d in ASCII digits whatever the device locale, because the result is
            // compared as a string with the stored passcode. For example, "12" with pos 3 gives
            // "123".
            content = String.format(Locale.US, "%s%d", content, pos);
            count++;
            setNumberPin();

            // The passcode is checked only at exactly four digits.
            if (count == 4) {
                // The stored passcode defaults to an empty string, which a four-digit entry never
                // equals, so with none saved every attempt goes to the error branch.
                String data = ApplicationService.preferences.getString("PASSCODE_AUTHENTICATION", "").toString();
                if (data.equals(content)) {
                    // A match toggles the lock. If the lock is enabled, the lock and fingerprint
                    // flags are turned off and the stored passcode is cleared; otherwise the lock
                    // is turned on and the passcode is kept.
                    if (ApplicationService.preferences.getBoolean("ENABLE_LOCK_SCREEN", false)) {
                        ApplicationService.editor.putBoolean("ENABLE_LOCK_SCREEN", false);
                        ApplicationService.editor.apply();

                        ApplicationService.editor.putBoolean("ENABLE_FINGERPRINT", false);
                        ApplicationService.editor.apply();

                        ApplicationService.editor.putString("PASSCODE_AUTHENTICATION", "");
                        ApplicationService.editor.apply();
                    } else {
                        ApplicationService.editor.putBoolean("ENABLE_LOCK_SCREEN", true);
                        ApplicationService.editor.apply();
                    }
                    // Posts 1 before finishing; onStop posts 1 again once the activity actually
                    // stops.
                    ApplicationService.lockAppHandler.sendEmptyMessage(1);
                    finish();
                } else {
                    // On a mismatch the entry is dropped and every indicator returns to a line, so
                    // all four digits must be typed again.
                    errorPassword.setVisibility(View.VISIBLE);
                    errorPassword.setText("Mật khẩu không đúng");
                    content = "";
                    count = 0;
                    setNumberPin();
                }
            }
        }
    }

    /**
     * Redraws the four indicators from count: the first count positions show an asterisk and the
     * rest show a line. For example, count 2 gives two asterisks followed by two lines. Any value
     * outside 0 to 4 leaves the indicators unchanged.
     */
    private void setNumberPin() {
        switch (count) {
            case 0:
                numberPin1.setImageResource(R.drawable.passcode_line);
                numberPin2.setImageResource(R.drawable.passcode_line);
                numberPin3.setImageResource(R.drawable.passcode_line);
                numberPin4.setImageResource(R.drawable.passcode_line);
                break;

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
        }
    }
}
