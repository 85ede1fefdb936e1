/*
 * Activity that takes a six-digit one-time code from an on-screen keypad, sends it for checking
 * against the phone number it was started with, and on success stores that number and opens the
 * settings screen. Digit and backspace clicks edit passwordApp and count together, setNumberPin
 * redraws the slots from them, and the sixth digit triggers verifyOTP, whose result arrives in
 * ValidateCodeUserHanlder. A 60-second CountDownTimer gates the resend link; once it finishes,
 * requestOTP asks for a new code through one of two providers picked by the shared
 * OTPActivity.countRequestMessage counter, and ResendCodeHandlerMessage restarts the timer on
 * success. authenticationType links the two paths, so the provider that last sent a code is the
 * one asked to verify it. Network and verification failures empty the entry and show a localized
 * message in errorPassword.
 */
package com.braverex.otp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.braverex.authentication.Authentication;
import com.braverex.authentication.AuthenticationAction;
import com.braverex.authentication.AuthenticationFactory;
import com.braverex.authentication.HttpsConnection;
import com.braverex.command.util.Utils;
import com.braverex.glui.FontManager;
import com.braverex.setting.SettingActivity;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.FileManager;
import com.smarthome.main.R;

import java.util.Locale;

/**
 * The typed code, the provider choice and the resend gate live in instance fields; the two Handler
 * subclasses are inner classes, so they read and reset that same state on the thread that created
 * them, which for the click paths is the UI thread.
 */
public class ChangeConfirmOTP extends AppCompatActivity {

    /**
     * Intent extra key for the phone number; initView reads it, and a missing value leaves
     * phoneNumber null, which stops processClick from ever verifying.
     */
    public static final String KEY_DATA_PHONE_NUMBER = "phone_number";
    /**
     * Intent extra key for the provider id used to verify the first code; when it is absent
     * initView falls back to AuthenticationFactory.FIREBASE.
     */
    public static final String KEY_AUTHENTICATION_TYPE = "authentication_type";

    private RelativeLayout changeConfirmLayout;
    private RelativeLayout background;
    private TextView titleConfirm;
    private TextView titleTimeTextView;
    private TextView errorPassword;
    private EditText enterCode;
    private TextView sendAgain;
    private TextView back;
    private ProgressDialog progressDialog;
    private TextView tutorial;

    private static final String TAG = "ConfirmOTP";
    /**
     * Format applied in onTick to turn the remaining seconds into the string inserted into the
     * localized countdown text.
     */
    private final String FONT_COLOR = "%s";

    private Button zeroButton;
    private Button oneButton;
    private Button twoButton;
    private Button threeButton;
    private Button fourButton;
    private Button fiveButton;
    private Button sixButton;
    private Button sevenButton;
    private Button eightButton;
    private Button nineButton;
    private RelativeLayout cancelButton;
    private RelativeLayout changePassLayout;
    private RelativeLayout newPassLayout;

    private TextView numberPin1;
    private TextView numberPin2;
    private TextView numberPin3;
    private TextView numberPin4;
    private TextView numberPin5;
    private TextView numberPin6;

    private TextView newNumberPin1;
    private TextView newNumberPin2;
    private TextView newNumberPin3;
    private TextView newNumberPin4;
    private TextView newNumberPin5;
    private TextView newNumberPin6;

    private EditText editTextCode;

    private ProgressBar enterProgressBar;

    /**
     * Number of digits typed so far; each edit keeps it equal to passwordApp.length(), and
     * setNumberPin picks its case from it.
     */
    private int count;
    /**
     * Digits typed so far, one character per keypad press, sent as the code once it holds exactly
     * MAX_LENGTH digits.
     */
    private String passwordApp;
    private String phoneNumber;

    /**
     * Provider id passed to verifyOTP; requestOTP overwrites it, so a resent code is verified by
     * the provider that sent it.
     */
    private int authenticationType;
    private AuthenticationFactory authenticationFactory;
    private TextView cancelPass;
    private boolean isConfirmPassword;
    /**
     * Selects which row of slots setNumberPin fills; it is only ever set to false in this class,
     * so the numberPin row is the one drawn.
     */
    private boolean isNewPassword;
    /**
     * Created and started in setAction, restarted by resetTimer and cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;


    /**
     * Code length: checkConfirmCondition requires exactly this many digits and setNumberPin draws
     * this many slots.
     */
    private final int MAX_LENGTH = 6;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_otp);
        // initView must run first, because setAction attaches listeners to the views it looks up
        // and starts a timer that writes to titleTimeTextView.
        initView();
        setAction();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no tick or finish callback updates views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Wires the keypad, backspace, resend, overlay and back controls, then starts the first
     * 60-second resend countdown.
     */
    private void setAction() {
        // Each digit button passes its own digit to processClick, which appends it and verifies
        // once six are present.
        zeroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processClick(0);
            }
        });
        oneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processClick(1);
            }
        });
        twoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processClick(2);
            }
        });
        threeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processClick(3);
            }
        });
        fourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processClick(4);
            }
        });
        fiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processClick(5);
            }
        });
        sixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processClick(6);
            }
        });
        sevenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processClick(7);
            }
        });
        eightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processClick(8);
            }
        });
        nineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processClick(9);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Backspace with nothing typed is ignored, so count never drops below zero.
                if (count == 0) {
                    return;
                } else {
                    // Drops the last digit: with "1234" and count 4, count becomes 3 and
                    // substring(0, 3) leaves "123", keeping both in step before the redraw.
                    count--;
                    passwordApp = passwordApp.substring(0, count);
                    setNumberPin();
                }
            }
        });
        sendAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resend is allowed only after the timer's onFinish has set this flag; resetTimer
                // clears it again after a successful resend.
                if (isVisibleActionResend) {
                    showProgressDialog(ApplicationService.languageManager
                            .getValue("account_wait_take_code"));
                    // alternate the request type on each resend
                    if (OTPActivity.countRequestMessage % 2 == 0) {
                        // Even counter picks FIREBASE, odd picks BKAV: with the counter at 0 the
                        // first resend uses FIREBASE and requestOTP raises it to 1, so the next
                        // resend uses BKAV.
                        requestOTP(AuthenticationFactory.FIREBASE, phoneNumber);
                    } else {
                        requestOTP(AuthenticationFactory.BKAV, phoneNumber);
                    }
                } else {
                    // While the current code has not expired, the link only shows this fixed long
                    // toast and requests nothing.
                    Toast toast = Toast.makeText(getApplicationContext(),
                            "Mã xác nhận vẫn còn sử dụng được, vui lòng chờ hết hạn và thử lại.",
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the overlay hides the soft keyboard and the overlay; resetInputCode
                // shows it again after a failed verification or a successful resend.
                Utils.hideSoftKeyboard(ChangeConfirmOTP.this);
                background.setVisibility(View.GONE);
            }
        });

        // Registering a listener, even an empty one, makes this layout clickable, so taps on it
        // are consumed here rather than passing to views behind it.
        changeConfirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back link behaves like the system back key.
                onBackPressed();
            }
        });
        // Runs for 60 000 ms with a callback every 1 000 ms.
        countDownTimer = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Whole seconds left, rounded down: 45 500 ms gives 45.
                int time = (int) (millisUntilFinished / 1000);
                String message = String.format(Locale.US, FONT_COLOR, time);
                String titleTime = ApplicationService.languageManager
                        .getValue("title_time_confirm_login_phonenumber");
                // The localized template takes the seconds string as its only format argument, so
                // the text shows the live count.
                titleTime = String.format(Locale.US, titleTime, message);
                titleTimeTextView.setText(titleTime);
            }

            public void onFinish() {

                // Timer end unlocks resend, asks the framework to rebuild the options menu, then
                // swaps the countdown for the expiry text.
                isVisibleActionResend = true;
                supportInvalidateOptionsMenu();

                titleTimeTextView.setText(ApplicationService.languageManager
                        .getValue("time_invalidate_confirm_login_phonenumber"));
            }
        }.start();
    }

    /**
     * Appends one digit and redraws; only when exactly six digits are present and a phone number
     * exists does it hide the keyboard and overlay and send the code with the current
     * authenticationType.
     */
    private void processClick(int i) {
        count++;
        // Appends the digit as text, e.g. "12" with 3 becomes "123".
        passwordApp = String.format(Locale.US, "%s%d", passwordApp, i);
        setNumberPin();

        boolean conditionCheck = ChangeConfirmOTP.this.checkConfirmCondition();
        // Any length other than six just waits for more input.
        if (!conditionCheck) {
            return;
        }

        // Without a phone number from the intent there is nothing to verify against.
        if (ChangeConfirmOTP.this.phoneNumber == null) {
            return;
        }

        Utils.hideSoftKeyboard(ChangeConfirmOTP.this);
        background.setVisibility(View.GONE);

        verifyOTP(ChangeConfirmOTP.this.phoneNumber, passwordApp, authenticationType);
    }

    /**
     * Hides the soft keyboard using the window token of changeConfirmLayout and the context
     * returned by FileManager.
     */
    private void hideKeyboard() {
        ((InputMethodManager) FileManager.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                changeConfirmLayout.getWindowToken(),
                0);
    }

    private void initView() {

        Intent intent = getIntent();
        // Launch data: the number the code was sent to, plus the provider that sent it.
        phoneNumber = intent
                .getStringExtra(KEY_DATA_PHONE_NUMBER);
        authenticationType = intent.getIntExtra(KEY_AUTHENTICATION_TYPE,
                AuthenticationFactory.FIREBASE);

        // Shared factory that maps provider ids to the AuthenticationAction objects used by
        // requestOTP and verifyOTP.
        authenticationFactory = AuthenticationFactory.getInstance();

        changeConfirmLayout = (RelativeLayout) findViewById(R.id.changeConfirmLayout);
        background = (RelativeLayout) findViewById(R.id.background);
        titleConfirm = (TextView) findViewById(R.id.title_confirm);
        titleTimeTextView = (TextView) findViewById(R.id.timer_text_view);
        errorPassword = (TextView) findViewById(R.id.errorPassword);
        sendAgain = (TextView) findViewById(R.id.send_again);
        back = (TextView) findViewById(R.id.back);
        tutorial=(TextView)findViewById(R.id.tutorial);

        zeroButton = (Button) findViewById(R.id.zeroButton);
        oneButton = (Button) findViewById(R.id.oneButton);
        twoButton = (Button) findViewById(R.id.twoButton);
        threeButton = (Button) findViewById(R.id.threeButton);
        fourButton = (Button) findViewById(R.id.fourButton);
        fiveButton = (Button) findViewById(R.id.fiveButton);
        sixButton = (Button) findViewById(R.id.sixButton);
        sevenButton = (Button) findViewById(R.id.sevenButton);
        eightButton = (Button) findViewById(R.id.eightButton);
        nineButton = (Button) findViewById(R.id.nineButton);
        cancelButton = (RelativeLayout) findViewById(R.id.cancelButton);

        changePassLayout = (RelativeLayout) findViewById(R.id.changePassLayout);
        newPassLayout = (RelativeLayout) findViewById(R.id.newPassLayout);

        numberPin1 = (TextView) findViewById(R.id.numberPin1);
        numberPin2 = (TextView) findViewById(R.id.numberPin2);
        numberPin3 = (TextView) findViewById(R.id.numberPin3);
        numberPin4 = (TextView) findViewById(R.id.numberPin4);
        numberPin5 = (TextView) findViewById(R.id.numberPin5);
        numberPin6 = (TextView) findViewById(R.id.numberPin6);

        newNumberPin1 = (TextView) findViewById(R.id.newNumberPin1);
        newNumberPin2 = (TextView) findViewById(R.id.newNumberPin2);
        newNumberPin3 = (TextView) findViewById(R.id.newNumberPin3);
        newNumberPin4 = (TextView) findViewById(R.id.newNumberPin4);
        newNumberPin5 = (TextView) findViewById(R.id.newNumberPin5);
        newNumberPin6 = (TextView) findViewById(R.id.newNumberPin6);

        zeroButton.setTypeface(FontManager.textMediumFont);
        oneButton.setTypeface(FontManager.textMediumFont);
        twoButton.setTypeface(FontManager.textMediumFont);
        threeButton.setTypeface(FontManager.textMediumFont);
        fourButton.setTypeface(FontManager.textMediumFont);
        fiveButton.setTypeface(FontManager.textMediumFont);
        sixButton.setTypeface(FontManager.textMediumFont);
        sevenButton.setTypeface(FontManager.textMediumFont);
        eightButton.setTypeface(FontManager.textMediumFont);
        nineButton.setTypeface(FontManager.textMediumFont);

        // The entry starts empty, and with isNewPassword false the numberPin row is used.
        count = 0;
        passwordApp = "";
        isConfirmPassword = false;
        isNewPassword = false;

        titleConfirm.setTypeface(FontManager.textMediumFont);
        errorPassword.setTextColor(getResources().getColor(R.color.red));
        sendAgain.setTypeface(FontManager.textMediumFont);
        back.setTypeface(FontManager.textMediumFont);

        // The instruction line ends with the target phone number, joined by a space.
        tutorial.setText(ApplicationService.languageManager.getValue("input_confirm_phonenumber")+" "+phoneNumber);
    }

    private void sendConfirmCondition() {

        boolean conditionCheck = ChangeConfirmOTP.this.checkConfirmCondition();
        if (!conditionCheck) {
            return;
        }

        if (ChangeConfirmOTP.this.phoneNumber == null) {
            return;
        }

        Utils.hideSoftKeyboard(ChangeConfirmOTP.this);
        background.setVisibility(View.GONE);
        String code = enterCode.getText().toString();

        verifyOTP(ChangeConfirmOTP.this.phoneNumber, code, authenticationType);
    }

    /**
     * Called after a successful resend: blocks resend again, restarts the 60-second countdown from
     * the top and shows the unformatted template until the next tick formats it.
     */
    private void resetTimer() {

        isVisibleActionResend = false;
        supportInvalidateOptionsMenu();

        // Cancelling before start keeps a single countdown running instead of two ticking at once.
        countDownTimer.cancel();
        countDownTimer.start();

        titleTimeTextView.setText(ApplicationService.languageManager
                .getValue("title_time_confirm_login_phonenumber"));

    }

    /**
     * Raises the shared counter that picks the next provider, records the provider so the new code
     * is later verified by it, and requests a code whose result goes to ResendCodeHandlerMessage.
     */
    private void requestOTP(int type, String phoneNumber) {

        OTPActivity.countRequestMessage++;

        authenticationType = type;

        AuthenticationAction authenticationAction = authenticationFactory
                .getAuthenticationAction(type, this);
        authenticationAction.requestOTP(phoneNumber,
                new ResendCodeHandlerMessage());
    }

    /**
     * Looks up the provider; when the factory returns null nothing is sent and no dialog appears,
     * otherwise a wait dialog is shown that ValidateCodeUserHanlder dismisses.
     */
    private void verifyOTP(String phoneNumber, String code, int authenticationType) {

        AuthenticationAction authenticationAction = authenticationFactory
                .getAuthenticationAction(authenticationType, this);

        if (authenticationAction == null) {
            return;
        }
        showProgressDialog(ApplicationService.languageManager
                .getValue("account_wait_verify_code"));
        authenticationAction.verifyCodeOTP(phoneNumber, code,
                new ValidateCodeUserHanlder());
    }

    private void showProgressDialog(String message) {
        // The dialog is kept in a field so the result handlers can dismiss it; each call replaces
        // the previous reference.
        progressDialog = Utils.showProgressDialog(this, message);
        progressDialog.show();
    }

    /**
     * Resend gate: false while the current code is still valid, true once the countdown finishes.
     */
    private boolean isVisibleActionResend = false;

    /**
     * Returns true only for exactly MAX_LENGTH digits; a length of 5 or 7 returns false.
     */
    private boolean checkConfirmCondition() {

        int check = passwordApp.length();
        if (check == 0 || check != MAX_LENGTH) {
            return false;
        }

        return true;
    }

    /**
     * Shows the overlay again so the user can re-enter the code.
     */
    private void resetInputCode() {
        background.setVisibility(View.VISIBLE);
    }

    private void clearOTP() {
        // Empties the entry and redraws the blank slots, so the next attempt starts at the first
        // digit.
        count++;
        count = 0;
        passwordApp = "";
        setNumberPin();
        if (passwordApp.length() == MAX_LENGTH - 1) {
            boolean conditionCheck = ChangeConfirmOTP.this.checkConfirmCondition();
            if (!conditionCheck) {
                return;
            }

            if (ChangeConfirmOTP.this.phoneNumber == null) {
                return;
            }

            Utils.hideSoftKeyboard(ChangeConfirmOTP.this);
            background.setVisibility(View.GONE);
            String code = enterCode.getText().toString();

            verifyOTP(ChangeConfirmOTP.this.phoneNumber, code, authenticationType);
        }
    }

    /**
     * Fills the first count slots with typed digits and the rest with placeholders, "__" in the
     * numberPin row and empty text in the newNumberPin row; with count 3 and "407" the row reads
     * 4, 0, 7, __, __, __. A count above six matches no case and leaves the display unchanged.
     */
    private void setNumberPin() {
        switch (count) {
            case 0:
                if (isNewPassword) {
                    newNumberPin1.setText("");
                    newNumberPin2.setText("");
                    newNumberPin3.setText("");
                    newNumberPin4.setText("");
                    newNumberPin5.setText("");
                    newNumberPin6.setText("");
                } else {
                    // Zero digits means all placeholders, as after clearOTP or backspacing
                    // everything.
                    numberPin1.setText("__");
                    numberPin2.setText("__");
                    numberPin3.setText("__");
                    numberPin4.setText("__");
                    numberPin5.setText("__");
                    numberPin6.setText("__");
                }
                break;
            case 1:
                if (isNewPassword) {
                    Log.e(TAG, "setNumberPin: fale: " + isNewPassword);
                    newNumberPin1.setText("" + passwordApp.charAt(0));
                    newNumberPin2.setText("");
                    newNumberPin3.setText("");
                    newNumberPin4.setText("");
                    newNumberPin5.setText("");
                    newNumberPin6.setText("");
                } else {
                    Log.e(TAG, "setNumberPin: true: " + isNewPassword);
                    numberPin1.setText("" + passwordApp.charAt(0));
                    numberPin2.setText("__");
                    numberPin3.setText("__");
                    numberPin4.setText("__");
                    numberPin5.setText("__");
                    numberPin6.setText("__");
                }
                break;
            case 2:
                if (isNewPassword) {
                    newNumberPin1.setText("" + passwordApp.charAt(0));
                    newNumberPin2.setText("" + passwordApp.charAt(1));
                    newNumberPin3.setText("");
                    newNumberPin4.setText("");
                    newNumberPin5.setText("");
                    newNumberPin6.setText("");
                } else {
                    numberPin1.setText("" + passwordApp.charAt(0));
                    numberPin2.setText("" + passwordApp.charAt(1));
                    numberPin3.setText("__");
                    numberPin4.setText("__");
                    numberPin5.setText("__");
                    numberPin6.setText("__");
                }

                break;
            case 3:
                if (isNewPassword) {
                    Log.e(TAG, "setNumberPin: ");
                    newNumberPin1.setText("" + passwordApp.charAt(0));
                    newNumberPin2.setText("" + passwordApp.charAt(1));
                    newNumberPin3.setText("" + passwordApp.charAt(2));
                    newNumberPin4.setText("");
                    newNumberPin5.setText("");
                    newNumberPin6.setText("");
                } else {
                    numberPin1.setText("" + passwordApp.charAt(0));
                    numberPin2.setText("" + passwordApp.charAt(1));
                    numberPin3.setText("" + passwordApp.charAt(2));
                    numberPin4.setText("__");
                    numberPin5.setText("__");
                    numberPin6.setText("__");
                }
                break;
            case 4:
                if (isNewPassword) {
                    Log.e(TAG, "setNumberPin: ");
                    newNumberPin1.setText("" + passwordApp.charAt(0));
                    newNumberPin2.setText("" + passwordApp.charAt(1));
                    newNumberPin3.setText("" + passwordApp.charAt(2));
                    newNumberPin4.setText("" + passwordApp.charAt(3));
                    newNumberPin5.setText("");
                    newNumberPin6.setText("");
                } else {
                    numberPin1.setText("" + passwordApp.charAt(0));
                    numberPin2.setText("" + passwordApp.charAt(1));
                    numberPin3.setText("" + passwordApp.charAt(2));
                    numberPin4.setText("" + passwordApp.charAt(3));
                    numberPin5.setText("__");
                    numberPin6.setText("__");
                }
                break;
            case 5:
                if (isNewPassword) {
                    Log.e(TAG, "setNumberPin: ");
                    newNumberPin1.setText("" + passwordApp.charAt(0));
                    newNumberPin2.setText("" + passwordApp.charAt(1));
                    newNumberPin3.setText("" + passwordApp.charAt(2));
                    newNumberPin4.setText("" + passwordApp.charAt(3));
                    newNumberPin5.setText("" + passwordApp.charAt(4));
                    newNumberPin6.setText("");
                } else {
                    numberPin1.setText("" + passwordApp.charAt(0));
                    numberPin2.setText("" + passwordApp.charAt(1));
                    numberPin3.setText("" + passwordApp.charAt(2));
                    numberPin4.setText("" + passwordApp.charAt(3));
                    numberPin5.setText("" + passwordApp.charAt(4));
                    numberPin6.setText("__");
                }
                break;
            case 6:
                Log.e(TAG, "setNumberPin: ");
                if (isNewPassword) {
                    newNumberPin1.setText("" + passwordApp.charAt(0));
                    newNumberPin2.setText("" + passwordApp.charAt(1));
                    newNumberPin3.setText("" + passwordApp.charAt(2));
                    newNumberPin4.setText("" + passwordApp.charAt(3));
                    newNumberPin5.setText("" + passwordApp.charAt(4));
                    newNumberPin6.setText("" + passwordApp.charAt(5));
                } else {
                    numberPin1.setText("" + passwordApp.charAt(0));
                    numberPin2.setText("" + passwordApp.charAt(1));
                    numberPin3.setText("" + passwordApp.charAt(2));
                    numberPin4.setText("" + passwordApp.charAt(3));
                    numberPin5.setText("" + passwordApp.charAt(4));
                    numberPin6.setText("" + passwordApp.charAt(5));
                }
                break;
        }
    }



    /**
     * Receives the verification result: 0 and SUCCESS take the success path, the three
     * HttpsConnection codes clear the entry and show a specific warning, and every other value,
     * ERROR_VERITY_CODE included, also shows the overlay and a generic failure message.
     */
    private class ValidateCodeUserHanlder extends Handler {

        @Override
        public void handleMessage(Message msg) {

            try {
                // Tells the code after the switch which path ran: the success path dismisses the
                // dialog itself and clears the error, while every other path has the dialog
                // dismissed below.
                boolean isLogin = false;
                switch (msg.what) {
                    case HttpsConnection.NOTHING:
                        clearOTP();
                        errorPassword.setText(ApplicationService.languageManager
                                .getValue("account_warning_unknown_connect"));
                        break;
                    case HttpsConnection.CONNECTION_TIMEOUT:
                        clearOTP();
                        errorPassword.setText(ApplicationService.languageManager
                                .getValue("account_warning_timeout_connect"));
                        break;
                    case HttpsConnection.NO_INTER_NET:
                        clearOTP();
                        errorPassword.setText(ApplicationService.languageManager
                                .getValue("account_warning_no_internet"));
                        break;
                    case Authentication.ERROR_VERITY_CODE:
                    // Although default sits between other labels, Java uses it only for values no
                    // other label matches, so 0 and SUCCESS below are still reached.
                    default:
                        resetInputCode();
                        clearOTP();
                        errorPassword.setText(ApplicationService.languageManager
                                .getValue("account_verify_faild"));
                        break;
                    case 0:
                    case Authentication.SUCCESS:
                        // 0 from Firebase and SUCCESS from the cloud mean the code was accepted
                        ApplicationService.rulesEditor.putBoolean("RuleStation", true);
                        // Stores only the last nine characters of the number: "0123456789" is
                        // saved as "123456789"; a number shorter than nine characters throws here
                        // and the catch below logs it.
                        ApplicationService.rulesEditor.putString("OtpPhone", ChangeConfirmOTP.this.phoneNumber.substring(ChangeConfirmOTP.this.phoneNumber.length() - 9));
                        Log.e("OTPPhone", ChangeConfirmOTP.this.phoneNumber.substring(ChangeConfirmOTP.this.phoneNumber.length() - 9));
                        // commit writes the preferences synchronously, before the rest of the app
                        // is told about the change.
                        ApplicationService.rulesEditor.commit();
                        // Notifies the waiting handlers and registers the client, then opens
                        // SettingActivity and closes this screen.
                        ApplicationService.oTPHandler.sendEmptyMessage(ChangePhoneNumberFragment.FISNISH);
                        ApplicationService.offNotifySwitchHandler.sendEmptyMessage(10);
                        ApplicationService.clientService.registerClient();
                        Intent intent = new Intent(ChangeConfirmOTP.this.getApplicationContext(), SettingActivity.class);
                        startActivity(intent);
                        progressDialog.dismiss();
                        finish();
                        isLogin = true;
                        break;
                }
                if (isLogin) {
                    errorPassword.setText("");
                } else {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                // Any exception raised while handling a result is logged under ConfirmOTP's simple
                // name and otherwise dropped.
                Log.e(ConfirmOTP.class.getSimpleName(), e.getMessage());
            }
        }
    }

    /**
     * Receives the resend result; the wait dialog is dismissed first, whatever the outcome.
     */
    private class ResendCodeHandlerMessage extends Handler {

        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            try {
                switch (msg.what) {
                    case HttpsConnection.CONNECTION_TIMEOUT:
                        errorPassword.setText(ApplicationService.languageManager
                                .getValue("account_warning_timeout_connect"));
                        break;
                    case HttpsConnection.NO_INTER_NET:
                        errorPassword.setText(ApplicationService.languageManager
                                .getValue("account_warning_no_internet"));
                        break;
                    // Success clears the error, shows the overlay for fresh input and restarts the
                    // countdown so resend is blocked again.
                    case Authentication.SUCCESS:
                        progressDialog.dismiss();
                        errorPassword.setText("");
                        resetInputCode();
                        resetTimer();
                        break;
                    case Authentication.TOO_MANY_REQUEST:
                        // Too many requests retries at once through BKAV; requestOTP raises the
                        // shared counter again and sets authenticationType to BKAV.
                        requestOTP(AuthenticationFactory.BKAV, phoneNumber);
                        break;
                    // Any other result shows the generic connection warning and leaves the timer
                    // and resend gate as they were.
                    default:
                        errorPassword.setText(ApplicationService.languageManager
                                .getValue("account_warning_unknown_connect"));
                        break;
                }
            } catch (Exception e) {
                Log.e(ConfirmOTP.class.getSimpleName(), e.getMessage());
            }
        }
    }
}
