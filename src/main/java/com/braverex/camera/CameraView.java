/*
 * Base class for the camera views. It holds the CameraSource and the layout that subclasses
 * inflate into view, which getView returns, and it declares playCamera, isPlay and stopCamera for
 * subclasses to implement.
 */
package com.braverex.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.braverex.sync.interfaces.camera.CameraSource;

public abstract class CameraView extends View {
    protected View view;
    protected CameraSource cameraSource;

    public CameraView(Context context, CameraSource cameraSource) {
        super(context);
        this.cameraSource = cameraSource;
    }

    public abstract void playCamera();
    public abstract boolean isPlay();
    public abstract void stopCamera();

    public View getView() {
        return view;
    }

    // a frame counts as valid when its center pixel is neither transparent nor black
    protected boolean checkImage(Bitmap bitmap){
        if(bitmap == null)
            return false;
        // Samples the center by integer division: a 1920x1080 frame checks pixel (960, 540), and a
        // 1x1 frame checks (0, 0).
        int pixel = bitmap.getPixel(bitmap.getWidth()/2,bitmap.getHeight()/2);
        return pixel != 0 && pixel != Color.BLACK;
    }
}
