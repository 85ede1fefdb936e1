/*
 * Declares two callbacks, createGroup and createChild, each given a SwipeMenu.
 */
package com.braverex.expandablelistview;

import com.braverex.swipemenulistview.SwipeMenu;

public interface SwipeMenuExpandableCreator {
    public void createGroup(SwipeMenu menu);
    public void createChild(SwipeMenu menu);
}
