/*
 * Pager adapter with exactly two pages: index 0 is the playing-zone fragment and index 1 the main
 * music fragment. Both are created once in the constructor and the same instances are returned on
 * every request; any other index yields null.
 */
package com.braverex.musicv2.main;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class MusicV2Adapter extends FragmentStatePagerAdapter {
	private PlayingZoneFragment playingZoneFragment;
	private MusicV2Main musicV2Main;
	private MusicV2MainScreen musicV2MainScreen;

	public MusicV2Adapter(FragmentManager fm, MusicV2MainScreen musicV2MainScreen) {
		super(fm);
		this.musicV2MainScreen = musicV2MainScreen;
		playingZoneFragment = new PlayingZoneFragment();
		musicV2Main = MusicV2Main.newInstance();
	}

	@Override
	public Fragment getItem(int position) {

		switch (position) {
			case 0:
				return playingZoneFragment;
			case 1:
				return musicV2Main;
			default:
				break;
		}
		return null;
	}

	@Override
	public int getCount() {
		return 2;
	}
}
