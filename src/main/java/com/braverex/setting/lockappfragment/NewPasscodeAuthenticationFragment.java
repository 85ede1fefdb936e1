/*
 * Collects a four-digit passcode from an on-screen keypad and uses it in one of two modes:
 * verifying the stored passcode to turn the app lock off, or taking a new passcode twice to set
 * it, with results written to preferences through ApplicationService. onCreateView reads the mode
 * flag, then init binds the views, applies fonts and routes every key through one listener into
 * processClick using a code: 0-9 for digits, -1 for delete, 10 for cancel. processClick builds the
 * typed digits in content, with count as its length, and setNumberPin redraws the four slots from
 * count. On success or cancel the fragment hides itself and posts messages to handlers held by
 * ApplicationService.
 */
package com.braverex.setting.lockappfragment;

import android.content.Intent;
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.Locale;

public class NewPasscodeAuthenticationFragment extends Fragment {
    private ImageView loading;
    private LinearLayout stateLayout;
    private TextView stateText;
    private View pinLayout;
    private RelativeLayout mainLayout;
    private TextView clientTitle;
    private TextView cancel;
    private ImageView numberPin1;
    private ImageView numberPin2;
    private ImageView numberPin3;
    private ImageView numberPin4;
    private TextView errorPassword;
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
     * Kept equal to content's length; once the fourth digit arrives, every branch either resets it
     * to 0 or hides the fragment.
     */
    private int count;
    /**
     * Used only in new-passcode mode: false during the first entry, true once that entry is stored
     * in newPasscode. Nothing sets it back to false, so after a failed confirmation the next four
     * digits are again compared with the same first entry.
     */
    private boolean isConfirm = false;
    private boolean isTurnOffLockApp;
    private String content = "";
    /**
     * Static, so the first entry belongs to the class rather than this instance and outlives the
     * fragment.
     */
    public static String newPasscode = "";


    /**
     * The flag goes into the arguments bundle so it survives fragment recreation. true verifies
     * the existing passcode to disable the lock; false sets a new passcode.
     */
    public static NewPasscodeAuthenticationFragment newInstance(boolean isTurnOffLockApp) {
        NewPasscodeAuthenticationFragment fragment = new NewPasscodeAuthenticationFragment();
        Bundle args = new Bundle();
        args.putBoolean("isTurnOffLockApp", isTurnOffLockApp);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments, isTurnOffLockApp stays false, which selects new-passcode mode. It
        // must be read before init, because init picks the title from it.
        if (getArguments() != null) {
            isTurnOffLockApp = getArguments().getBoolean("isTurnOffLockApp", false);
        }
        View view = inflater.inflate(R.layout.passcode_authentication_activity, container, false);
        init(view);
        setAction();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setAction() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void init(View view) {
        loading = view.findViewById(R.id.loading);
        stateLayout = view.findViewById(R.id.stateLayout);
        stateText = view.findViewById(R.id.stateText);

        // The keypad, pin slots and title are looked up inside pinLayout, while the loading and
        // state views come from the root view.
        pinLayout = view.findViewById(R.id.pinLayout);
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
        loadingBackground = view.findViewById(R.id.loadingBackground);
        loadingCheckPass = view.findViewById(R.id.loadingCheckPass);

        //set type font
        clientTitle.setTypeface(FontManager.textMediumFont);
        stateText.setTypeface(FontManager.textRegularFont);
        cancel.setTypeface(FontManager.textRegularFont);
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
        //set onclick

        View.OnClickListener onClickListener = v -> {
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
                // Cancel uses 10, a value outside 0-9, so processClick can tell it apart from a
                // digit.
                case R.id.cancel:
                    processClick(10);
                    break;
            }
        };
        number0.setOnClickListener(onClickListener);
        number1.setOnClickListener(onClickListener);
        number2.setOnClickListener(onClickListener);
        number3.setOnClickListener(onClickListener);
        number4.setOnClickListener(onClickListener);
        number5.setOnClickListener(onClickListener);
        number6.setOnClickListener(onClickListener);
        number7.setOnClickListener(onClickListener);
        number8.setOnClickListener(onClickListener);
        number9.setOnClickListener(onClickListener);
        clearButton.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);

        // set view visibility
        loadingBackground.setVisibility(View.GONE);
        errorPassword.setVisibility(View.GONE);
        // set text
        if (isTurnOffLockApp){
            clientTitle.setText(ApplicationService.languageManager.getValue("passcode_title"));
        }
        else {
            clientTitle.setText(ApplicationService.languageManager.getValue("new_passcode_title"));
        }
        cancel.setText(ApplicationService.languageManager.getValue("cancel"));
        stateText.setText(ApplicationService.languageManager.getValue("loading_finding"));

        ((AnimationDrawable) loading.getDrawable()).start();
    }

    // i: 0-9 digit, -1 delete last digit, 10 cancel
    private void processClick(final int i) {
        // Cancel sends message 2 to lockAppHandler and hides the fragment without writing any
        // preference.
        if (i == 10) {
            ApplicationService.lockAppHandler.sendEmptyMessage(2);
            hideFragment();
        } else if (i == -1) { // delete last digit
            // Without this guard, delete on an empty entry would call substring(0, -1) and throw.
            if (count == 0) {
                return;
            }
            count--;
            // For example, content "572" with count 3 becomes count 2 and content "57".
            content = content.substring(0, count);
            setNumberPin();

        } else {
            // A new digit after a failed check removes the old error message.
            if (errorPassword.getVisibility() == View.VISIBLE) {
                errorPassword.setVisibility(View.GONE);
            }
            count++;
            // Locale.US makes the digit format as ASCII whatever the device locale. For example,
            // "57" with i = 3 becomes "573".
            content = String.format(Locale.US, "%s%d", content, i);
            setNumberPin();
            // The check runs only at exactly four digits; shorter entries just update the slots.
            if(count == 4){
                if (isTurnOffLockApp){
                    // The entry is compared with the stored passcode, which defaults to "". With
                    // no passcode stored, a four-digit entry can never match.
                    if (ApplicationService.preferences.getString("PASSCODE_AUTHENTICATION", "").toString().equals(content)){
                        // On a match the lock flag, the fingerprint flag and the stored passcode
                        // are all cleared, and each apply queues its own write. Message 1 is then
                        // sent before the fragment hides.
                        ApplicationService.editor.putBoolean("ENABLE_LOCK_SCREEN", false);
                        ApplicationService.editor.apply();
    
                        ApplicationService.editor.putBoolean("ENABLE_FINGERPRINT", false);
                        ApplicationService.editor.apply();
    
                        ApplicationService.editor.putString("PASSCODE_AUTHENTICATION", "");
                        ApplicationService.editor.apply();
                        ApplicationService.lockAppHandler.sendEmptyMessage(1);
                        hideFragment();
                    }else {
                        // A mismatch shows the error and clears the entry so the user can try
                        // again.
                        errorPassword.setVisibility(View.VISIBLE);
                        errorPassword.setText(ApplicationService.languageManager.getValue("passcode_incorrect"));
                        content = "";
                        count = 0;
                        setNumberPin();
                    }
                }
                else {
                    // The first entry is stored in newPasscode and the keypad is cleared. The
                    // title switches to the confirmation prompt and the panel slides in from the
                    // right.
                    if (!isConfirm){
                        isConfirm = true;
                        count = 0;
                        newPasscode = content;
                        content = "";
                        setNumberPin();
                        Log.e("Pass", " new passcode entered, waiting for confirmation");
                        slidefromRightToLeft(mainLayout);
                        clientTitle.setText(ApplicationService.languageManager.getValue("confirm_new_passcode_title"));
                    }else {
                        // For example, first entry 1234 with confirmation 1234 saves the passcode,
                        // enables the lock, sends message 1 and hides. Confirmation 1243 shows the
                        // error and clears the entry, and isConfirm stays true.
                        if (content.equals(newPasscode)){
                            ApplicationService.editor.putString("PASSCODE_AUTHENTICATION", content);
                            ApplicationService.editor.apply();
                            ApplicationService.editor.putBoolean("ENABLE_LOCK_SCREEN", true);
                            ApplicationService.editor.apply();
                            ApplicationService.lockAppHandler.sendEmptyMessage(1);
                            hideFragment();
                        }else{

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
    }

    /**
     * A count of n fills the first n slots with an asterisk and the rest with a line; for example,
     * count 2 shows asterisks in slots 1 and 2. For any count outside 0-4, the default case leaves
     * the images unchanged.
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
            default:
                break;
        }
    }

    /**
     * The fragment is hidden, not removed, so this instance and its content, count and isConfirm
     * remain in the fragment manager. getActivity() must be non-null when this runs. commit
     * schedules the transaction rather than running it at once.
     */
    private void hideFragment() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_top, R.anim.exit_to_bottom);
        transaction.hide(this);
        transaction.commit();
        // Message 8 is posted 300 ms after the hide transaction is committed.
        ApplicationService.settingActivityHandler.sendEmptyMessageDelayed(8, 300);


    }

    /**
     * The view starts shifted right by its full width, or by half its width when its height is
     * still 0, and moves back to x = 0 over 500 ms. For example, width 1080 starts at an offset of
     * 1080.
     */
    private void slidefromRightToLeft(View view) {
        TranslateAnimation animate = null;
        if (view.getHeight() == 0) {
            view.getHeight();
            animate = new TranslateAnimation(view.getWidth() / 2, 0, 0, 0);
        } else {
            animate = new TranslateAnimation(view.getWidth(), 0, 0, 0);
        }
        animate.setDuration(500);
        // fillAfter keeps the view at its final position when the animation ends instead of
        // snapping back to the start offset.
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.VISIBLE);
    }


}
