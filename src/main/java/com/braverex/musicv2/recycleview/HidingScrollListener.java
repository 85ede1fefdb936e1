/*
 * Turns RecyclerView scrolling into hide and show callbacks for controls and into load-more
 * requests. onScrolled adds up scroll distance against a threshold and flips the shared visibility
 * flag, showing controls whenever the first row is visible. While controls are hidden, it posts
 * LOAD_MORE to the app handler when the last visible row equals the position set through
 * setLastPosition.
 */
package com.braverex.musicv2.recycleview;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.musicv2.Constant;
import com.braverex.sync.interfaces.ApplicationService;

public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {
    private static final int HIDE_THRESHOLD = 20;
    private int mScrolledDistance = 0;
    private int lastPosition = 0;
    private boolean mControlsVisible = true;
    private boolean isLoadMore = false;

    /**
     * Accepts only a step of exactly 10: from 10, passing 20 advances, while passing 25 keeps 10
     * and sets the load flag, which blocks requests until setLoadMore(false).
     */
    public void setLastPosition(int lastPosition) {
        if (lastPosition == this.lastPosition + 10) {
            this.lastPosition = lastPosition;
        } else {
            isLoadMore = true;
        }
    }

    public void resetLastPosition() {
        lastPosition = 0;
    }

    public void setLoadMore(boolean loadMore) {
        isLoadMore = loadMore;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The layout manager is cast to LinearLayoutManager, so the list must use one.
        int firstPosition =
                ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int lastVisiblePosition =
                ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        if (firstPosition == 0) {
            if (!mControlsVisible) {
                onShow();
                mControlsVisible = true;
            }
        } else {
            // The distance is checked before this event's dy is added, so with dy 8 each time the
            // hide comes on the fourth event, after the total reaches 24.
            if (mScrolledDistance > HIDE_THRESHOLD && mControlsVisible) {
                onHide();
                mControlsVisible = false;
                mScrolledDistance = 0;
            } else if (mScrolledDistance < -HIDE_THRESHOLD && !mControlsVisible) {
                onShow();
                mControlsVisible = true;
                mScrolledDistance = 0;
            }
        }

        if (!mControlsVisible) {
            if (!isLoadMore && lastVisiblePosition == lastPosition) {
                isLoadMore = true;
                ApplicationService.appHandler.sendEmptyMessage(Constant.LOAD_MORE);
            }
        }
        if ((mControlsVisible && dy > 0) || (!mControlsVisible && dy < 0)) {
            mScrolledDistance += dy;
        }
    }

    public abstract void onHide();

    public abstract void onShow();
}
