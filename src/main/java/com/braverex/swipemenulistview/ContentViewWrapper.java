package com.braverex.swipemenulistview;

import android.view.View;

/**
 * A row view returned by BaseSwipeListAdapter, with whether its swipe row may be reused for
 * another position.
 */
public class ContentViewWrapper {
    public View view;
    public boolean reUsable;

    public ContentViewWrapper(View view, boolean reUsable) {
        this.view = view;
        this.reUsable = reUsable;
    }
}
