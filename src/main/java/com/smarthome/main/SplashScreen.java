package com.smarthome.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.braverex.glui.FontManager;
import com.braverex.otp.OTPActivity;
import com.braverex.rules.RulesFragment;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.loading.LoadingActivity;

/**
 * The launcher, and where every restart begins. It sets up what the next screens read at once
 * (screen size, fonts, home folder, language, text size), then shows the terms on a first run, the main
 * screen when a home's data is unpacked, else the loading screen that finds and downloads one.
 */
public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        ApplicationService.screenWidth = metrics.widthPixels;
        ApplicationService.screenHeight = metrics.heightPixels;
        FontManager.init(getApplicationContext());

        // The unpacked home of the selected folder, or "" for the demo home in the assets
        String folder = ApplicationService.homePreferences.getString("folderSelected", "");
        if (ApplicationService.homePreferences.getBoolean("homeExtracted", false)) {
            ApplicationService.homeFolder = ApplicationService.homeFolderServer
                    + (folder.equals("") ? "home" : folder) + "/";
        } else {
            ApplicationService.homeFolder = "";
        }
        // Language, text size, server and the vibrate service
        ApplicationService.initializePreferences();

        if (!ApplicationService.rulesPreferences.getBoolean("RuleStation", false)) {
            // First run: the terms; accepting them asks for the permissions (request code 1)
            setContentView(R.layout.splash_screen);
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.rulesFragment, RulesFragment.newInstance()).commit();
            }
        } else if (ApplicationService.homePreferences.getBoolean("homeExtracted", false)) {
            ApplicationService.startService();
            startActivity(new Intent(this, SmartHomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        } else {
            startActivity(new Intent(this, LoadingActivity.class));
            finish();
        }
    }

    /**
     * After the terms were accepted and the permissions answered, granted or not: the sign-in.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            startActivity(new Intent(this, OTPActivity.class));
            finish();
        }
    }
}
