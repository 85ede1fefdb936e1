// Stand-in for daimajia AndroidSwipeLayout's SwipeLayout (the library is not served): a row whose
// last child (the surface) slides left to reveal the first child (the bottom view) at its right.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    private final int touchSlop;
    private float downX, downY, startX;
    private boolean dragging;
    private SwipeListener swipeListener;

    /**
     * Told when the row settles open or closed.
     */
    public interface SwipeListener {
        /**
         * Only these two callbacks exist in this stub, unlike the library's SwipeListener, which
         * also has onStartOpen, onStartClose, onUpdate and onHandRelease.
         */
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    private View getSurfaceView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private int getDragDistance() {
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    private void setOffset(float x) {
        View surface = getSurfaceView();
        if (surface == null) return;
        surface.setTranslationX(Math.max(-getDragDistance(), Math.min(0, x)));
        if (getChildCount() > 1) {
            getChildAt(0).setVisibility(surface.getTranslationX() != 0 ? VISIBLE : INVISIBLE);
        }
    }

    public boolean isOpen() {
        View surface = getSurfaceView();
        return surface != null && surface.getTranslationX() != 0;
    }

    public void open(boolean smooth) {
        moveTo(-getDragDistance(), smooth);
        // The listener hears onOpen as soon as the move starts, before the 200 ms slide has ended;
        // the library reports onOpen only once the row has settled open.
        if (swipeListener != null) swipeListener.onOpen(this);
    }

    public void close(boolean smooth) {
        moveTo(0, smooth);
        if (swipeListener != null) swipeListener.onClose(this);
    }

    private void moveTo(final float x, boolean smooth) {
        final View surface = getSurfaceView();
        if (surface == null) return;
        surface.animate().cancel();
        if (smooth) {
            if (x != 0 && getChildCount() > 1) getChildAt(0).setVisibility(VISIBLE);
            surface.animate().translationX(x).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setOffset(x);
                }
            }).start();
        } else {
            setOffset(x);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!isOpen() && getChildCount() > 1) getChildAt(0).setVisibility(INVISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startX = getSurfaceView() != null ? getSurfaceView().getTranslationX() : 0;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragging) setOffset(startX + ev.getX() - downX);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    View surface = getSurfaceView();
                    if (surface != null && -surface.getTranslationX() > getDragDistance() / 2f) {
                        open(true);
                    } else {
                        close(true);
                    }
                }
                break;
        }
        return true;
    }
}
