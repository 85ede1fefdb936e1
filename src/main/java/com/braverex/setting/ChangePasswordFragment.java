/*
 * Runs a four-digit passcode change screen in three phases: check the old passcode, enter a new
 * one, then confirm it. Each keypad press goes through processClick, which appends to passwordApp
 * and count, and setNumberPin mirrors count as asterisks in whichever row isNewPassword selects.
 * The old-passcode check is passed to ApplicationService.homeService, and the public changeNewPass
 * and errorPassword methods move the screen on or reset it based on that outcome. After
 * confirmation, both passcodes go to homeService.changePassword. backFragment closes the screen,
 * and two Volley methods build HTTP GET variants of the check and change steps from the server IP
 * and port.
 */
package com.braverex.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.PasswordService;
import com.smarthome.main.R;

import java.util.List;
import java.util.Locale;

public class ChangePasswordFragment extends Fragment {
    private TextView titlePass;
    private TextView cancelPass;
    private TextView errorPassword;
    private TextView errorNewPassword;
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
    private ImageView numberPin1;
    private ImageView numberPin2;
    private ImageView numberPin3;
    private ImageView numberPin4;
    private ImageView newNumberPin1;
    private ImageView newNumberPin2;
    private ImageView newNumberPin3;
    private ImageView newNumberPin4;
    /**
     * Number of digits in the current entry, from 0 to 4; each digit adds one character, so it
     * always equals passwordApp.length().
     */
    private int count;
    /**
     * Digits typed in the current phase; cleared to "" whenever an entry is accepted into a new
     * phase or rejected.
     */
    private String passwordApp;
    /**
     * Saved from the fourth digit of the first phase; compared with the new passcode to reject
     * reuse and sent along with it when the change is made.
     */
    private String oldPassword;
    private String newPassword;
    /**
     * Phase flags: both false means the old-passcode phase; isNewPassword set means entry goes
     * into the newPassLayout row; isConfirmPassword set means the new passcode is re-entered in
     * the changePassLayout row.
     */
    private boolean isNewPassword;
    private boolean isConfirmPassword;
    /**
     * Loaded once in init and reused for every slide, in both directions between the two layouts.
     */
    private Animation enterRight,exitLeft;


    /**
     * Placeholders are host, port and then passcodes; they are filled with Locale.US so the %d
     * port is formatted with ASCII digits.
     */
    private final String URL_CHANGE_PASSCODE = "http://%s:%d/changepassword?oldPassword=%s&newPassword=%s";
    private final String URL_CHECK_PASSCODE = "http://%s:%d/checkpassword?oldPassword=%s";

    public ChangePasswordFragment() {
        // Required empty public constructor
    }

    /**
     * Attaches an empty argument bundle; this class reads nothing from it.
     */
    public static ChangePasswordFragment newInstance() {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater
                .inflate(R.layout.change_password_layout, container, false);
        Log.e("onClick", "onClick: in class : ChangePasswordFragment" );
        // Sets the shared PasswordService.phan_biet value to 2 each time the view is created,
        // before any keypad input can arrive.
        PasswordService.phan_biet = 2;
        // init must run before setAction, because setAction attaches listeners to the views that
        // init looks up.
        init(view);
        setAction();
        return view;
    }

    /**
     * In the confirm phase, sends 303 and closes the screen. Otherwise, sends 302, clears the
     * entry, switches to the new-passcode phase and slides newPassLayout in. After the old
     * passcode is submitted, count stays at 4 and processClick ignores digits, so this reset is
     * what lets the keypad accept input again.
     */
    public void changeNewPass() {
        if (isConfirmPassword) {
            ApplicationService.appHandler.sendEmptyMessage(303);
            backFragment();
        } else {
            ApplicationService.appHandler.sendEmptyMessage(302);
            count = 0;
            passwordApp = "";
            isNewPassword = true;
            errorNewPassword.setText(ApplicationService.languageManager.getValue("enter_your_new_passcode"));
            errorNewPassword.setTextColor(getResources().getColor(R.color.black));
            changePassLayout.startAnimation(exitLeft);
            changePassLayout.setVisibility(View.GONE);
            newPassLayout.startAnimation(enterRight);
            newPassLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In the confirm phase, only message 302 is sent and the entry state is left as it is. In the
     * old-passcode phase, count returns to 0 so the keypad accepts digits again, the four slots
     * are blanked and a red error is shown.
     */
    public void errorPassword() {
        if (isConfirmPassword) {
            ApplicationService.appHandler.sendEmptyMessage(302);
        } else {
            ApplicationService.appHandler.sendEmptyMessage(302);
            count = 0;
            passwordApp = "";
            numberPin1.setImageResource(R.drawable.passcode_line);
            numberPin2.setImageResource(R.drawable.passcode_line);
            numberPin3.setImageResource(R.drawable.passcode_line);
            numberPin4.setImageResource(R.drawable.passcode_line);
            errorPassword.setText(ApplicationService.languageManager.getValue("error_password"));
            errorPassword.setTextColor(getResources().getColor(R.color.red));
            errorPassword.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Binds the views, loads animations and fonts, puts the state into the old-passcode phase and
     * sets localized texts through languageManager.
     */
    private void init(View view) {
        titlePass = view.findViewById(R.id.titlePass);
        cancelPass = view.findViewById(R.id.cancelPass);
        errorPassword = view.findViewById(R.id.errorPassword);
        errorNewPassword = view.findViewById(R.id.errorNewPassword);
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
        changePassLayout = view.findViewById(R.id.changePassLayout);
        newPassLayout = view.findViewById(R.id.newPassLayout);
        numberPin1 = view.findViewById(R.id.numberPin1);
        numberPin2 = view.findViewById(R.id.numberPin2);
        numberPin3 = view.findViewById(R.id.numberPin3);
        numberPin4 = view.findViewById(R.id.numberPin4);
        newNumberPin1 = view.findViewById(R.id.newNumberPin1);
        newNumberPin2 = view.findViewById(R.id.newNumberPin2);
        newNumberPin3 = view.findViewById(R.id.newNumberPin3);
        newNumberPin4 = view.findViewById(R.id.newNumberPin4);

        enterRight = AnimationUtils.loadAnimation(getContext(),R.anim.enter_from_right);
        exitLeft = AnimationUtils.loadAnimation(getContext(),R.anim.exit_to_left);

        titlePass.setTypeface(FontManager.textMediumFont);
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
        cancelPass.setTypeface(FontManager.textRegularFont);

        // Starts the strings empty rather than null, so the "%s%d" append in processClick builds
        // "1" and not "null1" for the first digit.
        passwordApp = "";
        oldPassword = "";
        newPassword = "";

        isNewPassword = false;
        isConfirmPassword = false;

        count = 0;
        titlePass.setText(ApplicationService.languageManager.getValue("enter_passcode"));
        cancelPass.setText(ApplicationService.languageManager.getValue("cancel"));

        // The prompt starts black; error paths turn it red, and processClick turns it black again
        // on the next accepted digit.
        errorPassword.setText(ApplicationService.languageManager.getValue("enter_your_passcode"));
        errorPassword.setTextColor(getResources().getColor(R.color.black));
    }

    private void setAction() {
        cancelPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backFragment();
            }
        });

        // Each digit button passes its own value to processClick; the ten listeners differ only in
        // that number.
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
        // Acts as backspace for the current entry in any phase.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the press on an empty entry, so count never goes negative and substring
                // never gets a negative end index.
                if (count == 0) return;
                count--;
                // Drops the last digit. Because length equals count, "123" with count 3 becomes
                // count 2 and "12".
                passwordApp = passwordApp.substring(0, count);
                // Redraws the visible row to match the reduced count.
                setNumberPin();
            }
        });
    }

    /**
     * Adds one digit to the current entry and, on the fourth digit, takes the action for the
     * current phase.
     */
    private void processClick(int num) {
        // Once four digits are held, further presses are ignored until count is reset, for example
        // while the old passcode is being checked or after a matching confirmation.
        if (count >= 4) return;
        // Each accepted digit restores the neutral black prompt, replacing any red error from the
        // previous attempt; the wording depends on whether this is the confirm phase.
        if (!isConfirmPassword) {
            errorPassword.setText(ApplicationService.languageManager.getValue("enter_your_passcode"));
            errorPassword.setTextColor(getResources().getColor(R.color.black));
        } else {
            errorPassword.setText(ApplicationService.languageManager.getValue("verify_passcode"));
            errorPassword.setTextColor(getResources().getColor(R.color.black));
        }
        count++;
        // Appends the digit as text; for example, "12" with num 7 becomes "127".
        passwordApp = String.format(Locale.US, "%s%d", passwordApp, num);

        setNumberPin();
        
        // The fourth digit completes an entry; the branches below handle the old, new and confirm
        // phases in that order.
        if (count == 4) {
            //old password
            if (!isNewPassword && !isConfirmPassword) {
                // count is left at 4 so the keypad stays locked while checkPassword runs.
                oldPassword = passwordApp;
                checkPassword(oldPassword);

                //new password
            } else if (!isConfirmPassword) {
                // The new entry is stored and the input cleared at once, so the next digits start
                // fresh whether this passcode is rejected or accepted.
                newPassword = passwordApp;
                count = 0;
                passwordApp = "";
                // Reuse is rejected: with old "1234" and new "1234", the new row is blanked and a
                // red error shown, and the screen stays in the new-passcode phase.
                if (newPassword.equals(oldPassword)) {
                    errorNewPassword.setText(ApplicationService.languageManager.getValue("error_same_password"));
                    errorNewPassword.setTextColor(getResources().getColor(R.color.red));
                    errorNewPassword.setVisibility(View.VISIBLE);
                    newNumberPin1.setImageResource(R.drawable.passcode_line);
                    newNumberPin2.setImageResource(R.drawable.passcode_line);
                    newNumberPin3.setImageResource(R.drawable.passcode_line);
                    newNumberPin4.setImageResource(R.drawable.passcode_line);
                } else {
                    // Accepted: switches to the confirm phase and slides changePassLayout back in,
                    // reusing its row and the errorPassword label for verification.
                    isNewPassword = false;
                    isConfirmPassword = true;
                    errorPassword.setText(ApplicationService.languageManager.getValue("verify_passcode"));
                    errorPassword.setTextColor(getResources().getColor(R.color.black));
                    newPassLayout.startAnimation(exitLeft);
                    newPassLayout.setVisibility(View.GONE);
                    changePassLayout.startAnimation(enterRight);
                    changePassLayout.setVisibility(View.VISIBLE);

                    // That row still shows four asterisks from the old-passcode phase, so it is
                    // blanked before confirmation starts.
                    numberPin1.setImageResource(R.drawable.passcode_line);
                    numberPin2.setImageResource(R.drawable.passcode_line);
                    numberPin3.setImageResource(R.drawable.passcode_line);
                    numberPin4.setImageResource(R.drawable.passcode_line);
                }

                //verify new password
            } else {
                // On a match, sends 301 and passes both passcodes to homeService.changePassword,
                // leaving count at 4 so further digits are ignored. On a mismatch, the entry is
                // cleared and a red error shown; the screen stays in the confirm phase and
                // newPassword is kept.
                if (passwordApp.equals(newPassword)) {
                    ApplicationService.appHandler.sendEmptyMessage(301);
                    ApplicationService.homeService.changePassword(oldPassword,newPassword);
                } else {
                    count = 0;
                    passwordApp = "";
                    numberPin1.setImageResource(R.drawable.passcode_line);
                    numberPin2.setImageResource(R.drawable.passcode_line);
                    numberPin3.setImageResource(R.drawable.passcode_line);
                    numberPin4.setImageResource(R.drawable.passcode_line);
                    errorPassword.setText(ApplicationService.languageManager.getValue("error_confirm_passcode"));
                    errorPassword.setTextColor(getResources().getColor(R.color.red));
                    errorPassword.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Only delegates to homeService; nothing here moves the screen on. That happens in
     * changeNewPass or errorPassword, or in the listeners of checkHTTPPassword.
     */
    private void checkPassword(String password) {
        ApplicationService.homeService.checkPassword(password);
    }

    /**
     * HTTP variant of the old-passcode check. Any success response gives the same transition as
     * the non-confirm branch of changeNewPass. A 401 gives the same reset as errorPassword, except
     * that the text colour is not set. Other failures change nothing, so count stays at 4.
     */
    private void checkHTTPPassword(String password) {
        String url = String.format(Locale.US, URL_CHECK_PASSCODE,
                ApplicationService.serverIP, ApplicationService.serverHttpPort, password);

        // Builds a new Volley queue from the fragment's context on each call; the listeners run on
        // the main thread and update views directly.
        RequestQueue queue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ApplicationService.appHandler.sendEmptyMessage(302);
                        count = 0;
                        passwordApp = "";
                        isNewPassword = true;
                        errorNewPassword.setText(ApplicationService.languageManager.getValue("enter_your_new_passcode"));
                        errorNewPassword.setTextColor(getResources().getColor(R.color.black));
                        changePassLayout.startAnimation(exitLeft);
                        changePassLayout.setVisibility(View.GONE);
                        newPassLayout.startAnimation(enterRight);
                        newPassLayout.setVisibility(View.VISIBLE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // networkResponse is null when no HTTP response arrived, so it is checked
                        // before its status code is read.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                            ApplicationService.appHandler.sendEmptyMessage(302);
                            count = 0;
                            passwordApp = "";
                            numberPin1.setImageResource(R.drawable.passcode_line);
                            numberPin2.setImageResource(R.drawable.passcode_line);
                            numberPin3.setImageResource(R.drawable.passcode_line);
                            numberPin4.setImageResource(R.drawable.passcode_line);
                            errorPassword.setText(ApplicationService.languageManager.getValue("error_password"));
                            errorPassword.setVisibility(View.VISIBLE);
                        }
                    }
                }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                int statusCode = response.statusCode;
                return super.parseNetworkResponse(response);
            }
        };
        queue.add(stringRequest);
    }

    /**
     * HTTP variant of the final change, sending both passcodes in the query. On success it sends
     * 303 and closes; a 401 only sends 302; other failures are not handled.
     */
    private void changePassword(String oldPassword, String newPassword) {
        String url = String.format(Locale.US, URL_CHANGE_PASSCODE,
                ApplicationService.serverIP, ApplicationService.serverHttpPort,
                oldPassword, newPassword);

        // Uses a separate queue per request, like checkHTTPPassword.
        RequestQueue queue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ApplicationService.appHandler.sendEmptyMessage(303);
                        backFragment();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                            ApplicationService.appHandler.sendEmptyMessage(302);
                        }
                    }
                })

        {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                int statusCode = response.statusCode;
                return super.parseNetworkResponse(response);
            }
        };
        queue.add(stringRequest);
    }

    /**
     * Closes the screen by removing fragments from the hosting activity's manager; getActivity()
     * is dereferenced, so the fragment must be attached when this is called.
     */
    private void backFragment() {
        List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
        FragmentTransaction fragmentTransaction = null;
        fragmentTransaction = getActivity()
                .getSupportFragmentManager()
                .beginTransaction();
        // The animations are set before the removals so they apply to them in this transaction.
        fragmentTransaction
                .setCustomAnimations(R.anim.enter_from_top, R.anim.exit_to_bottom);

        // Removes every ChangePasswordFragment present, not only this instance, so any stacked
        // copies close together in one commit.
        for (Fragment fragment : fragments) {
            if (fragment instanceof ChangePasswordFragment) {
                fragmentTransaction.remove(fragment);
            }
        }
        fragmentTransaction.commit();
    }

    /**
     * Shows count asterisks followed by blank lines in one row: newPassLayout's row when
     * isNewPassword is set, otherwise changePassLayout's row, which also serves the confirm phase.
     * For example, count 2 gives two asterisks and two lines. Values outside 0 to 4 match no case
     * and leave the images as they are.
     */
    private void setNumberPin() {
        switch (count) {
            case 0:
                if (isNewPassword) {
                    newNumberPin1.setImageResource(R.drawable.passcode_line);
                    newNumberPin2.setImageResource(R.drawable.passcode_line);
                    newNumberPin3.setImageResource(R.drawable.passcode_line);
                    newNumberPin4.setImageResource(R.drawable.passcode_line);
                } else {
                    numberPin1.setImageResource(R.drawable.passcode_line);
                    numberPin2.setImageResource(R.drawable.passcode_line);
                    numberPin3.setImageResource(R.drawable.passcode_line);
                    numberPin4.setImageResource(R.drawable.passcode_line);
                }
                break;
            case 1:
                if (isNewPassword) {
                    newNumberPin1.setImageResource(R.drawable.passcode_asterisk);
                    newNumberPin2.setImageResource(R.drawable.passcode_line);
                    newNumberPin3.setImageResource(R.drawable.passcode_line);
                    newNumberPin4.setImageResource(R.drawable.passcode_line);
                } else {
                    numberPin1.setImageResource(R.drawable.passcode_asterisk);
                    numberPin2.setImageResource(R.drawable.passcode_line);
                    numberPin3.setImageResource(R.drawable.passcode_line);
                    numberPin4.setImageResource(R.drawable.passcode_line);
                }
                break;
            case 2:
                if (isNewPassword) {
                    newNumberPin1.setImageResource(R.drawable.passcode_asterisk);
                    newNumberPin2.setImageResource(R.drawable.passcode_asterisk);
                    newNumberPin3.setImageResource(R.drawable.passcode_line);
                    newNumberPin4.setImageResource(R.drawable.passcode_line);
                } else {
                    numberPin1.setImageResource(R.drawable.passcode_asterisk);
                    numberPin2.setImageResource(R.drawable.passcode_asterisk);
                    numberPin3.setImageResource(R.drawable.passcode_line);
                    numberPin4.setImageResource(R.drawable.passcode_line);
                }
                break;
            case 3:
                if (isNewPassword) {
                    newNumberPin1.setImageResource(R.drawable.passcode_asterisk);
                    newNumberPin2.setImageResource(R.drawable.passcode_asterisk);
                    newNumberPin3.setImageResource(R.drawable.passcode_asterisk);
                    newNumberPin4.setImageResource(R.drawable.passcode_line);
                } else {
                    numberPin1.setImageResource(R.drawable.passcode_asterisk);
                    numberPin2.setImageResource(R.drawable.passcode_asterisk);
                    numberPin3.setImageResource(R.drawable.passcode_asterisk);
                    numberPin4.setImageResource(R.drawable.passcode_line);
                }
                break;
            case 4:
                if (isNewPassword) {
                    newNumberPin1.setImageResource(R.drawable.passcode_asterisk);
                    newNumberPin2.setImageResource(R.drawable.passcode_asterisk);
                    newNumberPin3.setImageResource(R.drawable.passcode_asterisk);
                    newNumberPin4.setImageResource(R.drawable.passcode_asterisk);
                } else {
                    numberPin1.setImageResource(R.drawable.passcode_asterisk);
                    numberPin2.setImageResource(R.drawable.passcode_asterisk);
                    numberPin3.setImageResource(R.drawable.passcode_asterisk);
                    numberPin4.setImageResource(R.drawable.passcode_asterisk);
                }
                break;
        }
    }
}
