/*
 * Wraps any ListAdapter so that each row comes back as a SwipeMenuLayout, with the wrapped
 * adapter's view placed over a strip of action buttons. The buttons are built once per layout from
 * the list's SwipeMenuCreator. getView recycles a layout only when its last content was marked
 * reusable, and hands that old content to the wrapped adapter as its convertView. It then resets
 * the layout to closed and records the new position. SwipeMenuListView moves the content through
 * swipe, open and close during touches, the buttons report clicks to the list's
 * OnMenuItemClickListener, and every other adapter call is forwarded unchanged.
 */
package com.braverex.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * Wraps the list's own adapter and puts each row over its swipe menu. Observers are registered
 * on the wrapped adapter, so its notifyDataSetChanged refreshes the list.
 */
public class SwipeMenuAdapter implements WrapperListAdapter {
    /**
     * The adapter whose rows, counts, ids and view types this one forwards.
     */
    private ListAdapter adapter;
    /**
     * Source of the menu creator and the click listener, read each time they are needed, so later
     * calls to the list's setters take effect.
     */
    private SwipeMenuListView listView;

    /**
     * A BaseSwipeListAdapter is given a reference back to this wrapper; any other adapter is only
     * wrapped.
     */
    public SwipeMenuAdapter(ListAdapter adapter, SwipeMenuListView listView) {
        this.adapter = adapter;
        this.listView = listView;
        if (adapter instanceof BaseSwipeListAdapter) {
            ((BaseSwipeListAdapter) adapter).wrapperAdapter = this;
        }
    }

    /**
     * Refreshes the list through the wrapped adapter, whatever the flag.
     */
    public void notifyDataSetChanged(boolean shouldCallThroughWrapper) {
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row whose content was marked not reusable is not given back to the wrapped adapter.
        SwipeMenuLayout layout = convertView instanceof SwipeMenuLayout && ((SwipeMenuLayout) convertView).reUsable
                ? (SwipeMenuLayout) convertView : null;
        View content;
        boolean reUsable = true;
        // A BaseSwipeListAdapter returns, along with the view, whether it may be recycled; a plain
        // adapter's rows are always treated as reusable.
        if (adapter instanceof BaseSwipeListAdapter) {
            ContentViewWrapper wrapper = ((BaseSwipeListAdapter) adapter).getViewAndReusable(position,
                    layout == null ? null : layout.content, parent);
            content = wrapper.view;
            reUsable = wrapper.reUsable;
        } else {
            // The old content, not the whole layout, is passed as convertView, so the wrapped
            // adapter gets back a view it made itself.
            content = adapter.getView(position, layout == null ? null : layout.content, parent);
        }
        // A menu is made once per row layout, as the creator may count the menus it has filled.
        if (layout == null) {
            SwipeMenu menu = new SwipeMenu();
            // The view type lets the creator build a different menu for each kind of row; ListView
            // recycles views within one view type, so a reused layout's menu still fits its row.
            menu.setViewType(adapter.getItemViewType(position));
            // With no creator the menu stays empty, menuWidth stays 0 and the row can never be
            // swiped.
            if (listView.getMenuCreator() != null) {
                listView.getMenuCreator().create(menu);
            }
            layout = new SwipeMenuLayout(parent.getContext(), menu);
        }
        // setContent swaps the child only when the wrapped adapter returned a different view than
        // last time.
        layout.setContent(content);
        layout.reUsable = reUsable;
        // Stored so that the click listener reports the row this recycled layout shows now.
        layout.position = position;
        // A recycled layout may have been left open or half swiped; closing without animation puts
        // the content back at offset 0 at once.
        layout.close(false);
        return layout;
    }

    /**
     * A row: the menu items at the right end, covered by the content until swiped left.
     */
    class SwipeMenuLayout extends FrameLayout {
        /**
         * Null until setContent runs; swipe, getOffset, open and close all need it set.
         */
        private View content;
        /**
         * Added first, so the content added later by setContent is drawn over it.
         */
        private LinearLayout menuView;
        private SwipeMenu menu;
        private boolean reUsable;
        private int position;
        /**
         * Sum of the item widths in pixels, e.g. two items of 150 give 300; it is the farthest the
         * content can slide, and 0 means the row cannot be swiped.
         */
        int menuWidth;
        boolean isOpen;

        SwipeMenuLayout(Context context, SwipeMenu menu) {
            super(context);
            this.menu = menu;
            menuView = new LinearLayout(context);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = items.get(i);
                TextView title = new TextView(context);
                title.setText(item.getTitle());
                title.setTextColor(item.getTitleColor());
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                title.setGravity(Gravity.CENTER);
                title.setBackground(item.getBackground());
                // Inside the lambda, this is the layout, so position and menu are read when the
                // click happens, not when the button was built.
                title.setOnClickListener(v -> {
                    SwipeMenuListView.OnMenuItemClickListener listener = listView.getOnMenuItemClickListener();
                    // false from the listener closes the row, as does having no listener.
                    if (listener == null || !listener.onMenuItemClick(this.position, this.menu, index)) {
                        close(true);
                    }
                });
                menuView.addView(title, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }
            addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        }

        void setContent(View view) {
            // The same view means nothing to do; a different view replaces the old child, and as
            // the last child added it lies above the menu.
            if (content != view) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                addView(content);
            }
        }

        /**
         * Shows offset pixels of the menu, between none and all of it.
         */
        void swipe(float offset) {
            // Clamps the offset into 0..menuWidth: with menuWidth 300, an offset of 450 gives 300
            // and -20 gives 0, which also hides the menu.
            offset = Math.max(0, Math.min(menuWidth, offset));
            menuView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
            content.setTranslationX(-offset);
        }

        /**
         * The current slide in pixels as a positive number, read back from the content's
         * translation.
         */
        float getOffset() {
            return -content.getTranslationX();
        }

        void open() {
            isOpen = true;
            menuView.setVisibility(VISIBLE);
            // Animates the content to -menuWidth over 200 ms; isOpen is already true at the start,
            // so a touch during the animation counts the row as open.
            content.animate().translationX(-menuWidth).setDuration(200).start();
        }

        void close(boolean animate) {
            isOpen = false;
            // Stops a running open animation, which would otherwise keep moving the content away.
            content.animate().cancel();
            if (animate) {
                // The end action checks isOpen, so a row reopened before the close finishes keeps
                // its menu visible.
                content.animate().translationX(0).setDuration(200)
                        .withEndAction(() -> menuView.setVisibility(isOpen ? VISIBLE : INVISIBLE)).start();
            } else {
                swipe(0);
            }
        }
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return adapter;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }
}
