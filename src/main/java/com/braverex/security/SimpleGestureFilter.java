/*
 * Turns touch streams into four-way swipe events. The owner passes each MotionEvent to
 * onTouchEvent, the wrapped GestureDetector calls back onFling, and a fling that is long and fast
 * enough goes to the listener as one of the SWIPE constants.
 */
package com.braverex.security;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {
    public final static int SWIPE_BOTTOM = 2;
    public final static int SWIPE_LEFT = 3;
    public final static int SWIPE_RIGHT = 4;
    public final static int SWIPE_TOP = 1;
    private GestureDetector gestureDetector;
    private SimpleGestureListener simpleGestureListener;
    /**
     * A swipe must travel more than 100 pixels and move faster than 100 pixels per second along
     * its main axis.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    public SimpleGestureFilter(Context context, SimpleGestureListener simpleGestureListener) {
        this.gestureDetector = new GestureDetector(context, this);
        this.simpleGestureListener = simpleGestureListener;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Any exception while reading the events is printed and the fling is ignored.
        try {
            float yDiff = e2.getY() - e1.getY();
            float xDiff = e2.getX() - e1.getX();
            // The axis with the larger travel decides. For example, dx -250, dy 40 and vx -900
            // give a left swipe.
            if (Math.abs(xDiff) > Math.abs(yDiff)) {
                if (Math.abs(xDiff) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (xDiff > 0) {
                        this.simpleGestureListener.onSwipe(SWIPE_RIGHT);
                    } else {
                        this.simpleGestureListener.onSwipe(SWIPE_LEFT);
                    }
                }
            } else {
                if (Math.abs(yDiff) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (yDiff > 0) {
                        this.simpleGestureListener.onSwipe(SWIPE_BOTTOM);
                    } else {
                        this.simpleGestureListener.onSwipe(SWIPE_TOP);
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Returning false leaves the fling unconsumed, whether or not a swipe was reported.
        return false;
    }

    public void onTouchEvent(MotionEvent event) {
        this.gestureDetector.onTouchEvent(event);
    }

    public interface SimpleGestureListener {
        void onSwipe(int direction);
    }
}
