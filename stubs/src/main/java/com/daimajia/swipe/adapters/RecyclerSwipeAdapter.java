// Stand-in for daimajia AndroidSwipeLayout's adapters.RecyclerSwipeAdapter (the library is not
// served): a RecyclerView adapter whose rows hold a SwipeLayout, with mItemManger keeping which
// positions are open across recycling.
package com.daimajia.swipe.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected ItemManager mItemManger = new ItemManager();

    /**
     * Id of the SwipeLayout inside the row at this position.
     */
    public abstract int getSwipeLayoutResourceId(int position);

    public void setMode(Attributes.Mode mode) {
        mItemManger.mode = mode;
    }

    public void closeAllItems() {
        mItemManger.closeAllItems();
    }

    public class ItemManager implements SwipeLayout.SwipeListener {
        private Attributes.Mode mode = Attributes.Mode.Single;
        private final Set<Integer> openPositions = new HashSet<>();
        private final Map<SwipeLayout, Integer> positions = new WeakHashMap<>();

        /**
         * Called on every bind: ties the row's SwipeLayout to the position and restores its state.
         */
        public void bindView(View view, int position) {
            SwipeLayout swipeLayout = view.findViewById(getSwipeLayoutResourceId(position));
            if (swipeLayout == null) return;
            positions.put(swipeLayout, position);
            swipeLayout.setSwipeListener(null);
            if (openPositions.contains(position)) {
                swipeLayout.open(false);
            } else {
                swipeLayout.close(false);
            }
            swipeLayout.setSwipeListener(this);
        }

        public void closeAllItems() {
            openPositions.clear();
            for (SwipeLayout swipeLayout : positions.keySet().toArray(new SwipeLayout[0])) {
                if (swipeLayout.isOpen()) swipeLayout.close(true);
            }
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            Integer position = positions.get(layout);
            if (position == null) return;
            if (mode == Attributes.Mode.Single) {
                openPositions.clear();
                for (SwipeLayout other : positions.keySet().toArray(new SwipeLayout[0])) {
                    if (other != layout && other.isOpen()) other.close(true);
                }
            }
            openPositions.add(position);
        }

        @Override
        public void onClose(SwipeLayout layout) {
            openPositions.remove(positions.get(layout));
        }
    }
}
