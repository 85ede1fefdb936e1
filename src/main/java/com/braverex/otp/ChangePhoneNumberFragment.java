/*
 * Lets the user enter a new phone number on an on-screen digit pad, with a country picker, and
 * asks the server to send an OTP to it. Digit presses build the string in passwordApp, tracked by
 * count, and mirror it into the read-only text field. requestCodePhoneNumber checks the number,
 * adds the country code and calls requestOTP. Replies come back through HandlerMessage, which
 * shows an error or opens ChangeConfirmOTP. A second handler, OTPHandler, is published in the
 * static ApplicationService.oTPHandler so that DialogOTP can finish the host activity.
 */
package com.braverex.otp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

/**
 * Needs an attached activity whenever backFragment runs or OTPHandler gets FISNISH, because both
 * call getActivity() without a null check.
 */
public class ChangePhoneNumberFragment extends Fragment {

    /**
     * Message codes for OTPHandler; FISNISH also serves as the result code that onActivityResult
     * accepts.
     */
    public static final int SHOW_KEYBOAR = 2;
    public static final int FISNISH = 1;

    private View view;
    private RelativeLayout changeNumberLayout;
    private AppCompatSpinner countrySpinner;
    private CountryArrayAdapter countryArrayAdapter;
    private TextView countryCode;
    private EditText phoneNumberEditText;
    private TextView errorTextView;
    private TextView noteTextView;
    private TextView cancel;
    private ImageView explainTextView;
    private Button zeroButton, oneButton, twoButton, threeButton, fourButton, fiveButton, sixButton, sevenButton, eightButton, nineButton;
    private List<CountryItem> countryItems;
    private RelativeLayout cancelButton;
    private LinearLayout keyBoar;
    private CardView cardView;
    private ImageView loginButton, background;
    /**
     * passwordApp holds the digits typed so far, and phoneNumber holds the full number with its
     * country prefix once requestCodePhoneNumber has built it.
     */
    private String usernameLogin, passwordApp, passwordAppnew, phoneNumber;
    private boolean isNewPassword, inScreen;
    private FrameLayout changeNumberFragment;
    private ProgressDialog progressDialog;
    private Handler handlerRequestOTP;
    private OTPHandler otpHandler;

    public static ChangePhoneNumberFragment newInstance() {
        return new ChangePhoneNumberFragment();
    }

    private AuthenticationFactory authenticationFactory;
    private int authenticationType;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.change_phone_number_fragment, container, false);
        authenticationFactory = AuthenticationFactory.getInstance();

        init();
        setAction();
        return view;
    }

    /**
     * Wires every listener, so it must run after init has looked up all the views.
     */
    private void setAction() {
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes countryItems, the same list the adapter was built from, so
                // positions match.
                CountryItem countryItem = countryItems.get(position);
                countryCode.setText(String.format("+%s", countryItem.getPhoneCode()));
                // This view parameter is the selected row passed by the spinner, not the
                // fragment's view field.
                view.findViewById(R.id.contentCountryTextView).setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Returns true for every touch, so the field's own touch handling never runs and text
        // reaches it only through the digit buttons and onActivityResult.
        phoneNumberEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backFragment();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCodePhoneNumber();
            }
        });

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

        // Acts as backspace: it drops the last digit from passwordApp and from the field, and does
        // nothing when count is 0.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (count == 0) {
                    return;
                }
                count--;
                // Cutting to count characters keeps passwordApp's length equal to count, because
                // each digit press adds exactly one character.
                passwordApp = passwordApp.substring(0, count);
                int leng = phoneNumberEditText.getText().length();
                if (leng > 0) {
                    phoneNumberEditText.getText().delete(leng - 1, leng);
                }
                // Dims the confirm button below 6 digits, the same limit that processClick and
                // checkEmpty use.
                if (count < 6) {
                    loginButton.setAlpha((float) 0.3);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Accepts only request 1995 with result FISNISH (1), and fills the field with the
        // "account" extra.
        if (requestCode == 1995 && resultCode == FISNISH) {
            usernameLogin = data.getStringExtra("account");
            // Sets only the field's text, so count and passwordApp stay as they were, and the next
            // digit press rewrites the field from passwordApp.
            phoneNumberEditText.setText(usernameLogin);
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the pending messages so none of them reaches the fragment after its views are
        // gone.
        if (otpHandler != null) {
            otpHandler.removeCallbacksAndMessages(null);
            // Clears the static reference only if it still points at this handler, so a handler
            // registered later by another instance is left in place.
            if (ApplicationService.oTPHandler == otpHandler) {
                ApplicationService.oTPHandler = null;
            }
        }
        super.onDestroyView();
    }

    /**
     * Called from onCreateView on the main thread, so both handlers created here are bound to the
     * main looper and run their callbacks there.
     */
    private void init() {
        otpHandler = new OTPHandler();
        // Publishing the handler here is what lets DialogOTP's accept button reach this fragment.
        ApplicationService.oTPHandler = otpHandler;
        handlerRequestOTP = new HandlerMessage();
        cardView = view.findViewById(R.id.card_view);
        cancel = view.findViewById(R.id.cancel);
        background = view.findViewById(R.id.background_rule);
        changeNumberLayout = view.findViewById(R.id.changeNumberLayout);
        countrySpinner = view.findViewById(R.id.country_spinner);
        countryCode = view.findViewById(R.id.country_code);
        phoneNumberEditText = view.findViewById(R.id.phoneNumberEditText);
        loginButton = view.findViewById(R.id.confirm_button);
        errorTextView = view.findViewById(R.id.describe_text_view);
        noteTextView = view.findViewById(R.id.note_text_view);
        explainTextView = view.findViewById(R.id.explain_button);
        loginButton.setAlpha((float) 0.3);
        zeroButton = view.findViewById(R.id.zeroButton);
        oneButton = view.findViewById(R.id.oneButton);
        twoButton = view.findViewById(R.id.twoButton);
        threeButton = view.findViewById(R.id.threeButton);
        fourButton = view.findViewById(R.id.fourButton);
        fiveButton = view.findViewById(R.id.fiveButton);
        sixButton = view.findViewById(R.id.sixButton);
        sevenButton = view.findViewById(R.id.sevenButton);
        eightButton = view.findViewById(R.id.eightButton);
        nineButton = view.findViewById(R.id.nineButton);
        cancelButton = view.findViewById(R.id.cancelButton);
        keyBoar = view.findViewById(R.id.keyBoar);
        // Resets the pad state so that count and passwordApp start equal, at 0 and "".
        count = 0;
        passwordApp = "";
        isNewPassword = false;

        phoneNumberEditText.requestFocus();
        phoneNumberEditText.setCursorVisible(true);
        phoneNumberEditText.setHint(ApplicationService.languageManager.getValue("new_phone_number"));

        noteTextView.setText(ApplicationService.languageManager.getValue("another_data"));

        countryItems = CountryManager.getInstance().getCountryItems();
        countryArrayAdapter = new CountryArrayAdapter(view.getContext(),
                R.layout.layout_item_country_spinner,
                countryItems);
        countrySpinner.setAdapter(countryArrayAdapter);
        // Picks "VN" when CountryManager finds it, and otherwise keeps the spinner's default.
        // Setting the selection fires onItemSelected, which writes "+" plus the phone code, for
        // example "+84", into countryCode.
        int positionDefault = CountryManager.getInstance().getIndexCountry("VN");
        if (positionDefault != -1) {
            countrySpinner.setSelection(positionDefault);
        }
    }

    /**
     * Removes every ChangePhoneNumberFragment held by the activity's fragment manager in one
     * transaction, with top and bottom animations.
     */
    private void backFragment() {
            List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_top, R.anim.exit_to_bottom);

            for (Fragment fragment : fragments) {
                if (fragment instanceof ChangePhoneNumberFragment) {
                    transaction.remove(fragment);
                }
            }

            transaction.commit();

            Log.e("ChangePhoneNumber", "Exit 2: ");
    }

    /**
     * Shows the error and returns true when the input has 5 or fewer characters, so at least 6 are
     * required. The EditText argument is not read.
     */
    private boolean checkEmpty(String usernameLogin, EditText iPAddress) {

        if (!(usernameLogin.length() > 5)) {

            errorTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            errorTextView.setText(ApplicationService.languageManager.getValue("describe_enter_phone_number"));
            return true;
        }
        return false;
    }

    /**
     * Uses String.equals, so the two values must match exactly, including any country prefix, to
     * count as a duplicate.
     */
    private boolean checkDuplication(String phoneNumber, String currentPhoneNuber) {
        if (phoneNumber.equals(currentPhoneNuber)) {
            errorTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            errorTextView.setText(ApplicationService.languageManager.getValue("duplicate_enter_phone_number"));
            return true;
        }
        return false;
    }

    /**
     * Strips every leading zero by recursion, for example "0912" gives "912" and "000" gives "".
     */
    private String checkStartZero(String phoneNumber) {
        if (phoneNumber.startsWith("0")) {
            return checkStartZero(phoneNumber.substring(1));
        }
        return phoneNumber;
    }

    /**
     * Runs when the confirm button is tapped. It checks length, removes the Vietnamese trunk zero,
     * adds the country code, checks for a duplicate, shows the progress dialog and starts the
     * request.
     */
    private void requestCodePhoneNumber() {
        String phoneNumber = phoneNumberEditText.getText().toString();
        String countryCodeStr = countryCode.getText().toString();

        if (checkEmpty(phoneNumber, phoneNumberEditText)) return;
        // Xử lý đặc biệt cho Việt Nam, nội dung có thể thay đổi phụ thuộc vào quốc gia
        if (countryCodeStr.equals("+84")) {
            // For example, "0912345678" with "+84" becomes "912345678", and then this.phoneNumber
            // becomes "+84912345678".
            phoneNumber = checkStartZero(phoneNumber);
        }
        this.phoneNumber = countryCodeStr + phoneNumber;
        // checkNumberPhone returns its argument unchanged, so this.phoneNumber stays as
        // countryCodeStr + phoneNumber.
        this.phoneNumber = checkNumberPhone(this.phoneNumber, phoneNumberEditText);

        String currentPhoneNumber = ApplicationService.rulesPreferences.getString("OtpPhone", "");
        Log.e("ChangePhoneNumber", "requestCodePhoneNumber: " + currentPhoneNumber);
        Log.e("ChangePhoneNumber", "requestCodePhoneNumber: " + phoneNumber);
        // Compares the local digits after zero stripping, not this.phoneNumber, against the stored
        // "OtpPhone" value, which defaults to "".
        if (checkDuplication(phoneNumber, currentPhoneNumber)) return;
        if (this.phoneNumber == null) {
            return;
        }
        // Must come before requestOTP, because every HandlerMessage branch except the retry one
        // dismisses progressDialog.
        showProgressDialog();
        // Alternate the authentication type on each request
        if (OTPActivity.countRequestMessage % 2 == 0) {
            // requestOTP raises the counter first, so a counter of 0 sends type 2 and leaves 1,
            // and the next tap then sends type 1.
            requestOTP(2, this.phoneNumber);
        } else {
            requestOTP(1, this.phoneNumber);
        }


    }


    private void showProgressDialog() {
        progressDialog = Utils.showProgressDialog(getContext(), ApplicationService.languageManager.getValue("account_wait_take_code"));
        progressDialog.show();
    }


    /**
     * Receives the results of requestOTP, keyed by HttpsConnection and Authentication status codes
     * in msg.what.
     */
    private class HandlerMessage extends Handler {

        @Override
        public void handleMessage(@NonNull Message msg) {
            int message = msg.what;
            // Catches any exception thrown while handling, for example getResources() failing once
            // the fragment is detached, and logs it instead of crashing.
            try {
                switch (message) {
                    case HttpsConnection.NO_INTER_NET:
                        progressDialog.dismiss();
                        errorTextView.setTextColor(getResources().getColor(R.color.red));
                        errorTextView.setText(ApplicationService.languageManager.getValue("account_warning_no_internet"));
                        break;
                    case HttpsConnection.CONNECTION_TIMEOUT:
                        progressDialog.dismiss();
                        errorTextView.setTextColor(getResources().getColor(R.color.red));
                        errorTextView.setText(ApplicationService.languageManager.getValue("account_warning_timeout_connect"));
                        break;
                    case Authentication.SUCCESS:
                        // gui yeu cau thanh cong
                        progressDialog.dismiss();
                        inScreen = false;

                        // phoneNumber here is the outer field holding the full prefixed number.
                        // authenticationType is the type last sent, so the confirm screen knows
                        // which method was used.
                        Intent intent = new Intent(getActivity(), ChangeConfirmOTP.class);
                        intent.putExtra("phone_number", phoneNumber);
                        intent.putExtra("authentication_type", authenticationType);
                        startActivityForResult(intent, 8756);
                        ApplicationService.appHandler.sendEmptyMessage(313);

                        break;
                    case Authentication.INVALID:
                        progressDialog.dismiss();
                        errorTextView.setTextColor(getResources().getColor(R.color.red));
                        errorTextView.setText(ApplicationService.languageManager.getValue("account_invalid"));
                        break;
                    case Authentication.UNKNOWN:
                        progressDialog.dismiss();
                        errorTextView.setTextColor(getResources().getColor(R.color.red));
                        errorTextView.setText(ApplicationService.languageManager.getValue("account_error_server_forget_password"));
                        break;
                    // Resends at once with type 1 and leaves the progress dialog showing. Since
                    // requestOTP raises the shared counter again, this also changes which type the
                    // next tap sends.
                    case Authentication.TOO_MANY_REQUEST:
                    case Authentication.CHANGE_AUTHENTICATION:
                        // Gui lai yeu cau
                        requestOTP(1, phoneNumber);
                        break;
                    default:
                        progressDialog.dismiss();
                        errorTextView.setTextColor(getResources().getColor(R.color.red));
                        errorTextView.setText(ApplicationService.languageManager.getValue("account_warning"));
                        break;
                }
            } catch (Exception e) {
                Log.e(OTPActivity.class.getSimpleName(), e.getMessage());
            }
        }
    }

    /**
     * Records the type in authenticationType so that the SUCCESS branch can pass it on. The
     * factory picks the action by type, and the reply is posted to handlerRequestOTP.
     */
    private void requestOTP(int authenticate, String phoneNumber) {
        // Static and shared with OTPActivity, so taps on either screen affect the alternation.
        OTPActivity.countRequestMessage++;

        authenticationType = authenticate;
        authenticationFactory.getAuthenticationAction(authenticationType, getActivity()).requestOTP(phoneNumber, handlerRequestOTP);
    }

    /**
     * Number of digits entered; init, processClick and the backspace listener keep it equal to
     * passwordApp.length().
     */
    private int count;

    /**
     * Appends one digit, updates the field, moves the cursor to the end and enables the confirm
     * button from the 6th digit on.
     */
    private void processClick(int i) {
        count++;
        // Locale.US keeps %d in ASCII digits whatever the device locale is.
        passwordApp = String.format(Locale.US, "%s%d", passwordApp, i);
        setNumberPin();
        int lengthPassword = passwordApp.length();
        phoneNumberEditText.setSelection(lengthPassword);
        if (count > 5) {
            loginButton.setAlpha((float) 1.0);
        }
    }

    /**
     * Each branch writes passwordApp into the field, and case 0 writes "", which is passwordApp
     * when count is 0. So the field always shows the full digit string.
     */
    private void setNumberPin() {
        switch (count) {
            case 0:
                phoneNumberEditText.setText("");
                break;
            case 1:
                phoneNumberEditText.setText(passwordApp);
                break;
            case 2:
                phoneNumberEditText.setText("" + passwordApp);
                break;
            case 3:
                phoneNumberEditText.setText("" + passwordApp);
                break;
            case 4:
                phoneNumberEditText.setText(passwordApp);
                break;
            case 5:
                phoneNumberEditText.setText(passwordApp);
                break;
            case 6:
                phoneNumberEditText.setText(passwordApp);
                break;
            case 7:
                phoneNumberEditText.setText(passwordApp);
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
        }
    }

    /**
     * Returns the number unchanged, and never returns null.
     */
    private String checkNumberPhone(String phoneNumber, EditText editText) {
        return phoneNumber;
    }

    /**
     * Listens on ApplicationService.oTPHandler. SHOW_KEYBOAR only logs, and FISNISH, sent by
     * DialogOTP's accept button, finishes the host activity.
     */
    private class OTPHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_KEYBOAR:
                    Log.e("ChangePhoneNumber", "Exit fffffff: ");

                    break;
                case FISNISH:
                    getActivity().finish();
                    Log.e("ChangePhoneNumber", "Exit 1: ");

                    break;
            }
        }
    }
}
