/*
 * Serves a caller-supplied list of client fragments as pager pages, one page per fragment, in list
 * order.
 */
package com.braverex.clients;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class ClientContentAdapter extends FragmentStatePagerAdapter {

    /**
     * The constructor always replaces this initial empty list with the caller's list.
     */
    private ArrayList<ClientContentFragment> clientContents = new ArrayList<>();

    public ClientContentAdapter(FragmentManager fm, ArrayList<ClientContentFragment> clientContentFragments) {
        super(fm);
        clientContents = clientContentFragments;
    }

    @Override
    public ClientContentFragment getItem(int position) {
        // Returns the existing instance rather than creating one; an out-of-range position throws.
        return clientContents.get(position);
    }

    @Override
    public int getCount() {
        return clientContents.size();
    }
}
