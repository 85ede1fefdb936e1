/*
 * Shows an activity that asks for a camera's user name and password, prefilled from the intent
 * extras. The OK button stays dimmed and unclickable until both fields hold text. Text watchers
 * enable it and show each field's clear icon, focus listeners keep only the focused field's clear
 * icon visible, and the clear icons empty a field and dim the button again. On OK, both values are
 * checked against a set of forbidden characters; if they pass and the camera manager's file
 * exists, the credentials are saved for the camera id, the application handler is notified and the
 * activity closes.
 */
package com.braverex.camera;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.Locale;

public class VerifyUserDialog extends FragmentActivity {
    private EditText userNameEdit;
    private EditText passEdit;
    private Button okButton;
    private Button denyButton;
    private ImageView clearUser;
    private ImageView clearPass;
    private TextView title;
    private String cameraName;
    private String userName;
    private String password;
    private int cameraId;
    /**
     * Used by containsAny as a set of single forbidden characters, not as a regular expression;
     * any one of these characters in either field rejects the input.
     */
    private String regex = "/@:\"#%^{}[]\\|<>?";
    /**
     * Readable list of the same characters, starting with a newline, that is inserted into the
     * invalid_content message.
     */
    private String regexValue = "\n / @ : \" # % ^ { ? } [ ] \\ | < >";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.verify_user_layout);
        Bundle extras = getIntent().getExtras();
        cameraName = extras.getString("cameraName");
        userName = extras.getString("cameraUser");
        password = extras.getString("cameraPass");
        // These fields must be set before init, which builds the title and prefills the fields
        // from them.
        cameraId = extras.getInt("cameraId");

        init();
        setAction();
    }

    private void init() {
        title = (TextView) findViewById(R.id.title);
        clearUser = (ImageView) findViewById(R.id.clearUser);
        clearPass = (ImageView) findViewById(R.id.clearPass);
        userNameEdit = (EditText) findViewById(R.id.userNameEdit);
        passEdit = (EditText) findViewById(R.id.passEdit);
        okButton = (Button) findViewById(R.id.okButton);
        denyButton = (Button) findViewById(R.id.denyButton);
        userNameEdit.setHint(ApplicationService.languageManager.getValue("user_name"));
        passEdit.setHint(ApplicationService.languageManager.getValue("pass"));
        okButton.setText(ApplicationService.languageManager.getValue("accept"));
        denyButton.setText(ApplicationService.languageManager.getValue("cancel"));

        title.setTypeface(FontManager.textMediumFont);
        userNameEdit.setTypeface(FontManager.textRegularFont);
        passEdit.setTypeface(FontManager.textRegularFont);
        okButton.setTypeface(FontManager.textSemiboldFont);
        denyButton.setTypeface(FontManager.textRegularFont);

        // Example: a camera named Garage becomes "Garage" with quotes, which then fills the
        // localized camera_verify_title template.
        String cameraTitle = String.format(Locale.US, "\"%s\"", cameraName);
        String titleVerify = String.format(Locale.US, ApplicationService.languageManager
                .getValue("camera_verify_title"), cameraTitle);
        title.setText(titleVerify);

        // With both values present, the fields are filled and OK keeps its default enabled state;
        // the text watchers are only added later in setAction, so these setText calls do not reach
        // them.
        if (userName.isEmpty() || password.isEmpty()) {
            okButton.setAlpha(0.5f);
            okButton.setClickable(false);
        } else {
            userNameEdit.setText(userName);
            passEdit.setText(password);
            userNameEdit.setSelection(userNameEdit.getText().length());
        }

        // Both clear icons start hidden; the focus listeners and text watchers show them later.
        clearUser.setVisibility(View.GONE);
        clearPass.setVisibility(View.GONE);
    }

    private void setAction() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newAddress = userNameEdit.getText().toString();
                String newPass = passEdit.getText().toString();
                // The emptiness check is repeated here because the text watchers only ever enable
                // OK, so emptying a field by typing leaves the button clickable.
                if (!newAddress.isEmpty() && !newPass.isEmpty()) {
                    // Example: the user name admin@home contains '@' from regex, so the title
                    // turns into the red invalid_content message and the dialog stays open.
                    if (containsAny(newAddress, regex) || containsAny(newPass, regex)) {
                        String s = String.format(Locale.US, ApplicationService.languageManager.getValue("invalid_content"), regexValue);
                        title.setText(s);
                        title.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        // If checkFileIsExist returns false, nothing is saved and the activity
                        // stays open with no message.
                        if (ApplicationService.cameraManager.checkFileIsExist()) {
                            ApplicationService.cameraManager.saveData(cameraId, newAddress, newPass);
                            // The handler is notified only after saveData returns, and finish
                            // closes the activity last.
                            ApplicationService.appHandler.sendEmptyMessage(306);
                            finish();
                        }
                    }
                }
            }
        });

        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        clearUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                okButton.setAlpha(0.5f);
                okButton.setClickable(false);
                // Emptying the text also runs the user name watcher, which hides clearUser itself
                // before the explicit hide below.
                userNameEdit.setText("");
                clearUser.setVisibility(View.GONE);
                // Each call sets the whole flag value, so the second call passes both
                // flags together.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
            }
        });
        userNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (userNameEdit.getText().toString().length() > 0) {
                    if (passEdit.getText().toString().length() > 0) {
                        okButton.setAlpha(1);
                        okButton.setClickable(true);
                    }
                    clearUser.setVisibility(View.VISIBLE);
                } else {
                    clearUser.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        userNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // Gaining focus shows this field's clear icon when it has text and hides the
                    // password icon, so at most one clear icon is visible after a focus change;
                    // losing focus changes nothing.
                    if (!userNameEdit.getText().toString().isEmpty() && clearUser.getVisibility() == View.GONE) {
                        clearUser.setVisibility(View.VISIBLE);
                    }
                    if (clearPass.getVisibility() == View.VISIBLE) {
                        clearPass.setVisibility(View.GONE);
                    }
                }
            }
        });

        clearPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                okButton.setAlpha(0.5f);
                okButton.setClickable(false);
                // As with clearUser, the password watcher runs on this setText and hides clearPass
                // too.
                passEdit.setText("");
                clearPass.setVisibility(View.GONE);
                // As with clearUser, both flags remain set after these calls.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
            }
        });

        passEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Mirror of the user name watcher: OK is enabled only once both fields have text.
                if (passEdit.getText().toString().length() > 0) {
                    if (userNameEdit.getText().toString().length() > 0) {
                        okButton.setAlpha(1);
                        okButton.setClickable(true);
                    }
                    clearPass.setVisibility(View.VISIBLE);
                } else {
                    clearPass.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // Same rule as the user name focus listener, with the roles of the two clear
                    // icons swapped.
                    if (!passEdit.getText().toString().isEmpty() && clearPass.getVisibility() == View.GONE) {
                        clearPass.setVisibility(View.VISIBLE);
                    }
                    if (clearUser.getVisibility() == View.VISIBLE) {
                        clearUser.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    private boolean containsAny(String str, String number) {
        // A null character set means there is nothing to match, so the result is false.
        return number != null && containsAny(str, number.toCharArray());
    }

    private boolean containsAny(String str, char[] chars) {
        // Null or empty text, or no characters to look for, gives false.
        if (str == null || str.length() == 0 || chars == null || chars.length == 0) {
            return false;
        }
        // Checks each character of the text against every forbidden character and stops at the
        // first hit; for ab#c the scan stops at index 2.
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            for (char aChar : chars) {
                if (aChar == ch) {
                    return true;
                }
            }
        }
        return false;
    }
}
