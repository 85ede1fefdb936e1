package com.braverex.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports the direction of each drag once, as soon as it starts, and double taps. It listens to
 * the view's touches without consuming them, so the view still gets its onTouchEvent.
 */
public class DetectGestureListener extends GestureDetector.SimpleOnGestureListener
        implements View.OnTouchListener {

    public interface OnDetectGestureListener {
        void onSwipeRight();

        void onSwipeLeft();

        void onSwipeTop();

        void onSwipeBottom();

        boolean onDoubleTap(MotionEvent event);
    }

    private GestureDetector gestureDetector;
    private OnDetectGestureListener listener;
    private boolean reported;

    public DetectGestureListener(Context context, View view, OnDetectGestureListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, this);
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return false;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        reported = false;
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent start, MotionEvent event, float distanceX, float distanceY) {
        if (reported || start == null)
            return false;
        reported = true;
        float dx = event.getX() - start.getX();
        float dy = event.getY() - start.getY();
        if (Math.abs(dx) > Math.abs(dy)) {
            if (dx > 0)
                listener.onSwipeRight();
            else
                listener.onSwipeLeft();
        } else if (dy > 0)
            listener.onSwipeBottom();
        else
            listener.onSwipeTop();
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return listener.onDoubleTap(event);
    }
}
