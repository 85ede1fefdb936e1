/*
 * Collects a phone number on a custom digit keypad, prefixes the dial code of the country picked
 * in a spinner, and asks an authentication backend to send a one-time code to it. The typed digits
 * live in passwordApp and count, are mirrored into ApplicationService.editTextPhone on each digit
 * press, and are shown in an EditText that ignores touches. requestCodePhoneNumber checks and
 * builds the number, then requestOTP picks FIREBASE or BKAV from the parity of a static counter
 * and sends the request. Results arrive on HandlerMessage, which either shows an error, retries
 * with BKAV, or opens ConfirmOTP and closes this screen when that returns RESULT_OK. A second
 * handler, published through ApplicationService.oTPHandler, closes the rule dialog.
 */
package com.braverex.otp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.authentication.Authentication;
import com.braverex.authentication.AuthenticationFactory;
import com.braverex.authentication.HttpsConnection;
import com.braverex.command.util.Utils;
import com.braverex.country.CountryArrayAdapter;
import com.braverex.country.CountryItem;
import com.braverex.country.CountryManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.List;
import java.util.Locale;

public class OTPActivity extends AppCompatActivity {

    /**
     * Starts dimmed at 0.3 alpha and becomes fully opaque at six or more digits, but the click
     * listener stays active, so short input is rejected by checkEmpty rather than by the button.
     */
    private ImageView loginButton;
    private EditText phoneNumberEditText;
    private TextView errorTextView;
    private TextView noteTextView;
    private TextView countryCode;
    private AppCompatSpinner countrySpinner;
    private AuthenticationFactory authenticationFactory;
    private String usernameLogin;
    /**
     * True between onResume and onStop; HandlerMessage defers or drops results while it is false,
     * and a code-sent result clears it before launching ConfirmOTP.
     */
    private boolean inScreen;
    private ProgressDialog progressDialog;
    private ImageView explainTextView;
    /**
     * Provider of the most recent request, including a BKAV retry, forwarded to ConfirmOTP so the
     * code is checked against the same backend.
     */
    private int authenticationType;

    private CardView cardView;
    private ImageView background;


    public static final int REQUEST_CODE_REGISTER = 1995;
    public static final int REQUEST_CODE_WITHOUT_LOGIN = 81462;
    public static final int RESULT_CODE_SUCCESS = 1;
    public static final String ACCOUNT_DATA = "account";
    /**
     * Receives every OTP request result; created in initView and passed to each requestOTP call.
     */
    private Handler handlerRequestOTP;

    public static final int REQUEST_CODE_VALIDATE_CODE = 8756;
    private List<CountryItem> countryItems;
    private CountryArrayAdapter countryArrayAdapter;
    private String phoneNumber;

    /**
     * Static, so it is shared by all instances and survives recreation of the activity; requestOTP
     * increments it on every call, retries included, and its parity chooses the provider of the
     * next user request.
     */
    public static int countRequestMessage = 0;
    /**
     * Copy of a result that arrived while off screen with the progress dialog open, replayed once
     * in onResume.
     */
    private Message pendingResult;

    private LinearLayout keyBoar;
    private RelativeLayout cancelButton;
    /**
     * Number of digits in passwordApp; processClick and the cancel button keep the two in step,
     * and six is the threshold for a usable number.
     */
    private int count;
    /**
     * Digits typed on the keypad, later read back from the EditText by requestCodePhoneNumber.
     */
    private String passwordApp;
    private String passwordAppnew;
    private boolean isNewPassword;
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
    private RelativeLayout OTPActivityLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Immersive sticky mode hides the status and navigation bars; a swipe shows them only
        // briefly.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        setContentView(R.layout.activity_otp);
        authenticationFactory = AuthenticationFactory.getInstance();
        // initView must run first: it creates both handlers and finds every view that setAction
        // attaches listeners to.
        initView();
        setAction();
        Log.e("onCreate" , "onCreate: " );
        Log.e("onCreate" , "onCreate: " + passwordApp);
        Log.e("onCreate" , "onCreate: " + count);
        Log.e("onCreate" , "onCreate: " + phoneNumberEditText.getText());
        // Restores the number kept in ApplicationService.editTextPhone and resynchronises
        // passwordApp and count to it, overriding the empty state initView set.
        phoneNumberEditText.setText(ApplicationService.editTextPhone);
        passwordApp = ApplicationService.editTextPhone;
        count = passwordApp.length();
        // Same six-digit threshold as processClick: for example five restored digits leave the
        // button at 0.3 alpha, six make it opaque.
        if (count > 5) {
            loginButton.setAlpha(1);
        }
        if (count < 6) {
            loginButton.setAlpha((float) 0.3);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_REGISTER) {
            if (resultCode == RESULT_CODE_SUCCESS) {
                // Only the EditText receives the returned account; passwordApp and count are left
                // as they were.
                usernameLogin = data.getStringExtra(ACCOUNT_DATA);
                phoneNumberEditText.setText(usernameLogin);
                Log.e("onActivityResult" , "onActivityResult: " );
            }
        } else if (requestCode == REQUEST_CODE_VALIDATE_CODE) {
            // ConfirmOTP accepted the code, so this screen is not needed any more.
            if (resultCode == RESULT_OK){
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume" , "onResume: " );
        inScreen = true;
        if (pendingResult != null) {
            Message m = pendingResult;
            // Cleared before sending so the message is replayed only once; inScreen is already
            // true, so the handler processes it now instead of deferring it again.
            pendingResult = null;
            handlerRequestOTP.sendMessage(m);
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        Log.e("onStop" , "onStop: " );
        // Hides the keyboard, and clearing inScreen makes HandlerMessage hold back results until
        // the screen resumes.
        Utils.hideSoftKeyboard(this);
        inScreen = false;
    }

    @Override
    protected void onDestroy() {
        // Drops the static reference so nothing reaches this activity's OTPHandler after it is
        // destroyed.
        ApplicationService.oTPHandler = null;
        super.onDestroy();
    }

    private void initView() {

        // Published in a static field so other components can post what == 1 to close the rule
        // dialog.
        ApplicationService.oTPHandler = new OTPHandler();
        handlerRequestOTP = new HandlerMessage();

        zeroButton = findViewById(R.id.zeroButton);
        oneButton = findViewById(R.id.oneButton);
        twoButton = findViewById(R.id.twoButton);
        threeButton = findViewById(R.id.threeButton);
        fourButton = findViewById(R.id.fourButton);
        fiveButton = findViewById(R.id.fiveButton);
        sixButton = findViewById(R.id.sixButton);
        sevenButton = findViewById(R.id.sevenButton);
        eightButton = findViewById(R.id.eightButton);
        nineButton = findViewById(R.id.nineButton);
        cancelButton = findViewById(R.id.cancelButton);
        keyBoar = findViewById(R.id.keyBoar);
        // Typed state starts empty here; onCreate then replaces it with the saved number.
        count = 0;
        passwordApp = "";
        isNewPassword = false;
        OTPActivityLayout = findViewById(R.id.OTPActivityLayout);
        cardView = findViewById(R.id.card_view);
        background = findViewById(R.id.background_rule);

        countrySpinner = findViewById(R.id.country_spinner);
        countryCode = findViewById(R.id.country_code);
        phoneNumberEditText = findViewById(R.id.phone_number_edit_text);
        loginButton = findViewById(R.id.confirm_button);
        loginButton.setAlpha((float) 0.3);
        errorTextView = findViewById(R.id.describe_text_view);
        noteTextView = findViewById(R.id.note_text_view);
        explainTextView = findViewById(R.id.explain_button);
        Log.e("initView" , "initView: " );

        phoneNumberEditText.setHint(ApplicationService.languageManager.getValue("phone_number"));
        errorTextView.setHint(ApplicationService.languageManager.getValue("describe_enter_phone_number"));
        noteTextView.setText(ApplicationService.languageManager.getValue("another_data"));

        // khởi tạo spinner chọn quốc gia
        countryItems = CountryManager.getInstance().getCountryItems();
        // The adapter and the item listener share the same countryItems list, so a spinner
        // position indexes both the same way.
        countryArrayAdapter = new CountryArrayAdapter(getApplicationContext(), R.layout.layout_item_country_spinner, countryItems);
        countrySpinner.setAdapter(countryArrayAdapter);
        // Defaults to "VN" when CountryManager finds it; -1 means not found and the spinner keeps
        // its initial selection.
        int i = CountryManager.getInstance().getIndexCountry("VN");
        if (i != -1) {
            countrySpinner.setSelection(i);
        }
    }

    /**
     * Returns true, meaning stop, when the text has fewer than six characters, and shows the red
     * prompt; for example "12345" is rejected while "123456" passes.
     */
    private boolean checkEmpty(String content, EditText editText) {
        if (content.length() > 5) {
            return false;
        } else {
            errorTextView.setTextColor(ContextCompat.getColor(this, R.color.red));
            errorTextView.setText(ApplicationService.languageManager.getValue("describe_enter_phone_number"));
            return true;
        }
    }

    /**
     * Removes every leading zero recursively, one per call: "0090" becomes "90" and "000" becomes
     * the empty string.
     */
    private String checkStartZero(String content) {
        if (content.startsWith("0")) {
            return checkStartZero(content.substring(1));
        } else {
            return content;
        }
    }

    /**
     * Returns the number unchanged.
     */
    private String checkNumberPhone(String content, EditText editText) {
        return content;
    }

    private void showProgressDialog() {
        progressDialog = Utils.showProgressDialog(this,
                ApplicationService.languageManager.getValue("account_wait_take_code"));
        progressDialog.show();
    }

    /**
     * Builds the full number from the dial code and the typed digits; with "+84" and "0912345678"
     * the leading zero is dropped, giving "+84912345678", while for other codes the digits are
     * kept as typed.
     */
    private void requestCodePhoneNumber() {
        String e = phoneNumberEditText.getText().toString();
        String c = countryCode.getText().toString();
        if (checkEmpty(e, phoneNumberEditText)) {
            return;
        } else {
            if (c.equals("+84")) {
                e = checkStartZero(e);
            }
            phoneNumber = c + e;
            phoneNumber = checkNumberPhone(phoneNumber, phoneNumberEditText);
            if (phoneNumber == null) {
                return;
            }
        }
        // hiện progress loading rồi gửi yêu cầu mã OTP, luân phiên giữa hai kiểu xác thực
        showProgressDialog();
        // Even counter values use FIREBASE and odd ones BKAV; because requestOTP increments first,
        // a first request goes to FIREBASE and the next user request to BKAV.
        if (countRequestMessage % 2 == 0) {
            requestOTP(AuthenticationFactory.FIREBASE, phoneNumber);
            Log.e("FIREBASE" , "FIREBASE" );
        } else {
            requestOTP(AuthenticationFactory.BKAV, phoneNumber);
            Log.e("FIREBASE" , "BKAV" );
        }

    }

    private void setAction() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCodePhoneNumber();
            }
        });

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Shows the chosen country's code with a plus sign, e.g. a phone code of 84 is
                // displayed as "+84", which requestCodePhoneNumber later reads back as the prefix.
                CountryItem icon = countryItems.get(position);
                countryCode.setText(String.format("+%s", icon.getPhoneCode()));
                keyBoar.setVisibility(View.VISIBLE);
                TextView contentCountry = view.findViewById(R.id.contentCountryTextView);
                // Hides the country-name text inside the selected view, so the closed spinner
                // shows no name.
                contentCountry.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // ko cho nhấn vào khu vực nhập số điên thoại
        phoneNumberEditText.setOnTouchListener(new View.OnTouchListener() {
            // Returning true consumes every touch, so the field never gets a cursor or the soft
            // keyboard; digits come only from the keypad buttons.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        explainTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the overlay views and puts DialogOTP in the rule container under the tag
                // "rule", which OTPHandler looks up to remove it.
                background.setVisibility(View.VISIBLE);
                cardView.setVisibility(View.VISIBLE);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
                transaction.replace(R.id.rule_dialog_layout, DialogOTP.newInstance(), "rule");
                transaction.commit();

            }
        });


        // Each keypad button passes its own digit to processClick.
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
            public void onClick(View v) {
                Log.e("cancelButton" , "onClick: " );
                // Backspace for the keypad: nothing happens at zero digits, otherwise the last
                // character is removed from both passwordApp and the EditText.
                if (count == 0) {
                    return;
                } else {
                    count = count - 1;
                    // For example "123456" becomes "12345" with count 5, and the check below dims
                    // the button again.
                    passwordApp = passwordApp.substring(0, count);
                    Log.e("length" , "onClick: " + passwordApp);
                    int length = phoneNumberEditText.getText().length();
                    Log.e("length" , "onClick: " + String.valueOf(phoneNumberEditText));
                    // Guard for an EditText that is already empty even though count is above zero.
                    if (length > 0) {
                        Log.e("length" , "onClick: " + length);
                        phoneNumberEditText.getText().delete(length - 1, length);
                    }
                    if (count < 6) {
                        loginButton.setAlpha((float) 0.3);
                    }

                }
            }
        });
    }

    /**
     * Appends one digit and redraws the field; there is no upper limit on the length. For example
     * "09" plus a press of 1 gives "091" with count 3.
     */
    private void processClick(int number) {
        count++;
        // Locale.US keeps the appended digit in ASCII whatever the device locale.
        passwordApp = String.format(Locale.US, "%s%d", passwordApp, number);
        Log.e("processClick" , "onClick: " + passwordApp);
        setNumberPin();
        // Keeps the cursor at the end of the text after setText replaces it.
        phoneNumberEditText.setSelection(passwordApp.length());
        // Saved statically so onCreate can restore the number when the activity is created again.
        ApplicationService.editTextPhone = passwordApp;
        if (count > 5) {
            loginButton.setAlpha(1);
        }
    }

    private void requestOTP(int type, String phoneNumber) {
        // Incremented before sending, so the parity check in requestCodePhoneNumber alternates
        // across user requests and retries alike.
        countRequestMessage++;
        authenticationType = type;
        // The backend action reports its result asynchronously to handlerRequestOTP as a Message
        // whose what field is the result code.
        authenticationFactory.getAuthenticationAction(type, this).requestOTP(phoneNumber, handlerRequestOTP);
    }

    /**
     * Count 0 clears the field; every other count, including the default branch, shows passwordApp
     * as it is. When called from processClick, count is already at least one.
     */
    private void setNumberPin() {
        Log.e("setNumberPin" , "setNumberPin: " + "dfgdf ");
        switch (count) {
            case 0:
                phoneNumberEditText.setText("");
                Log.e("setNumberPin" , "setNumberPin: "+ "0 ");
                break;
            case 1:
                phoneNumberEditText.setText(passwordApp);
                Log.e("setNumberPin" , "setNumberPin: "+ "1 ");
                break;
            case 2:
                phoneNumberEditText.setText("" + passwordApp);
                Log.e("setNumberPin" , "setNumberPin: "+ "2 ");
                break;
            case 3:
                phoneNumberEditText.setText("" + passwordApp);
                Log.e("setNumberPin" , "setNumberPin: "+ "3 ");
                break;
            case 4:
                phoneNumberEditText.setText(passwordApp);
                Log.e("setNumberPin" , "setNumberPin: "+ "4 ");
                break;
            case 5:
                phoneNumberEditText.setText(passwordApp);
                Log.e("setNumberPin" , "setNumberPin: "+ "5 ");
                break;
            case 6:
                phoneNumberEditText.setText(passwordApp);
                Log.e("setNumberPin" , "setNumberPin: "+ "6 ");
                break;
            case 7:
                phoneNumberEditText.setText(passwordApp);
                Log.e("setNumberPin" , "setNumberPin: "+ "7 ");
                break;
            case 8:
                phoneNumberEditText.setText(passwordApp);
                break;
            case 9:
                phoneNumberEditText.setText(passwordApp);
                break;
            case 10:
                phoneNumberEditText.setText(passwordApp);
                break;
            case 11:
                phoneNumberEditText.setText(passwordApp);
                break;
            default:
                phoneNumberEditText.setText(passwordApp);
                break;
        }
    }

    /**
     * Built in initView with no explicit looper, so it runs on the main thread and may touch
     * views.
     */
    private class HandlerMessage extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // A result that arrives after onStop while the progress dialog is open is kept and
            // handled on resume; other results after onStop, or after a code-sent result, are
            // dropped.
            if (!inScreen) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    // Message.obtain copies the message because the original is recycled once
                    // handleMessage returns.
                    pendingResult = Message.obtain(msg);
                }
                return;
            }
            int result = msg.what;
            Log.e("NNA" , result +" xx ");
            // Any exception, for example a dialog that was never shown, is logged and the result
            // is discarded.
            try {
                switch (result) {
                    // connection timeout
                    case HttpsConnection.CONNECTION_TIMEOUT:
                        progressDialog.dismiss();

                        errorTextView.setTextColor(getResources().getColor(R.color.red));
                        errorTextView.setText(ApplicationService.languageManager.getValue("account_warning_timeout_connect"));
                        break;
                    // code sent, go to confirmation screen
                    case Authentication.SUCCESS:
                        Log.e("NNA" , "login success");
                        progressDialog.dismiss();
                        // Blocks further results until onResume, so a late duplicate cannot open
                        // ConfirmOTP twice.
                        inScreen = false;
                        // ConfirmOTP receives the full number and the provider, and its result
                        // comes back to onActivityResult under REQUEST_CODE_VALIDATE_CODE.
                        Intent intent = new Intent(getApplicationContext(), ConfirmOTP.class);
                        intent.putExtra("phone_number", phoneNumber);
                        intent.putExtra("authentication_type", authenticationType);
                        startActivityForResult(intent, REQUEST_CODE_VALIDATE_CODE);
                        break;
                    case Authentication.UNKNOWN:
                        progressDialog.dismiss();
                        errorTextView.setTextColor(getResources().getColor(R.color.red));
                        errorTextView.setText(ApplicationService.languageManager.getValue("account_error_server_forget_password"));
                        break;
                    // retry with the other authentication type
                    case Authentication.TOO_MANY_REQUEST:
                    case Authentication.CHANGE_AUTHENTICATION:
                        requestOTP(AuthenticationFactory.BKAV, phoneNumber);
                        break;

                    case Authentication.INVALID:
                        progressDialog.dismiss();
                        errorTextView.setTextColor(getResources().getColor(R.color.red));
                        errorTextView.setText(ApplicationService.languageManager.getValue("account_invalid"));
                        break;

                    // no network
                    case HttpsConnection.NO_INTER_NET:
                        progressDialog.dismiss();
                        errorTextView.setTextColor(getResources().getColor(R.color.red));
                        errorTextView.setText(ApplicationService.languageManager.getValue("account_warning_no_internet"));
                        break;
                    default:
                        progressDialog.dismiss();
                        errorTextView.setTextColor(getResources().getColor(R.color.red));
                        errorTextView.setText(ApplicationService.languageManager.getValue("account_warning"));
                }
            } catch (Exception ex) {
                Log.e(OTPActivity.class.getSimpleName(), ex.getMessage());
            }

        }
    }

    /**
     * Reacts only to what == 1 by removing the "rule" fragment if it is attached and hiding the
     * overlay views; other message codes are ignored.
     */
    protected class OTPHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int id = msg.what;
            if (id == 1) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("rule");
                if (fragment != null) {
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fadein, R.anim.fadeout).remove(fragment).commit();
                }
                background.setVisibility(View.GONE);
                cardView.setVisibility(View.GONE);
            }
        }
    }


}
