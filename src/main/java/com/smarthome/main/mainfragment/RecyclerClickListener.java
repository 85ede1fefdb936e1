/*
 * A GestureDetector sorts the touches that reach the RecyclerView. On a completed single tap,
 * onInterceptTouchEvent reports the item under the finger, if there is one, then calls onClick and
 * consumes the event. A long press is reported from the detector's callback, and only when an item
 * is under the finger. A null listener turns both off.
 */
package com.smarthome.main.mainfragment;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Taps and long presses on a RecyclerView's items. A tap anywhere on the list, on an item or not,
 * also calls onClick.
 */
public class RecyclerClickListener implements RecyclerView.OnItemTouchListener {
    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onLongItemClick(View view, int position);

        void onClick();
    }

    public RecyclerClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report the up of a single tap as handled,
                // which is when onInterceptTouchEvent reports the tap.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && RecyclerClickListener.this.listener != null) {
                    // The position may be RecyclerView.NO_POSITION (-1), for example while the
                    // item is being removed, and the listener gets it as is.
                    RecyclerClickListener.this.listener.onLongItemClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        if (listener != null && gestureDetector.onTouchEvent(e)) {
            View child = view.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                listener.onItemClick(child, view.getChildAdapterPosition(child));
            }
            listener.onClick();
            // Intercepting takes the event from the item views, so their own click handling does
            // not also run for this tap.
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
