package com.braverex.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions of one row, filled by a SwipeMenuCreator. The view type is the adapter's view type
 * of the row the menu is made for.
 */
public class SwipeMenu {
    private List<SwipeMenuItem> menuItems = new ArrayList<>();
    private int viewType;

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }

    public int getViewType() {
        return viewType;
    }

    void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
