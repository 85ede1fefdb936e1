package com.braverex.security;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * One page per floor: the fragment at the same index in the list given. The list is held, not
 * copied.
 */
public class SecurityWarningAdapter extends FragmentStatePagerAdapter {

    private ArrayList<SecurityWarningFragment> warningFragments;

    public SecurityWarningAdapter(FragmentManager fm, ArrayList<SecurityWarningFragment> warningFragments) {
        super(fm);
        this.warningFragments = warningFragments;
    }

    @Override
    public SecurityWarningFragment getItem(int position) {
        return warningFragments.get(position);
    }

    @Override
    public int getCount() {
        return warningFragments.size();
    }
}
