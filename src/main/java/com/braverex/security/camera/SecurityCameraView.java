/*
 * Base class for the camera views, holding the camera source, its position and the inflated layout
 * that each subclass builds in its constructor and that getView returns.
 */
package com.braverex.security.camera;

import android.content.Context;
import android.view.View;

import com.braverex.sync.interfaces.camera.CameraSource;

public abstract class SecurityCameraView extends View {

    protected CameraSource cameraSource;
    protected int position;

    /**
     * This stays null until a subclass constructor inflates its layout into it.
     */
    protected View view;

    public SecurityCameraView(Context context, CameraSource cameraSource, int position) {
        super(context);
        this.cameraSource = cameraSource;
        this.position = position;
    }

    public abstract void playCamera();
    public abstract void stopCamera();
    public View getView() {
        return view;
    }


}
