/*
 * Pinch-zooms and pans its first child through scale and translation only, so the layout of the
 * views is left as it is. onInterceptTouchEvent takes a gesture away from the children once a
 * second finger is down or a zoomed pan passes the touch slop. onTouchEvent then feeds the
 * ScaleGestureDetector and moves the pan by the distance the finger travels. onScale keeps the
 * zoom between 1 and maxZoom, and apply writes zoom and pan to the child, holding the pan inside
 * the enlarged area. The listener hears the start, every step and the end of each pinch.
 */
package com.braverex.security;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pinch-zooms its first child between 1x and the maximum zoom and pans it while zoomed. A tap that
 * no child takes reaches the layout's own click listener.
 */
public class ZoomLayout extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {
    private ScaleGestureDetector scaleDetector;
    private ZoomViewListener listener;
    /**
     * At the default of 1, every pinch is held at 1x until setMaxZoom raises the limit.
     */
    private float maxZoom = 1f;
    private float zoom = 1f;
    /**
     * dx and dy are the pan offsets from the centre; lastX and lastY are the finger position after
     * the last event.
     */
    private float dx, dy, lastX, lastY;
    /**
     * Set once the gesture pans or a second finger comes down; from then on, the FrameLayout's
     * click handling no longer sees the gesture.
     */
    private boolean moved;
    private int touchSlop;

    public interface ZoomViewListener {
        void onZoomStarted(float zoom, float zoomFocusX, float zoomFocusY);

        void onZooming(float zoom, float zoomFocusX, float zoomFocusY);

        void onZoomEnded(float zoom, float zoomFocusX, float zoomFocusY);
    }

    public ZoomLayout(Context context) {
        this(context, null);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setListner(ZoomViewListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The detector is fed during interception too, so it has the start of a pinch that begins
        // over a child.
        scaleDetector.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = ev.getX();
            lastY = ev.getY();
            moved = false;
        }
        // Two fingers zoom; one finger pans only once zoomed in and past the touch slop.
        return ev.getPointerCount() > 1 || (zoom > 1f && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.hypot(ev.getX() - lastX, ev.getY() - lastY) > touchSlop);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getPointerCount() == 1 && zoom > 1f && !scaleDetector.isInProgress()) {
                    dx += ev.getX() - lastX;
                    dy += ev.getY() - lastY;
                    moved = true;
                    apply();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                moved = true;
                break;
        }
        // When pointer 0 lifts, the position is read from pointer 1, which becomes index 0 after
        // the lift. This keeps the next move from jumping by the distance between the two fingers.
        int keep = ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP && ev.getActionIndex() == 0 ? 1 : 0;
        lastX = ev.getX(keep);
        lastY = ev.getY(keep);
        // A pinch or a pan is not a tap.
        if (!moved) {
            super.onTouchEvent(ev);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (listener != null) {
            listener.onZoomStarted(zoom, detector.getFocusX(), detector.getFocusY());
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // For example, with zoom 2 and maxZoom 4, a scale factor of 1.5 gives 3, a factor of 3
        // gives 6 and is held at 4, and pinching below 1x stops at 1.
        zoom = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
        // apply clamps the pan again, so zooming out pulls a child that has been panned back
        // inside the smaller bounds.
        apply();
        if (listener != null) {
            listener.onZooming(zoom, detector.getFocusX(), detector.getFocusY());
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (listener != null) {
            listener.onZoomEnded(zoom, detector.getFocusX(), detector.getFocusY());
        }
    }

    /**
     * Scales the child about its centre and keeps the pan inside the enlarged area.
     */
    private void apply() {
        if (getChildCount() == 0) {
            return;
        }
        // For a width of 1000 at zoom 2, maxDx is 500, so the child can move 500 pixels to either
        // side; at zoom 1 the limit is 0 and the pan snaps back to the centre.
        float maxDx = getWidth() * (zoom - 1) / 2;
        float maxDy = getHeight() * (zoom - 1) / 2;
        dx = Math.max(-maxDx, Math.min(maxDx, dx));
        dy = Math.max(-maxDy, Math.min(maxDy, dy));
        getChildAt(0).setScaleX(zoom);
        getChildAt(0).setScaleY(zoom);
        getChildAt(0).setTranslationX(dx);
        getChildAt(0).setTranslationY(dy);
    }
}
