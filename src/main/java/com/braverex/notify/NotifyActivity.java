/*
 * Shows notifications in four tabs, one for each NotifyService type. The tab view ids, types and
 * text keys are parallel arrays indexed by tab. selectTab swaps in a new list fragment and keeps
 * it in contentFragment. NotifyHandler gets service messages through
 * ApplicationService.appHandler. It refreshes that fragment, dims the current tab when its type is
 * empty, opens the security screen or updates the status bar. The handler is installed in onCreate
 * and again in onResume, so messages come here while this screen is shown.
 */
package com.braverex.notify;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.braverex.glui.FontManager;
import com.braverex.security.SecurityActivity;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.notify.NotifyService;
import com.smarthome.main.BaseActivity;
import com.smarthome.main.R;
import com.smarthome.main.StatusBarView;

/**
 * Notifications by type: one tab per NotifyService type, each showing a NotifyListFragment.
 */
public class NotifyActivity extends BaseActivity {
    /**
     * An index into these arrays is a tab. For example, tab 1 is the security tab view,
     * TYPE_SECURITY and the "security" text.
     */
    private static final int[] TAB_IDS = {R.id.tabAll, R.id.tabSecurity, R.id.tabSystem, R.id.tabRemind};
    private static final int[] TYPES = {NotifyService.TYPE_ALL, NotifyService.TYPE_SECURITY,
            NotifyService.TYPE_SYSTEM, NotifyService.TYPE_REMIND};
    private static final String[] TAB_KEYS = {"notify_all", "security", "notify_system", "notify_remind"};
    private StatusBarView statusBarView;
    private NotifyContentFragment contentFragment;
    /**
     * currentTab always indexes the current tab. It starts at 0, and selectTab sets it.
     */
    private int currentTab;

    private class NotifyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // notifications arrived
                case 39:
                case 44:
                    // The fragment may not be attached yet right after a tab switch, so it is
                    // refreshed only once it has been added.
                    if (contentFragment != null && contentFragment.isAdded()) {
                        contentFragment.updateUI();
                    }
                    break;
                // the shown type has no notification (304) or has some (305)
                case 304:
                case 305:
                    // Only the current tab changes, because the reply is about the type being
                    // shown.
                    findViewById(TAB_IDS[currentTab]).setAlpha(msg.what == 304 ? 0.5f : 1f);
                    break;
                case 45:
                    // The security screen opens only while the warning level is not zero.
                    if (ApplicationService.securityManager.getWarningLevel() != 0) {
                        startActivity(new Intent(NotifyActivity.this, SecurityActivity.class));
                    }
                    break;
                case 1001:
                    statusBarView.updateConnectState();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout draws under the status and navigation bars, and both bars stay hidden until
        // the user swipes them back.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setContentView(R.layout.notify_screen);

        RelativeLayout statusBar = findViewById(R.id.statusBar);
        statusBarView = new StatusBarView(getApplicationContext());
        statusBar.addView(statusBarView.getView());
        statusBarView.show();

        TextView title = findViewById(R.id.notifyTitle);
        title.setText(ApplicationService.languageManager.getValue("notification"));
        title.setTypeface(FontManager.textMediumFont);
        findViewById(R.id.homeIcon).setOnClickListener(v -> {
            ApplicationService.vibrateSoundService.vibrate();
            finish();
        });
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int tab = i;
            TextView tabView = findViewById(TAB_IDS[i]);
            tabView.setText(ApplicationService.languageManager.getValue(TAB_KEYS[i]));
            tabView.setTypeface(FontManager.textRegularFont);
            tabView.setOnClickListener(v -> selectTab(tab));
        }
        // appHandler must be this activity's before the first page reports 304/305
        ApplicationService.appHandler = new NotifyHandler();
        selectTab(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // It is set again here because another screen may have taken appHandler while this one was
        // in the background.
        ApplicationService.appHandler = new NotifyHandler();
    }

    private void selectTab(int tab) {
        // The alpha of the previous tab goes back to full, so an empty tab does not stay dimmed
        // after the user leaves it.
        findViewById(TAB_IDS[currentTab]).setAlpha(1f);
        currentTab = tab;
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == tab);
        }
        // Each switch makes a new fragment, and keeping it in contentFragment sends the handler's
        // refreshes to the page that is shown.
        contentFragment = NotifyListFragment.newInstance(TYPES[tab]);
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.notifyFragment, contentFragment)
                .commit();
    }
}
