/*
 * Base class for list adapters that return a view together with reuse information from
 * getViewAndReusable, and getView passes on only the view. When a wrapping SwipeMenuAdapter is
 * set, change notices can be routed through it.
 */
package com.braverex.swipemenulistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class BaseSwipeListAdapter extends BaseAdapter {
    public SwipeMenuAdapter wrapperAdapter;

    public abstract ContentViewWrapper getViewAndReusable(int position, View convertView, ViewGroup parent);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewAndReusable(position, convertView, parent).view;
    }

    /**
     * Notify to update
     */
    public void notifyDataSetChanged(boolean shouldCallThroughWrapper) {
        // If the flag is false or no wrapper is set, only this adapter notifies its observers.
        if (shouldCallThroughWrapper && this.wrapperAdapter != null) {
            this.wrapperAdapter.notifyDataSetChanged(shouldCallThroughWrapper);
        } else {
            this.notifyDataSetChanged(); // notify self
        }
    }
}
