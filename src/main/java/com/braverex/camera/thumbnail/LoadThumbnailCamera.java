/*
 * Base for the camera thumbnail loaders. It holds the camera source, the view each subclass
 * inflates and the WaitTimer each subclass starts, and it supplies the frame test that every
 * subclass uses before keeping an image.
 */
package com.braverex.camera.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.braverex.sync.interfaces.camera.CameraSource;
import com.braverex.util.WaitTimer;

public abstract class LoadThumbnailCamera extends View {
    protected View view;
    protected CameraSource cameraSource;
    protected WaitTimer waitTimerThumbnail;

    public LoadThumbnailCamera(Context context,
                               CameraSource source) {
        super(context);
        this.cameraSource = source;
    }

    public View getView() {
        return view;
    }

    public abstract void startLoadThumbnail();

    public abstract void stopLoadThumbnail();

    /**
     * Samples only the center pixel, so a 640x480 frame is judged by (320, 240). A null bitmap, a
     * pixel value of 0 (fully transparent) or opaque black rejects the frame.
     */
    protected boolean checkImage(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }

        int x = bitmap.getWidth() / 2;
        int y = bitmap.getHeight() / 2;

        int center = bitmap.getPixel(x, y);

        if (center != 0 && center != Color.BLACK) {
            return true;
        } else {
            return false;
        }
    }
}
