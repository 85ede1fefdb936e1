/*
 * Base class for camera views. Subclasses fill `view` with their layout, and hosts add that layout
 * through getView and drive playCamera and stopCamera. checkImage judges a bitmap by one sample
 * pixel at its centre.
 */
package com.braverex.acs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

public abstract class AcsView extends View {

    protected View view;

    public AcsView(Context context) {
        super(context);
    }

    public View getView() {
        return view;
    }

    protected boolean checkImage(Bitmap bitmap) {
        if (bitmap == null) {
            Log.e("CameraView", "check bitmap: " + bitmap);
            return false;
        }

        // For a 640x480 bitmap this samples (320, 240); for 1x1 it samples (0, 0).
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);

        // 0 is fully transparent black and Color.BLACK is opaque 0xFF000000. Either one at the
        // centre counts as no picture.
        return !(pixel == 0 || pixel == Color.BLACK);
    }

    public abstract void playCamera();

    public abstract void stopCamera();
}
