/*
 * Supplies the now-playing pager with a single page: the NowPlayingListFragment created in the
 * constructor, which getItem returns for position 0 while getCount reports one page.
 */
package com.braverex.musicv2.nowplaying;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.braverex.musicv2.main.MusicV2MainScreen;

public class NowplayingFragmentAdapter extends FragmentStatePagerAdapter {
    private NowPlayingSongFragment nowPlayingSongFragment;
    private NowPlayingListFragment nowPlayingListFragment;
    private MusicV2MainScreen musicV2MainScreen;

    public NowplayingFragmentAdapter(FragmentManager fm,
                                     MusicV2MainScreen musicV2MainScreen) {
        super(fm);
        this.musicV2MainScreen = musicV2MainScreen;
        nowPlayingListFragment = new NowPlayingListFragment();
    }

    @Override
    public Fragment getItem(int position) {
        // Since getCount is 1, position 0 is the only one the pager requests.
        switch (position) {
            case 0:
                return nowPlayingListFragment;

        }
        return null;
    }

    @Override
    public int getCount() {
        return 1;
    }

}
