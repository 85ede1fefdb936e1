package com.smarthome.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.braverex.acs.AcsActivity;
import com.braverex.context.ContextFragment;
import com.braverex.security.SecurityActivity;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.home.Function;
import com.smarthome.main.appfragment.AppFragment;
import com.smarthome.main.contextfragment.FullContextFragment;
import com.smarthome.main.mainfragment.MainFragment;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The main screen: a pager of the home page, the rooms and contexts page and the tiles page under
 * the status bar. While in front it owns appHandler and passes the updates it gets to the pages.
 */
public class SmartHomeActivity extends BaseActivity {
    private StatusBarView statusBarView;
    private FrameLayout contextFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored after the process was killed: the shared data is loaded by SplashScreen only
        if (ApplicationService.homeService == null) {
            startActivity(new Intent(this, SplashScreen.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return;
        }
        setContentView(R.layout.smart_home_activity);
        if (ApplicationService.preferences.getBoolean("stayAwake", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        statusBarView = new StatusBarView(getApplicationContext());
        ((RelativeLayout) findViewById(R.id.statusBar)).addView(statusBarView.getView());
        statusBarView.show();
        contextFragment = findViewById(R.id.contextFragment);

        final ArrayList<Fragment> pages = new ArrayList<>();
        pages.add(new MainFragment());
        pages.add(FullContextFragment.newInstance());
        pages.add(new AppFragment());
        ViewPager contentPager = findViewById(R.id.contentPager);
        // All pages keep their views, so every update reaches them
        contentPager.setOffscreenPageLimit(pages.size());
        // The adapter tells the page shown through setMenuVisibility, where the pages refresh
        contentPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        ApplicationService.appHandler = new SmartHomeHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screens opened from here set their own handler
        ApplicationService.appHandler = new SmartHomeHandler();
        statusBarView.updateConnectState();
    }

    /**
     * The pages that have their views; after a restore the fragment manager holds the pages.
     */
    private ArrayList<ContentFragment> getPages() {
        ArrayList<ContentFragment> pages = new ArrayList<>();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ContentFragment && fragment.getView() != null) {
                pages.add((ContentFragment) fragment);
            }
        }
        return pages;
    }

    /**
     * Opens the context editor over the pager: position -1 adds a context to the active room,
     * another position edits that context of the room.
     */
    private void showContextEditor(int position) {
        contextFragment.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_top);
        transaction.replace(R.id.contextFragment,
                ContextFragment.newInstance(this, ApplicationService.activeRoom, position));
        transaction.commitAllowingStateLoss();
    }

    /**
     * The editor hides itself; here it is removed and its container closed.
     */
    private void hideContextEditor() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contextFragment);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        contextFragment.setVisibility(View.GONE);
    }

    @SuppressLint("HandlerLeak")
    private class SmartHomeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // connection state changed
                case 1001:
                    statusBarView.updateConnectState();
                    break;
                // minute tick of the status bar
                case 1007:
                    for (ContentFragment page : getPages()) {
                        page.updateTime();
                    }
                    break;
                // active room changed
                case 49:
                    for (ContentFragment page : getPages()) {
                        page.updateActiveRoom();
                    }
                    break;
                // areas (functions) updated
                case 35:
                    for (ContentFragment page : getPages()) {
                        page.updateFunction();
                    }
                    break;
                // home information (weather) updated
                case 69:
                    for (ContentFragment page : getPages()) {
                        page.updateOutdoorEnvironment();
                        page.updateIndoorEnvironment();
                    }
                    break;
                // devices updated: indoor temperature and humidity
                case 71:
                    for (ContentFragment page : getPages()) {
                        page.updateIndoorEnvironment();
                    }
                    break;
                // notifications updated
                case 39:
                case 44:
                    for (ContentFragment page : getPages()) {
                        page.updateNotification();
                    }
                    break;
                // security warning
                case 45:
                    if (ApplicationService.securityManager.getWarningLevel() != 0) {
                        startActivity(new Intent(SmartHomeActivity.this, SecurityActivity.class));
                    }
                    break;
                // the door station rings
                case 37:
                    if (ApplicationService.acsManager.isRinging.getValue() != 0) {
                        startActivity(new Intent(SmartHomeActivity.this, AcsActivity.class));
                    }
                    break;
                // add a context, edit the context at obj
                case 36:
                    showContextEditor(-1);
                    break;
                case 103:
                    showContextEditor((Integer) msg.obj);
                    break;
                // context editor closed, context saved or removed
                case 102:
                case 1003:
                    hideContextEditor();
                case 104:
                    for (ContentFragment page : getPages()) {
                        page.updateContext();
                    }
                    break;
                // long press on a function: save the room's current state into it
                case 74:
                    ApplicationService.homeService.saveMode(ApplicationService.activeRoom, msg.arg1);
                    break;
                // reply of the home server to the save
                case 17: {
                    String name = ((Function) msg.obj).getName();
                    String content = msg.arg1 != 0
                            ? String.format(Locale.US, ApplicationService.languageManager.getValue("room_context_enable_save"), name)
                            : ApplicationService.languageManager.getValue("room_context_disable_save");
                    Toast toast = Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                }
                default:
                    break;
            }
        }
    }
}
