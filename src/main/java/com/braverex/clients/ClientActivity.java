/*
 * Shows the phones known to the home server in a two-page ViewPager and lays the settings or the
 * passcode fragment over it. onCreate builds the tabs and pages, registers settingDoneHandler as
 * ApplicationService.clientActivityHandler and asks for the client list. onResume installs a new
 * ClientHandler as ApplicationService.appHandler. That handler opens the passcode on a tapped
 * phone and refreshes both pages on a new list. While the static isRequest flag is set, it also
 * tells confirmClientHandler to close the passcode.
 */
package com.braverex.clients;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.client.ClientItem;
import com.smarthome.main.BaseActivity;
import com.smarthome.main.R;
import com.smarthome.main.StatusBarView;

import java.util.ArrayList;

/**
 * The phones of the home: a pager of the allowed and the blocked phones, the settings of this
 * phone, and the passcode that confirms a change of a phone's access.
 */
public class ClientActivity extends BaseActivity {
    /**
     * Set when an access change was sent; the next client list closes the passcode.
     */
    public static boolean isRequest = false;

    private StatusBarView statusBarView;
    private ViewPager clientPager;
    private View fragmentBackground;
    private TextView activeTab, blacklistTab, settingTab;
    /**
     * The order is the page order: index 0 sits under activeTab and index 1 under blacklistTab,
     * matching selectTab and the tab click listeners; updateClients walks both.
     */
    private final ArrayList<ClientContentFragment> clientContents = new ArrayList<>();
    private Handler settingDoneHandler;
    private ClientHandler clientHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.client_activity);

        statusBarView = new StatusBarView(getApplicationContext());
        ((RelativeLayout) findViewById(R.id.statusBar)).addView(statusBarView.getView());
        statusBarView.show();
        fragmentBackground = findViewById(R.id.fragmentBackground);
        activeTab = findViewById(R.id.activeTab);
        blacklistTab = findViewById(R.id.blacklistTab);
        settingTab = findViewById(R.id.settingTab);
        TextView title = findViewById(R.id.clientTitle);
        title.setText(ApplicationService.languageManager.getValue("client"));
        activeTab.setText(ApplicationService.languageManager.getValue("client_access_active"));
        blacklistTab.setText(ApplicationService.languageManager.getValue("client_access_blacklist"));
        settingTab.setText(ApplicationService.languageManager.getValue("setting"));
        title.setTypeface(FontManager.textMediumFont);
        activeTab.setTypeface(FontManager.textRegularFont);
        blacklistTab.setTypeface(FontManager.textRegularFont);
        settingTab.setTypeface(FontManager.textRegularFont);

        // The page built with true becomes page 0 and the page built with false becomes page 1.
        clientContents.add(ClientContentFragment.newInstance(true));
        clientContents.add(ClientContentFragment.newInstance(false));
        clientPager = findViewById(R.id.clientPager);
        clientPager.setAdapter(new ClientContentAdapter(getSupportFragmentManager(), clientContents));
        clientPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The listener fires only on a page change, so the first page's tab is highlighted by
        // hand.
        selectTab(0);

        activeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clientPager.setCurrentItem(0);
            }
        });
        blacklistTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clientPager.setCurrentItem(1);
            }
        });
        settingTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings is not a pager page; it is laid over the pager and closes when
                // settingDoneHandler receives what 0.
                showFragment(SettingFragment.newInstance());
            }
        });
        findViewById(R.id.homeIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationService.vibrateSoundService.vibrate();
                finish();
            }
        });

        // The settings' done button
        ApplicationService.clientActivityHandler = settingDoneHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages with any other what value are ignored.
                if (msg.what == 0) {
                    hideFragment();
                }
            }
        };
        // The list as the home server has it now (23 when it comes)
        if (ApplicationService.syncSession != null) {
            ApplicationService.clientService.getClientList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new handler is made on each resume and replaces the app-wide one. The field keeps it
        // so onDestroy can drop its pending messages.
        ApplicationService.appHandler = clientHandler = new ClientHandler();
        statusBarView.updateConnectState();
    }

    @Override
    protected void onDestroy() {
        // The shared reference is cleared only if it still holds this instance's handler, so
        // another ClientActivity that has replaced it keeps its own.
        if (ApplicationService.clientActivityHandler == settingDoneHandler) {
            ApplicationService.clientActivityHandler = null;
        }
        // This drops queued messages so that hideFragment does not run on a destroyed activity.
        settingDoneHandler.removeCallbacksAndMessages(null);
        // This stays null when onResume never ran.
        if (clientHandler != null) {
            clientHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void selectTab(int position) {
        // Only the two pager tabs are dimmed, and settingTab keeps its alpha. For example,
        // position 1 gives activeTab 0.5 and blacklistTab 1.
        activeTab.setAlpha(position == 0 ? 1f : 0.5f);
        blacklistTab.setAlpha(position == 1 ? 1f : 0.5f);
    }

    /**
     * Shows the passcode or the settings over the pager.
     */
    private void showFragment(Fragment fragment) {
        // The dimmed background is shown first and stays until hideFragment runs or message 311
        // arrives.
        fragmentBackground.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_top);
        // replace keeps at most one overlay in the container, so opening settings while the
        // passcode shows swaps them.
        transaction.replace(R.id.clientFragment, fragment);
        // commitAllowingStateLoss still commits when the activity state is already saved, which
        // can happen when a handler message arrives late. The change may then be lost if the state
        // is restored.
        transaction.commitAllowingStateLoss();
    }

    private void hideFragment() {
        // With no overlay present, only the background is hidden.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.clientFragment);
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_top, R.anim.exit_to_bottom);
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
        fragmentBackground.setVisibility(View.GONE);
    }

    private void updateClients() {
        for (ClientContentFragment clientContent : clientContents) {
            clientContent.updateUI();
        }
    }

    @SuppressLint("HandlerLeak")
    private class ClientHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1001 only redraws the connection state in the status bar.
                case 1001:
                    statusBarView.updateConnectState();
                    break;
                // a blocked phone (21) or an allowed one (22) was tapped: confirm with the passcode
                case 21:
                case 22:
                    // msg.obj must be a ClientItem, or the cast throws. The boolean is true only
                    // for 22.
                    showFragment(PasswordConfirmClientAccessFragment.newInstance((ClientItem) msg.obj, msg.what == 22));
                    break;
                // new client list: an access change was done, the passcode closes
                case 23:
                    updateClients();
                    // The flag is cleared before notifying, so a later list does not send 311 a
                    // second time.
                    if (isRequest) {
                        isRequest = false;
                        if (ApplicationService.confirmClientHandler != null) {
                            // This is null when no passcode fragment is listening, and then
                            // nothing is sent.
                            ApplicationService.confirmClientHandler.sendEmptyMessage(311);
                        }
                    }
                    break;
                // the home server refused the passcode
                case 24:
                    // The flag is cleared here too, so the next client list does not close the
                    // passcode.
                    isRequest = false;
                    if (ApplicationService.confirmClientHandler != null) {
                        ApplicationService.confirmClientHandler.sendEmptyMessage(24);
                    }
                    break;
                // wrong passcode
                case 302:
                    ApplicationService.vibrateSoundService.vibrate();
                    break;
                // the passcode closed itself
                case 311:
                    // Only the background is hidden here; both pages are redrawn to show the
                    // changed access.
                    fragmentBackground.setVisibility(View.GONE);
                    updateClients();
                    break;
                default:
                    break;
            }
        }
    }
}
