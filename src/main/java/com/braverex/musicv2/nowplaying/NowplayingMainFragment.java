/*
 * Shows the now-playing screen: it inflates a layout, gives it a random background, fills a
 * ViewPager with pages from NowplayingFragmentAdapter, and wires a home icon and a down button.
 * onCreateView calls init, then setRandomBackground, then setAction, because the last two use
 * views that init finds. The down button removes this fragment from the activity's fragment
 * manager with a top-to-bottom animation. The home icon only posts a message to the shared
 * application handler.
 */
package com.braverex.musicv2.nowplaying;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.braverex.musicv2.main.MusicV2MainScreen;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.Random;

public class NowplayingMainFragment extends Fragment {

    /**
     * Set only through newInstance and not saved in the fragment arguments; when it is null, init
     * leaves the pager without an adapter.
     */
    private MusicV2MainScreen musicV2MainScreen;

    private LinearLayout downButton;
    private ImageView homeIcon;
    private RelativeLayout mainLayout;
    private ViewPager nowplayingViewPager;
    private NowplayingFragmentAdapter nowplayingFragmentAdapter;

    public static NowplayingMainFragment newInstance(MusicV2MainScreen musicV2MainScreen) {
        NowplayingMainFragment nowplayingMainFragment = new NowplayingMainFragment();

        nowplayingMainFragment.musicV2MainScreen = musicV2MainScreen;

        return nowplayingMainFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.nowplaying_main_fragment, container, false);
        init(rootView);
        setRandomBackground();
        setAction();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init(View view) {
        mainLayout = view.findViewById(R.id.mainLayout);
        homeIcon = view.findViewById(R.id.homeIcon);
        downButton = view.findViewById(R.id.downButton);
        nowplayingViewPager = view.findViewById(R.id.nowplayingViewPager);

        if (musicV2MainScreen != null) {
            // The adapter is given the activity's support fragment manager and the screen itself,
            // not this fragment's child manager.
            nowplayingFragmentAdapter = new NowplayingFragmentAdapter(musicV2MainScreen.getSupportFragmentManager(), musicV2MainScreen);
            nowplayingViewPager.setAdapter(nowplayingFragmentAdapter);
            nowplayingViewPager.setCurrentItem(0);
        }
    }

    private void setAction() {
        // The home icon posts the empty message 111 to ApplicationService.appHandler and does
        // nothing else here; whatever handles that code does the navigation.
        homeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back to home screen
                ApplicationService.appHandler.sendEmptyMessage(111);
            }
        });

        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backFragment();
            }
        });
    }

    private void backFragment() {
        getActivity().getSupportFragmentManager().getFragments();
        // The animations apply to this removal only, so the screen enters from the top and slides
        // out to the bottom when it is removed.
        FragmentTransaction tran = getActivity().getSupportFragmentManager().beginTransaction();
        tran.setCustomAnimations(R.anim.enter_from_top, R.anim.exit_to_bottom);
        tran.remove(this);
        tran.commit();
    }

    private void setRandomBackground() {
        Random rand = new Random();
        // nextInt(5) returns 0 to 4, one value per case below; for example, 3 picks now_playing_3.
        int value = rand.nextInt(5);

        switch (value) {
            case 0:
                mainLayout.setBackgroundResource(R.drawable.now_playing_0);
                break;
            case 1:
                mainLayout.setBackgroundResource(R.drawable.now_playing_1);
                break;
            case 2:
                mainLayout.setBackgroundResource(R.drawable.now_playing_2);
                break;
            case 3:
                mainLayout.setBackgroundResource(R.drawable.now_playing_3);
                break;
            case 4:
                mainLayout.setBackgroundResource(R.drawable.now_playing_4);
                break;
            default:
                // Falls back to the first background.
                mainLayout.setBackgroundResource(R.drawable.now_playing_0);
                break;
        }
    }
}
