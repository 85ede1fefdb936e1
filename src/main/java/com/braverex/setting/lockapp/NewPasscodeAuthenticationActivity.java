package com.braverex.setting.lockapp;

import android.content.Intent;
import android.os.Bundle;

import com.braverex.sync.interfaces.ApplicationService;

/**
 * Second step of changing the passcode, after ConfirmOldPasscodeAuthenticationActivity: the new
 * passcode is kept in newPasscode and ConfirmPasscodeAuthenticationActivity asks for it again.
 */
public class NewPasscodeAuthenticationActivity extends PasscodeAuthenticationActivity {
    public static String newPasscode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clientTitle.setText(ApplicationService.languageManager.getValue("new_passcode_title"));
    }

    @Override
    protected void checkPasscode() {
        newPasscode = content;
        startActivity(new Intent(this, ConfirmPasscodeAuthenticationActivity.class));
        finish();
    }

    @Override
    protected void cancel() {
        ApplicationService.lockAppHandler.sendEmptyMessage(2);
        finish();
    }
}
