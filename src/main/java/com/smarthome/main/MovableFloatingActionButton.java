package com.smarthome.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.braverex.sync.interfaces.ApplicationService;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The voice button: it can be dragged inside its parent, and a touch that hardly moves is a click.
 * Where it is dropped is kept in newX/newY for the next screens and the GL screens' button.
 */
public class MovableFloatingActionButton extends FloatingActionButton implements View.OnTouchListener {
    // A move shorter than this, in pixels, is a click
    private static final float CLICK_DRAG_TOLERANCE = 10;
    private float downRawX, downRawY;
    private float dX, dY;

    public MovableFloatingActionButton(Context context) {
        super(context);
        setOnTouchListener(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = motionEvent.getRawX();
                downRawY = motionEvent.getRawY();
                dX = view.getX() - downRawX;
                dY = view.getY() - downRawY;
                return true;
            case MotionEvent.ACTION_MOVE: {
                View parent = (View) view.getParent();
                view.setX(Math.max(0, Math.min(parent.getWidth() - view.getWidth(), motionEvent.getRawX() + dX)));
                view.setY(Math.max(0, Math.min(parent.getHeight() - view.getHeight(), motionEvent.getRawY() + dY)));
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (Math.abs(motionEvent.getRawX() - downRawX) < CLICK_DRAG_TOLERANCE
                        && Math.abs(motionEvent.getRawY() - downRawY) < CLICK_DRAG_TOLERANCE) {
                    return performClick();
                }
                ApplicationService.newX = view.getX();
                ApplicationService.newY = view.getY();
                // The GL screens' button moves there too
                if (ApplicationService.showVoiceButton3DHandler != null) {
                    ApplicationService.showVoiceButton3DHandler.sendEmptyMessage(2);
                }
                return true;
            default:
                return false;
        }
    }
}
