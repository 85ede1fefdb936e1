/*
 * Callback that fills in the SwipeMenu passed to create.
 */
package com.braverex.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
