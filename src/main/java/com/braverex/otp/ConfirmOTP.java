/*
 * Collects a six-digit one-time code from an on-screen keypad and sends it for verification
 * through an AuthenticationAction chosen by the authentication type in the launching intent. On
 * success it stores the phone in shared preferences, starts LoadingActivity and finishes with
 * RESULT_OK. onCreate must run initView before setAction, because initView binds every view and
 * may reset the stored "validTime" start that setAction's 60-second countdown reads. Digit presses
 * build passwordApp and count, which setNumberPin mirrors into six slots, and the sixth digit
 * triggers verifyOTP. Resending is allowed only after the countdown ends, and
 * ResendCodeHandlerMessage restarts the countdown on success.
 */
package com.braverex.otp;

import android.app.Activity;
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
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.FileManager;
import com.smarthome.loading.LoadingActivity;
import com.smarthome.main.R;

import java.util.Locale;

public class ConfirmOTP extends AppCompatActivity {
    /**
     * Intent extra keys read in initView: the phone number string and the int authentication type,
     * which falls back to AuthenticationFactory.FIREBASE when the extra is absent.
     */
    public static final String KEY_DATA_PHONE_NUMBER = "phone_number";
    public static final String KEY_AUTHENTICATION_TYPE = "authentication_type";

    private EditText editTextCode;
    private EditText enterCode;
    private TextView titleConfirm;
    private TextView titleTimeTextView;
    private TextView sendAgain;
    private TextView back;
    private TextView errorPassword;
    private TextView tutorial;
    private AuthenticationFactory authenticationFactory;
    private Button fiveButton;
    private Button fourButton;
    private Button threeButton;
    private Button oneButton;
    private Button eightButton;
    private Button nineButton;
    private Button zeroButton;
    private Button sevenButton;
    private Button twoButton;
    private Button sixButton;
    private RelativeLayout cancelButton;
    private RelativeLayout background;
    private RelativeLayout changeConfirmLayout;
    private RelativeLayout newPassLayout;
    private RelativeLayout changePassLayout;
    private ProgressBar enterProgressBar;

    /**
     * A plain "%s" pattern, so formatting the seconds with it yields just the number text, e.g. 42
     * becomes "42".
     */
    final private String FONT_COLOR = "%s";
    /**
     * Number of digits in a complete code; checkConfirmCondition compares against it and
     * setNumberPin has exactly this many slots.
     */
    final private int MAX_LENGTH = 6;
    private TextView numberPin1;
    private TextView numberPin2;
    private TextView numberPin3;
    private TextView cancelPass;

    private String phoneNumber;
    private CountDownTimer countDownTimer;
    /**
     * Gates the resend action: false while the countdown runs, and set true by the timer's
     * onFinish.
     */
    private boolean isVisibleActionResend = false;
    /**
     * Provider type used for verification; requestOTP overwrites it so a code is verified with the
     * same type that sent it.
     */
    private int authenticationType;
    private ProgressDialog progressDialog;
    private TextView numberPin4;
    private TextView numberPin5;
    private TextView numberPin6;
    private TextView newNumberPin2;
    private TextView newNumberPin3;
    private TextView newNumberPin4;
    private TextView newNumberPin5;
    private TextView newNumberPin6;
    private TextView newNumberPin1;
    /**
     * Digits typed so far. count must equal its length, because setNumberPin reads charAt up to
     * index count - 1.
     */
    private String passwordApp;
    private boolean  isConfirmPassword;
    /**
     * Selects which row of slots setNumberPin fills; initView sets it to false, so the numberPin
     * row is used unless this flag changes.
     */
    private boolean isNewPassword;
    /**
     * Number of digits entered, kept in step with passwordApp by processClick, the cancel button
     * and clearOTP.
     */
    private int count;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_otp);
        initView();
        setAction();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish calls, which would otherwise keep writing
        // into titleTimeTextView after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Wires each keypad button to processClick with its digit, plus the backspace, resend,
     * background and back actions. It then starts the code-validity countdown from the stored
     * "validTime".
     */
    private void setAction() {
        zeroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void onClick(View view) {
                // Backspace: with nothing entered it does nothing; otherwise it drops the last
                // digit, e.g. "1234" with count 4 becomes "123" with count 3, and refreshes the
                // slots.
                if(count==0){
                    return;
                }else {
                    count--;
                    passwordApp=passwordApp.substring(0,count);
                    setNumberPin();
                }

            }
        });

        sendAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the countdown finishes, a resend tap only shows a long toast and sends
                // nothing.
                if (!isVisibleActionResend) {
                    Toast.makeText(getApplicationContext(), "Mã xác nhận vẫn còn sử dụng được, vui lòng chờ hết hạn và thử lại.", Toast.LENGTH_LONG).show();
                    return;
                }

                // This dialog stays up until ResendCodeHandlerMessage dismisses it when the
                // request answers.
                showProgressDialog(ApplicationService.languageManager.getValue("account_wait_take_code"));

                // Alternate between the two authentication types on each resend
                if ((OTPActivity.countRequestMessage % 2) == 0) {
                    // requestOTP increments OTPActivity.countRequestMessage, so with the counter
                    // at 0 this sends via FIREBASE and leaves it at 1, and the next resend uses
                    // the other type.
                    requestOTP(AuthenticationFactory.FIREBASE, phoneNumber);
                } else {
                    requestOTP(AuthenticationFactory.BKAV, phoneNumber);
                }
            }
        });

        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the background overlay hides the soft keyboard and the overlay;
                // resetInputCode shows it again after a rejected code.
                Utils.hideSoftKeyboard(ConfirmOTP.this);
                background.setVisibility(View.GONE);
            }
        });

        // Setting a listener makes this layout clickable, so taps on it are consumed here with no
        // effect.
        changeConfirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // A stored 0 means no start time exists yet, so the validity window starts now.
        if(ApplicationService.rulesPreferences.getLong("validTime", 0) == 0){
            ApplicationService.rulesEditor.putLong("validTime", System.currentTimeMillis());
            ApplicationService.rulesEditor.commit();
        }
        // Remaining time of the 60-second code validity window
        long time = 60000 - (System.currentTimeMillis() - ApplicationService.rulesPreferences.getLong("validTime", 0));
        Log.e("time", "setAction3: "+ ApplicationService.rulesPreferences.getLong("validTime", 0));
        // Worked example: a start stored 20 s ago gives time = 60000 - 20000 = 40000 ms. One
        // stored 75 s ago gives -15000, so the window restarts with a full 60000 ms.
        if (time < 0) {
            // Any real millisecond timestamp exceeds 60, so an expired window stores now as the
            // new start before the full minute is used.
            if (ApplicationService.rulesPreferences.getLong("validTime", 0) > 60) {
                ApplicationService.rulesEditor.putLong("validTime",System.currentTimeMillis());
                ApplicationService.rulesEditor.commit();
            }
            Log.e("setActiontime", "setAction: " );
            time = 60000l;
        }
        // Ticks every 1000 ms over the remaining time; each tick rewrites the label, and onFinish
        // enables resending.
        countDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long l) {
                Log.e("setActiontime", "setAction2: " );
                // Whole seconds left, truncated, e.g. 39500 ms shows as 39.
                final int second = (int) (l / 1000);

                String formattedMinute = String.format(Locale.US, FONT_COLOR, "" + second);
                String titleTime = ApplicationService.languageManager.getValue("title_time_confirm_login_phonenumber");
                // The seconds text is inserted into the localized title template, then rendered as
                // HTML through Utils.fromHtml.
                String formatTitleTime = String.format(Locale.US, titleTime, formattedMinute);
                titleTimeTextView.setText(Utils.fromHtml(formatTitleTime), TextView.BufferType.SPANNABLE);
                Log.e("onTick", "onTick() returned: " );
            }

            @Override
            public void onFinish() {
                Log.e("onFinish", "onFinish() " );
                // Reaching zero is what lets the resend action through.
                isVisibleActionResend = true;
                supportInvalidateOptionsMenu();
                titleTimeTextView.setText(ApplicationService.languageManager.getValue("time_invalidate_confirm_login_phonenumber"));
            }
        }.start();
    }

    /**
     * Appends one digit, e.g. "12" plus 3 gives "123", and refreshes the slots. Once six digits
     * are present, it sends them for verification with the current authenticationType.
     */
    private void processClick(int i) {
        count=count+1;
        passwordApp=String.format(Locale.US,"%s%d",passwordApp,i);
        setNumberPin();

        // With fewer than six digits it simply waits for more input. A seventh press leaves count
        // at 7, which setNumberPin has no case for and which also fails this length check.
        if (!checkConfirmCondition()) return;

        if (phoneNumber == null) return;

        Utils.hideSoftKeyboard(this);
        background.setVisibility(View.GONE);
        verifyOTP(phoneNumber, passwordApp, authenticationType);
    }

    /**
     * Hides the soft keyboard using the window token of changeConfirmLayout and the input method
     * service obtained from FileManager's context.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)
                FileManager.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(changeConfirmLayout.getWindowToken(), 0);
    }

    /**
     * Reads the intent extras, updates the stored code start time, binds and styles the views, and
     * resets the entry state to empty.
     */
    private void initView() {
        Intent intent = getIntent();
        phoneNumber = intent.getStringExtra(KEY_DATA_PHONE_NUMBER);
        authenticationType = intent.getIntExtra(KEY_AUTHENTICATION_TYPE, AuthenticationFactory.FIREBASE);
        // Reopening for the same number keeps the earlier "validTime", so the countdown resumes
        // where it was; a different number gets a fresh start time of now.
        if (phoneNumber.equals(ApplicationService.rulesPreferences.getString("OtpPhoneNumberOld", ""))) {
            Log.e("requestCodePhoneNumber", "requestCodePhoneNumber:2222 ");
            Log.e("requestCodePhoneNumber", "requestCodePhoneNumber: "+phoneNumber );
            Log.e("requestCodePhoneNumber", "requestCodePhoneNumber: "+ApplicationService.rulesPreferences.getString("OtpPhoneNumberOld",""));
        } else {
            Log.e("requestCodePhoneNumber", "requestCodePhoneNumber: "+phoneNumber );
            Log.e("requestCodePhoneNumber", "requestCodePhoneNumber: "+ApplicationService.rulesPreferences.getString("OtpPhoneNumberOld","") );
            ApplicationService.rulesEditor.putLong("validTime", System.currentTimeMillis());
            ApplicationService.rulesEditor.commit();
        }

        // Remembered so that the next launch can tell whether the number changed.
        ApplicationService.rulesEditor.putString("OtpPhoneNumberOld", phoneNumber);
        ApplicationService.rulesEditor.commit();

        // Obtained once here; requestOTP and verifyOTP use it to look up the AuthenticationAction
        // for a type.
        authenticationFactory = AuthenticationFactory.getInstance();

        changeConfirmLayout = findViewById(R.id.changeConfirmLayout);
        background = findViewById(R.id.background);

        titleConfirm = findViewById(R.id.title_confirm);
        titleTimeTextView = findViewById(R.id.timer_text_view);
        errorPassword = findViewById(R.id.errorPassword);
        sendAgain = findViewById(R.id.send_again);
        back = findViewById(R.id.back);
        tutorial = findViewById(R.id.tutorial);
        zeroButton=(Button) findViewById(R.id.zeroButton);
        oneButton=(Button) findViewById(R.id.oneButton);
        twoButton=(Button) findViewById(R.id.twoButton);
        threeButton=(Button) findViewById(R.id.threeButton);
        fourButton=(Button) findViewById(R.id.fourButton);
        fiveButton=(Button) findViewById(R.id.fiveButton);
        sixButton=(Button) findViewById(R.id.sixButton);
        sevenButton=(Button) findViewById(R.id.sevenButton);
        eightButton=(Button) findViewById(R.id.eightButton);
        nineButton=(Button)findViewById(R.id.nineButton);
        cancelButton=(RelativeLayout)findViewById(R.id.cancelButton);
        changePassLayout = findViewById(R.id.changePassLayout);
        newPassLayout = findViewById(R.id.newPassLayout);
        numberPin1=(TextView)findViewById(R.id.numberPin1);
        numberPin2=(TextView)findViewById(R.id.numberPin2);
        numberPin3=(TextView)findViewById(R.id.numberPin3);
        numberPin4=(TextView)findViewById(R.id.numberPin4);
        numberPin5=(TextView)findViewById(R.id.numberPin5);
        numberPin6=(TextView)findViewById(R.id.numberPin6);
        newNumberPin1=(TextView)findViewById(R.id.newNumberPin1);
        newNumberPin2=(TextView)findViewById(R.id.newNumberPin2);
        newNumberPin3=(TextView)findViewById(R.id.newNumberPin3);
        newNumberPin4=(TextView)findViewById(R.id.newNumberPin4);
        newNumberPin5=(TextView)findViewById(R.id.newNumberPin5);
        newNumberPin6=(TextView)findViewById(R.id.newNumberPin6);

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

        // Empty entry state. count and passwordApp must start in step for setNumberPin.
        count=0;
        passwordApp="";
        isConfirmPassword=false;
        isNewPassword=false;


        titleConfirm.setTypeface(FontManager.textMediumFont);
        errorPassword.setTextColor(getResources().getColor(R.color.red));
        sendAgain.setTypeface(FontManager.textMediumFont);
        back.setTypeface(FontManager.textMediumFont);
        // The instruction text is the localized prompt followed by a space and the phone number.
        tutorial.setText(ApplicationService.languageManager.getValue("input_confirm_phonenumber")+" "+phoneNumber);

    }

    /**
     * Hands the launching intent back with RESULT_OK and closes this screen.
     */
    private void changeScreen() {
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    /**
     * Applies the same length and null checks as processClick, but takes the code from enterCode
     * instead of the keypad digits.
     */
    private void sendConfirmCondition() {

        if (!checkConfirmCondition()) return;

        if (phoneNumber == null) return;

        Utils.hideSoftKeyboard(this);
        background.setVisibility(View.GONE);
        String code = enterCode.getText().toString();
        verifyOTP(phoneNumber, code, authenticationType);


    }

    /**
     * Restarts the countdown after a successful resend. It recomputes the remaining window from
     * "validTime", blocks resending again and replaces any running timer.
     */
    private void resetTimer() {

        if(ApplicationService.rulesPreferences.getLong("validTime", 0) == 0){
            ApplicationService.rulesEditor.putLong("validTime", System.currentTimeMillis());
            ApplicationService.rulesEditor.commit();
        }
        long time = 60000 - (System.currentTimeMillis() - ApplicationService.rulesPreferences.getLong("validTime", 0));
        Log.e("time", "setAction3: "+ ApplicationService.rulesPreferences.getLong("validTime", 0));
        if (time < 0) {
            // Uses the same expiry rule as setAction but with a threshold of 30 instead of 60.
            // Both are far below any real millisecond timestamp, so an expired window restarts at
            // now with 60000 ms.
            if (ApplicationService.rulesPreferences.getLong("validTime", 0) > 30) {
                ApplicationService.rulesEditor.putLong("validTime",System.currentTimeMillis());
                ApplicationService.rulesEditor.commit();
            }
            time = 60000l;
        }

        isVisibleActionResend = false;
        supportInvalidateOptionsMenu();
        // Cancelling the old timer first keeps two timers from both writing the label and toggling
        // isVisibleActionResend.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long l) {
                final int second = (int) (l / 1000);
                String formattedMinute = String.format(Locale.US, FONT_COLOR, "" + second);
                String titleTime = ApplicationService.languageManager.getValue("title_time_confirm_login_phonenumber");
                String formatTitleTime = String.format(Locale.US, titleTime, formattedMinute);
                titleTimeTextView.setText(Utils.fromHtml(formatTitleTime), TextView.BufferType.SPANNABLE);
            }

            @Override
            public void onFinish() {
                isVisibleActionResend = true;
                supportInvalidateOptionsMenu();
                titleTimeTextView.setText(ApplicationService.languageManager.getValue("time_invalidate_confirm_login_phonenumber"));
            }
        }.start();

        // CountDownTimer.start delivers its first tick through a handler after returning, so this
        // unformatted title shows until that tick replaces it.
        titleTimeTextView.setText(ApplicationService.languageManager.getValue("title_time_confirm_login_phonenumber"));
    }

    /**
     * Counts the request in OTPActivity.countRequestMessage, which drives the resend alternation.
     * It also remembers the type so that verification uses the same provider.
     */
    private void requestOTP(int authenticationType, String phone) {
        ++OTPActivity.countRequestMessage;
        this.authenticationType = authenticationType;
        authenticationFactory.getAuthenticationAction(authenticationType, this)
                .requestOTP(phone, new ResendCodeHandlerMessage());
    }

    /**
     * Looks up the action for the type. With no action it returns before showing a dialog;
     * otherwise the progress dialog stays until ValidateCodeUserHanlder handles the reply.
     */
    private void verifyOTP(String phoneNumber, String code, int type) {
        final AuthenticationAction action = authenticationFactory.getAuthenticationAction(type, this);

        if (action == null) return;
        showProgressDialog(ApplicationService.languageManager.getValue("account_wait_verify_code"));
        action.verifyCodeOTP(phoneNumber, code, new ValidateCodeUserHanlder());
    }

    /**
     * Each call replaces progressDialog, so the handlers dismiss the most recent one.
     */
    private void showProgressDialog(String mess) {
        progressDialog = Utils.showProgressDialog(this, mess);
        progressDialog.show();
    }

    /**
     * True only for exactly MAX_LENGTH characters, e.g. "12345" gives false and "123456" gives
     * true.
     */
    private boolean checkConfirmCondition() {
        final int length = passwordApp.length();

        return length != 0 && length == MAX_LENGTH;
    }

    /**
     * Receives the verification result on its Handler's looper. Each failure clears the entry and
     * shows a localized error; success stores the phone and moves on to LoadingActivity.
     */
    private class ValidateCodeUserHanlder extends Handler {
        @Override
        public void handleMessage(Message msg) {
            boolean isValid = true;

            try {
                // Java matches case labels by value, not by position, so default catches only
                // codes without a label of their own, and 0 and SUCCESS still reach the success
                // branch below.
                switch (msg.what) {

                    case HttpsConnection.CONNECTION_TIMEOUT:
                        clearOTP();
                        errorPassword.setText(ApplicationService.languageManager.getValue("account_warning_timeout_connect"));
                        isValid = false;
                        break;

                    case HttpsConnection.NOTHING:
                        clearOTP();
                        errorPassword.setText(ApplicationService.languageManager.getValue("account_warning_unknown_connect"));
                        isValid = false;
                        break;

                    case HttpsConnection.NO_INTER_NET:
                        clearOTP();
                        errorPassword.setText(ApplicationService.languageManager.getValue("account_warning_no_internet"));
                        isValid = false;
                        break;

                    // A rejected code or any unlisted result also shows the background overlay
                    // again via resetInputCode.
                    case Authentication.ERROR_VERITY_CODE:
                    default:
                        resetInputCode();
                        clearOTP();
                        errorPassword.setText(ApplicationService.languageManager.getValue("account_verify_faild"));
                        isValid = false;
                        break;

                    // 0 from Firebase and SUCCESS from the cloud mean the code was accepted
                    case 0:
                    case Authentication.SUCCESS:
                        ApplicationService.rulesEditor.putBoolean("RuleStation", true);
                        // Keeps the last nine characters, e.g. "0123456789" is stored as
                        // "123456789". A number shorter than nine characters throws, and the catch
                        // below dismisses the dialog and logs it.
                        ApplicationService.rulesEditor.putString("OtpPhone",phoneNumber.substring(phoneNumber.length()-9));
                        Log.e("OTPPhone",phoneNumber.substring(phoneNumber.length()-9));
                        ApplicationService.rulesEditor.commit();
                        // LoadingActivity is started, then the dialog is dismissed, and only then
                        // does this activity finish.
                        Intent intent = new Intent(getApplicationContext(), LoadingActivity.class);
                        startActivity(intent);
                        progressDialog.dismiss();
                        changeScreen();
                        break;
                }

                // Failure branches leave the dialog open, so it is dismissed here along with the
                // keyboard; success clears any earlier error text.
                if (isValid) {
                    errorPassword.setText("");
                } else {
                    progressDialog.dismiss();
                    hideKeyboard();
                }
            } catch (Exception ex) {
                progressDialog.dismiss();
                Log.e(ConfirmOTP.class.getSimpleName(), String.valueOf(ex.getMessage()), ex);
            }
        }


    }

    /**
     * Shows the background overlay again after a rejected code.
     */
    private void resetInputCode() {
        background.setVisibility(View.VISIBLE);
    }

    /**
     * Empties the entry so the user retypes all six digits. With count 0, setNumberPin blanks the
     * slots.
     */
    private void clearOTP() {
        count=count+1;
        count=0;
        passwordApp="";
        setNumberPin();
        if(passwordApp.length()==5){

            if (!checkConfirmCondition()) return;

            if (phoneNumber == null) return;

            Utils.hideSoftKeyboard(this);
            background.setVisibility(View.GONE);
            String code = enterCode.getText().toString();
            verifyOTP(phoneNumber, code, authenticationType);
        }


    }

    /**
     * Shows the first count digits of passwordApp in their slots and clears the rest, e.g. count 3
     * with "123" fills slots 1 to 3. Unfilled slots show "__" in the numberPin row or stay empty
     * in the newNumberPin row, as chosen by isNewPassword. A count above six matches no case and
     * leaves the slots unchanged.
     */
    private void setNumberPin(){
        switch (count){
            case 0:
                if (isNewPassword == true) {
                    newNumberPin1.setText("");
                    newNumberPin2.setText("");
                    newNumberPin3.setText("");
                    newNumberPin4.setText("");
                    newNumberPin5.setText("");
                    newNumberPin6.setText("");
                } else {
                    numberPin1.setText("__");
                    numberPin2.setText("__");
                    numberPin3.setText("__");
                    numberPin4.setText("__");
                    numberPin5.setText("__");
                    numberPin6.setText("__");
                }
                break;
            case 1:
                if(isNewPassword == true){
                    Log.e("ConfirmOTP", "setNumberPin: fale: "+isNewPassword);
                    newNumberPin1.setText(""+passwordApp.charAt(0));
                    newNumberPin2.setText("");
                    newNumberPin3.setText("");
                    newNumberPin4.setText("");
                    newNumberPin5.setText("");
                    newNumberPin6.setText("");
                }else {
                    Log.e("ConfirmOTP", "setNumberPin: true: "+isNewPassword);
                    numberPin1.setText("" + passwordApp.charAt(0));
                    numberPin2.setText("__");
                    numberPin3.setText("__");
                    numberPin4.setText("__");
                    numberPin5.setText("__");
                    numberPin6.setText("__");
                }
                break;
            case 2:
                if(isNewPassword== true){
                    newNumberPin1.setText(""+passwordApp.charAt(0));
                    newNumberPin2.setText(""+passwordApp.charAt(1));
                    newNumberPin3.setText("");
                    newNumberPin4.setText("");
                    newNumberPin5.setText("");
                    newNumberPin6.setText("");
                }else {
                    numberPin1.setText(""+passwordApp.charAt(0));
                    numberPin2.setText(""+passwordApp.charAt(1));
                    numberPin3.setText("__");
                    numberPin4.setText("__");
                    numberPin5.setText("__");
                    numberPin6.setText("__");
                }

                break;
            case 3:
                if(isNewPassword== true){
                    Log.e("ConfirmOTP", "setNumberPin: ");
                    newNumberPin1.setText(""+passwordApp.charAt(0));
                    newNumberPin2.setText(""+passwordApp.charAt(1));
                    newNumberPin3.setText(""+passwordApp.charAt(2));
                    newNumberPin4.setText("");
                    newNumberPin5.setText("");
                    newNumberPin6.setText("");
                }else {
                    numberPin1.setText(""+passwordApp.charAt(0));
                    numberPin2.setText(""+passwordApp.charAt(1));
                    numberPin3.setText(""+passwordApp.charAt(2));
                    numberPin4.setText("__");
                    numberPin5.setText("__");
                    numberPin6.setText("__");
                }

                break;
            case 4:
                if(isNewPassword== true){
                    Log.e("ConfirmOTP", "setNumberPin: ");
                    newNumberPin1.setText(""+passwordApp.charAt(0));
                    newNumberPin2.setText(""+passwordApp.charAt(1));
                    newNumberPin3.setText(""+passwordApp.charAt(2));
                    newNumberPin4.setText(""+passwordApp.charAt(3));
                    newNumberPin5.setText("");
                    newNumberPin6.setText("");
                }else {
                    numberPin1.setText(""+passwordApp.charAt(0));
                    numberPin2.setText(""+passwordApp.charAt(1));
                    numberPin3.setText(""+passwordApp.charAt(2));
                    numberPin4.setText(""+passwordApp.charAt(3));
                    numberPin5.setText("__");
                    numberPin6.setText("__");
                }
                break;
            case 5:
                if(isNewPassword== true){
                    Log.e("ConfirmOTP", "setNumberPin: ");
                    newNumberPin1.setText(""+passwordApp.charAt(0));
                    newNumberPin2.setText(""+passwordApp.charAt(1));
                    newNumberPin3.setText(""+passwordApp.charAt(2));
                    newNumberPin4.setText(""+passwordApp.charAt(3));
                    newNumberPin5.setText(""+passwordApp.charAt(4));
                    newNumberPin6.setText("");
                }else {
                    numberPin1.setText(""+passwordApp.charAt(0));
                    numberPin2.setText(""+passwordApp.charAt(1));
                    numberPin3.setText(""+passwordApp.charAt(2));
                    numberPin4.setText(""+passwordApp.charAt(3));
                    numberPin5.setText(""+passwordApp.charAt(4));
                    numberPin6.setText("__");
                }
                break;
            case 6:
                Log.e("ConfirmOTP", "setNumberPin: ");
                if(isNewPassword== true){
                    newNumberPin1.setText(""+passwordApp.charAt(0));
                    newNumberPin2.setText(""+passwordApp.charAt(1));
                    newNumberPin3.setText(""+passwordApp.charAt(2));
                    newNumberPin4.setText(""+passwordApp.charAt(3));
                    newNumberPin5.setText(""+passwordApp.charAt(4));
                    newNumberPin6.setText(""+passwordApp.charAt(5));
                }else {
                    numberPin1.setText(""+passwordApp.charAt(0));
                    numberPin2.setText(""+passwordApp.charAt(1));
                    numberPin3.setText(""+passwordApp.charAt(2));
                    numberPin4.setText(""+passwordApp.charAt(3));
                    numberPin5.setText(""+passwordApp.charAt(4));
                    numberPin6.setText(""+passwordApp.charAt(5));
                }

                break;
        }
    }

    /**
     * Handles the resend reply. It dismisses the dialog first, so every branch runs with the
     * dialog closed.
     */
    private class ResendCodeHandlerMessage extends Handler {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            try {
                switch (msg.what) {
                    case HttpsConnection.CONNECTION_TIMEOUT:
                        errorPassword.setText(ApplicationService.languageManager.getValue("account_warning_timeout_connect"));
                        break;

                    // When too many requests are reported, it asks again with the non-FIREBASE
                    // type constant. This retry shows no dialog and also increments
                    // countRequestMessage.
                    case Authentication.TOO_MANY_REQUEST:
                        requestOTP(AuthenticationFactory.BKAV, phoneNumber);
                        break;

                    case HttpsConnection.NO_INTER_NET:
                        errorPassword.setText(ApplicationService.languageManager.getValue("account_warning_no_internet"));
                        break;

                    // A successful send is the only result that restarts the countdown and
                    // disables resending until it ends.
                    case Authentication.SUCCESS:
                        progressDialog.dismiss();
                        errorPassword.setText("");
                        resetTimer();
                        break;

                    default:
                        errorPassword.setText(ApplicationService.languageManager.getValue("account_warning_unknown_connect"));
                        break;
                }
            } catch (Exception ex) {
                Log.e(ConfirmOTP.class.getSimpleName(), ex.getMessage());
            }

        }
    }
}
