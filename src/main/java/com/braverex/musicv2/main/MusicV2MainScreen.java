/*
 * Hosts the music screen: a full-screen activity, shown over the lock screen, whose ViewPager page
 * is switched by messages to a handler it publishes as ApplicationService.musicSourceHandler. init
 * picks the starting page from the number of type-1 servers, and setAction installs the home-icon
 * listener and the source handler. Other screens drive it through that handler: 1 opens page 1, 2
 * returns to page 0, 3 slides in the now-playing fragment and 4 closes the activity. onDestroy
 * withdraws the handler only if it is still the registered one.
 */
package com.braverex.musicv2.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.braverex.musicv2.Constant;
import com.braverex.musicv2.nowplaying.NowplayingMainFragment;
import com.braverex.musicv2.ssdp.ServerItem;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.BaseActivity;
import com.smarthome.main.R;

import java.util.ArrayList;

public class MusicV2MainScreen extends BaseActivity {
    
    private ViewPager mainViewPager;
    private ImageView homeIcon;
    private LinearLayout musicControl;
    private MusicV2Adapter musicV2Adapter;
    /**
     * Counts type-1 servers during init; nothing resets it, so it relies on init running once per
     * instance.
     */
    private int countZone=0;
    private Handler ownSourceHandler;
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adds a stateSave flag to the saved bundle before the superclass writes its own state.
        outState.putBoolean("stateSave", true);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideNavigation();
        // These window flags turn the screen on and show the activity over the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.music_v2_main_screen);
        init();
        setAction();
        // Both static contexts are set to the application context after the views and handlers are
        // ready; MusicV2Fragment.showToast reads its copy.
        MusicV2Fragment.context = getApplicationContext();
        MusicV2Main.context = getApplicationContext();
    }
    
    @Override
    protected void onStop() {
        Log.e("MusicV2MainScreen", "onStop: " );
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        if (ownSourceHandler != null) {
            // Pending messages are dropped so none are handled after the activity is gone, and the
            // global is cleared only if another screen has not replaced it.
            ownSourceHandler.removeCallbacksAndMessages(null);
            if (ApplicationService.musicSourceHandler == ownSourceHandler) {
                ApplicationService.musicSourceHandler = null;
            }
            ownSourceHandler = null;
        }
        super.onDestroy();
    }
    
    private void hideNavigation() {
        View decorView = getWindow().getDecorView();
        // Immersive full screen: hide the status and navigation bars.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
    }
    
    private void init() {
        mainViewPager = findViewById(R.id.mainViewPager);
        homeIcon = findViewById(R.id.homeIcon);
        
        musicV2Adapter = new MusicV2Adapter(getSupportFragmentManager(), MusicV2MainScreen.this);
        mainViewPager.setAdapter(musicV2Adapter);
        ArrayList<ServerItem> tmpServerItems = new ArrayList<>();
        // Without musicDataService the count is skipped and the pager stays on its default page.
        if (ApplicationService.musicDataService==null) return;
        tmpServerItems.addAll(ApplicationService.musicDataService.getServerItems());
        for (ServerItem item : tmpServerItems) {
            if (item.getType() == 1) {
                countZone++;
            }
        }
        // Example: servers of types 1, 1, 2 give countZone 2 and start on page 0; a single type-1
        // server gives 1 and starts on page 1.
        if (countZone<=1) {
            mainViewPager.setCurrentItem(1);
        }
        else {
            mainViewPager.setCurrentItem(0);
        }
    }
    
    private void setAction() {
        homeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends 111 to whatever handler currently holds appHandler; MusicV2Fragment
                // installs its MusicHandler there.
                ApplicationService.appHandler.sendEmptyMessage(111);
            }
        });
        
        // Assigned to both fields at once so onDestroy can tell whether the global still points to
        // this handler.
        ownSourceHandler = ApplicationService.musicSourceHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Case 1 is sent on a zone tap: the home icon is hidden, page 1 is shown, and
                    // appHandler, if set, is told HIDE_ADD_SCHEDULE.
                    case 1:
                        homeIcon.setVisibility(View.GONE);
                        mainViewPager.setCurrentItem(1);
                        if (ApplicationService.appHandler != null) {
                            ApplicationService.appHandler.sendEmptyMessage(Constant.HIDE_ADD_SCHEDULE);
                        }
                        break;
                    case 2:
                        mainViewPager.setCurrentItem(0);
                        homeIcon.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        Log.e("MusicControllerScreen", "Nowplaying");
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(com.smarthome.main.R.anim.enter_from_bottom, com.smarthome.main.R.anim.exit_to_top);
                        // Replaces whatever is in nowplayingLayout with a new now-playing
                        // fragment, animated in from the bottom.
                        fragmentTransaction.replace(R.id.nowplayingLayout, NowplayingMainFragment.newInstance(MusicV2MainScreen.this));
                        fragmentTransaction.commit();
                        break;
                    case 4:
                        finish();
                        break;
                }
            }
        };
    }
}
