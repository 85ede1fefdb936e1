/*
 * A pager adapter over a list of SecurityControlBarItem fragments: page n is the list's item n,
 * and the page count is the list size.
 */
package com.braverex.security;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class SecurityControlBarAdapter extends FragmentStatePagerAdapter {

    private ArrayList<SecurityControlBarItem> controlFragmentItems;

    public SecurityControlBarAdapter(FragmentManager fm, ArrayList<SecurityControlBarItem> controlFragmentItems) {
        super(fm);
        this.controlFragmentItems = controlFragmentItems;
    }

    @Override
    public SecurityControlBarItem getItem(int position) {
        return controlFragmentItems.get(position);
    }

    @Override
    public int getCount() {
        return controlFragmentItems.size();
    }
}
