package com.smarthome.util;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.braverex.setting.lockapp.ApplicationLifecycleListener;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.FileManager;

/**
 * The application: sets the shared context, the folders and the preference files before any
 * screen starts, and follows the app between foreground and background.
 */
public class MyApplication extends Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ApplicationService.context = context;
        FileManager.setContext(context);
        ApplicationService.initConstant();

        ApplicationService.homePreferences = getSharedPreferences("HomePreferences", MODE_PRIVATE);
        ApplicationService.homeEditor = ApplicationService.homePreferences.edit();
        ApplicationService.rulesPreferences = getSharedPreferences("RulesPreferences", MODE_PRIVATE);
        ApplicationService.rulesEditor = ApplicationService.rulesPreferences.edit();
        // Each downloaded home keeps its settings in its own file, the home "home" in "HomeStation"
        String folder = ApplicationService.homePreferences.getString("folderSelected", "");
        ApplicationService.preferences = getSharedPreferences(folder.equals("") || folder.equals("home")
                ? "HomeStation" : "HomeStation_" + folder, MODE_PRIVATE);
        ApplicationService.editor = ApplicationService.preferences.edit();

        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ApplicationLifecycleListener(context));
    }
}
