/*
 * Shows a photo through one Matrix. fit() resets that matrix to centre the whole photo at zoom 1.
 * The scale listener multiplies it around the pinch point. onTouchEvent pans it with one finger.
 * keepInside runs after each change and pulls the photo back into the view. zoom is measured
 * against the fitted size, so fit() and zoom are reset together.
 */
package com.braverex.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows a photo fitted to the view; two fingers zoom it (1x to 4x) and one finger moves it while
 * zoomed.
 */
public class PhotoTouchImage extends AppCompatImageView {
    private static final float MAX_ZOOM = 4f;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * A zoom of 1 means the fitted size. Panning only happens when zoom is above 1.
     */
    private float zoom = 1f;
    private float lastX, lastY;

    public PhotoTouchImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new zoom is clamped to the range 1 to 4, and factor is the step that reaches
                // it. For example, at zoom 3.5 a pinch of 1.5 is clamped to 4, so factor is 4/3.5,
                // about 1.14.
                float factor = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor())) / zoom;
                zoom *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        zoom = 1f;
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        zoom = 1f;
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // A finger is not panned while a pinch is running, so the two gestures do not add up.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && !scaleDetector.isInProgress() && zoom > 1f) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            keepInside();
        }
        // When the first pointer lifts, the finger at index 1 is tracked, so the next move does
        // not jump.
        int keep = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        lastX = event.getX(keep);
        lastY = event.getY(keep);
        return true;
    }

    /**
     * Centres the whole photo in the view.
     */
    private void fit() {
        // Before layout the width is 0, so the call waits for onSizeChanged.
        if (getDrawable() == null || getWidth() == 0) {
            return;
        }
        matrix.setRectToRect(new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
    }

    /**
     * Moves the photo back so no gap shows at an edge it covers, and centres it on an axis it does
     * not fill.
     */
    private void keepInside() {
        RectF rect = new RectF(0, 0, getDrawable() == null ? 0 : getDrawable().getIntrinsicWidth(),
                getDrawable() == null ? 0 : getDrawable().getIntrinsicHeight());
        matrix.mapRect(rect);
        // For example, with a 1000-wide view and a photo spanning 50 to 1250, dx is -50 + 0 = -50.
        float dx = rect.width() <= getWidth() ? getWidth() / 2f - rect.centerX()
                : Math.min(0, -rect.left) + Math.max(0, getWidth() - rect.right);
        float dy = rect.height() <= getHeight() ? getHeight() / 2f - rect.centerY()
                : Math.min(0, -rect.top) + Math.max(0, getHeight() - rect.bottom);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
