/*
 * Runs a four-digit keypad that changes the app passcode in three stages: type the stored
 * passcode, type a new one, then type the new one again. Each tap goes through one shared click
 * listener to processClick, which edits content, keeps count equal to its length and redraws the
 * four pin images with setNumberPin. When count reaches 4, the two confirm flags pick the stage,
 * and newPasscode carries the code between stages. A confirmed new code is written to shared
 * preferences. Cancel or success hides the fragment and posts messages to handlers held by
 * ApplicationService.
 */
package com.braverex.setting.lockappfragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.Locale;

public class ChangePasscodeAuthenticationFragment extends Fragment {
    /**
     * Static, so every instance shares it. After stage one it holds the old code, then stage two
     * overwrites it with the new code that stage three compares against.
     */
    public static String newPasscode = "";
    private ImageView loading;
    private LinearLayout stateLayout;
    private TextView stateText;

    private TextView clientTitle;
    private TextView cancel;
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
    private RelativeLayout clearButton;
    private RelativeLayout loadingBackground;
    private ImageView loadingCheckPass;
    /**
     * Digits typed in the current stage, from 0 to 4, always equal to content.length(); it picks
     * the pin images and triggers the stage check at 4.
     */
    private int count;
    /**
     * Set once the new code has been typed; from then on each fourth digit is treated as the
     * confirmation.
     */
    private boolean isConfirmNewPasscode = false;
    /**
     * Set once the stored passcode has been matched; until then each fourth digit is checked
     * against preferences.
     */
    private boolean isConfirmOldPasscode = false;
    /**
     * Digits typed so far in the current stage, reset to empty after every four-digit check.
     */
    private String content = "";
    private RelativeLayout mainLayout;
    private TextView errorPassword;

    private View pinLayout;

    public static ChangePasscodeAuthenticationFragment newInstance() {

        return new ChangePasscodeAuthenticationFragment();
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.passcode_authentication_activity, container, false);
        init(rootView);
        setAction();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setAction() {
    }

    private void init(View rootView) {
        loading = rootView.findViewById(R.id.loading);
        stateLayout = rootView.findViewById(R.id.stateLayout);
        stateText = rootView.findViewById(R.id.stateText);
        pinLayout = rootView.findViewById(R.id.pinLayout);
        // Keypad widgets are looked up inside pinLayout, while the loading overlay and state views
        // come from rootView.
        mainLayout = pinLayout.findViewById(R.id.mainLayout);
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
        loadingBackground = rootView.findViewById(R.id.loadingBackground);
        loadingCheckPass = rootView.findViewById(R.id.loadingCheckPass);

        clientTitle.setTypeface(FontManager.textMediumFont);
        Typeface regularFont = FontManager.textRegularFont;
        stateText.setTypeface(regularFont);
        cancel.setTypeface(regularFont);
        number0.setTypeface(regularFont);
        number1.setTypeface(regularFont);
        number2.setTypeface(regularFont);
        number3.setTypeface(regularFont);
        number4.setTypeface(regularFont);
        number5.setTypeface(regularFont);
        number6.setTypeface(regularFont);
        number7.setTypeface(regularFont);
        number8.setTypeface(regularFont);
        number9.setTypeface(regularFont);

        // One listener serves all twelve keys and turns the view id into a code: 0–9 for digits,
        // -1 for clear, 10 for cancel.
        View.OnClickListener onclick = new View.OnClickListener() {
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

        number0.setOnClickListener(onclick);
        number1.setOnClickListener(onclick);
        number2.setOnClickListener(onclick);
        number3.setOnClickListener(onclick);
        number4.setOnClickListener(onclick);
        number5.setOnClickListener(onclick);
        number6.setOnClickListener(onclick);
        number7.setOnClickListener(onclick);
        number8.setOnClickListener(onclick);
        number9.setOnClickListener(onclick);
        clearButton.setOnClickListener(onclick);
        cancel.setOnClickListener(onclick);

        // The overlay and the error text start hidden; the error appears only after a failed
        // four-digit check.
        loadingBackground.setVisibility(View.GONE);
        errorPassword.setVisibility(View.GONE);
        clientTitle.setText(ApplicationService.languageManager.getValue("old_passcode_title"));
        cancel.setText(ApplicationService.languageManager.getValue("cancel"));
        stateText.setText(ApplicationService.languageManager.getValue("loading_finding"));
        // The loading image's drawable must be an AnimationDrawable or this cast throws; starting
        // it here runs the frame animation while the view is shown.
        AnimationDrawable animationDrawable = (AnimationDrawable) loading.getDrawable();
        animationDrawable.start();
    }

    // 10 cancels, -1 deletes the last digit, anything else is a digit
    private void processClick(int number) {
        // Cancel posts message 2 to lockAppHandler and hides the fragment without saving anything.
        if (number == 10) {
            ApplicationService.lockAppHandler.sendEmptyMessage(2);
            hideFragment();
        } else if (number == -1) {
            // Clear on an empty entry does nothing, which keeps count from going negative and
            // substring from failing.
            if (count == 0) {
                return;
            }
            count--;
            // Drops the last digit: with content "123", count becomes 2 and content becomes "12".
            content = content.substring(0, count);
            setNumberPin();
        } else {
            // Typing any digit clears a leftover error message from the last failed attempt.
            if (errorPassword.getVisibility() == View.VISIBLE) {
                errorPassword.setVisibility(View.GONE);
            }
            count++;
            // Appends the digit as text; Locale.US keeps it an ASCII digit, so "12" plus 3 gives
            // "123".
            content = String.format(Locale.US, "%s%d", content, number);
            setNumberPin();
            if (count == 4) {
                if (!isConfirmOldPasscode) {
                    // Falls back to an empty string when no passcode is stored; content has four
                    // digits here, so that case never matches.
                    String s = ApplicationService.preferences.getString("PASSCODE_AUTHENTICATION", "").toString();
                    if (s.equals(content)) {
                        isConfirmOldPasscode = true;
                        count = 0;
                        // Keeps the old code in newPasscode only until stage two overwrites it.
                        newPasscode = content;
                        content = "";
                        setNumberPin();
                        Log.e("Pass", " old passcode confirmed");
                        // Slides the pin area in from the right to mark the move to the next
                        // stage, with a new title below.
                        slidefromRightToLeft(mainLayout);
                        clientTitle.setText(ApplicationService.languageManager.getValue("new_passcode_title"));
                    } else {
                        // A wrong old code leaves isConfirmOldPasscode false, so the next four
                        // digits are checked against preferences again.
                        errorPassword.setVisibility(View.VISIBLE);
                        errorPassword.setText(ApplicationService.languageManager.getValue("passcode_incorrect"));
                        content = "";
                        count = 0;
                        setNumberPin();
                    }
                } else if (!isConfirmNewPasscode) {
                    // Stage two accepts any four digits without checking; they are held in
                    // newPasscode for the confirmation.
                    isConfirmNewPasscode = true;
                    count = 0;
                    newPasscode = content;
                    content = "";
                    setNumberPin();
                    Log.e("Pass", " new passcode entered");
                    slidefromRightToLeft(mainLayout);
                    clientTitle.setText(ApplicationService.languageManager.getValue("confirm_new_passcode_title"));
                } else {
                    if (content.equals(newPasscode)) {
                        // apply() updates the in-memory preferences at once and writes to disk in
                        // the background.
                        ApplicationService.editor.putString("PASSCODE_AUTHENTICATION", content);
                        ApplicationService.editor.apply();
                        hideFragment();
                    } else {
                        // A mismatch resets only the digits; isConfirmNewPasscode stays true and
                        // newPasscode is kept, so the user retypes just the confirmation.
                        errorPassword.setVisibility(View.VISIBLE);
                        errorPassword.setText(ApplicationService.languageManager.getValue("passcode_incorrect"));
                        content = "";
                        count = 0;
                        setNumberPin();
                    }
                }
            }
        }
    }

    private void setNumberPin() {
        // Fills the first count slots with asterisks and the rest with lines; for count 2, slots 1
        // and 2 show asterisks. A count outside 0–4 leaves the images as they are.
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

    private void hideFragment() {
        // getActivity() must be non-null here, so this only works while the fragment is attached.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_top, R.anim.exit_to_bottom);
        // hide keeps the fragment and its fields, including both stage flags and content, instead
        // of removing it.
        fragmentTransaction.hide(ChangePasscodeAuthenticationFragment.this);
        fragmentTransaction.commit();
        // Posts message 8 to the settings handler 300 ms later.
        ApplicationService.settingActivityHandler.sendEmptyMessageDelayed(8, 300);
    }

    public void slidefromRightToLeft(View view) {
        TranslateAnimation translateAnimation;
        // With a height of zero the slide starts half the width to the right; otherwise it starts
        // a full width away. For a 1080 px wide view, that is 540 px or 1080 px.
        if (view.getHeight() == 0) {
            final int viewHeight = view.getHeight();
            translateAnimation = new TranslateAnimation(view.getWidth() / 2, 0, 0, 0);
        } else {
            translateAnimation = new TranslateAnimation(view.getWidth(), 0, 0, 0);
        }
        translateAnimation.setDuration(500);
        // fillAfter keeps the view at its final x offset of 0 once the 500 ms animation ends.
        translateAnimation.setFillAfter(true);
        view.startAnimation(translateAnimation);
        // Makes the view visible in case it was hidden, so the animation can be seen.
        view.setVisibility(View.VISIBLE);
    }
}
