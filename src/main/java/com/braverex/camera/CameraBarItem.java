/*
 * A single camera's tile in the bar: it inflates camera_item, shows the camera's name and any
 * saved thumbnail, and reports taps and thumbnails to the shared ApplicationService.appHandler.
 * updateThumbnail either posts the saved thumbnail at once as message 50 or starts a type-specific
 * loader whose view is laid over the tile. setThumbnail shows a bitmap and removes that overlay,
 * and closeUpdateImageCamera stops the loader. Callers place the inflated view from getView, not
 * this View object itself.
 */
package com.braverex.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braverex.camera.thumbnail.LoadThumbnailCamera;
import com.braverex.camera.thumbnail.LoadThumbnailCameraJPEG;
import com.braverex.camera.thumbnail.LoadThumbnailCameraMJPEG;
import com.braverex.camera.thumbnail.LoadThumbnailCameraRTSP;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.camera.CameraSource;
import com.smarthome.main.R;

public class CameraBarItem extends View {

    private View view;
    public static Handler handler;
    private RelativeLayout cameraView;
    private ImageView cameraIcon;
    private TextView cameraName;
    private CameraSource cameraSource;
    /**
     * The loader from the latest updateThumbnail call that needed one; it is null before that, and
     * also when the type was none of the three.
     */
    private LoadThumbnailCamera loadThumbnailCamera;

    public CameraBarItem(Context context, final CameraSource cameraSource) {
        super(context);
        this.cameraSource = cameraSource;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; CameraActivity adds it to the bar's listCameraLayout.
        view = inflater.inflate(R.layout.camera_item, null);
        cameraIcon = (ImageView) view.findViewById(R.id.cameraIcon);
        cameraView = (RelativeLayout) view.findViewById(R.id.cameraView);
        cameraName = (TextView) view.findViewById(R.id.cameraName);
        if (cameraSource.getThumbnail() != null)
            cameraIcon.setImageBitmap(cameraSource.getThumbnail());
        cameraName.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaWorld-Regular.ttf"));
        cameraName.setText(this.cameraSource.getName());
        // A tap sends message 52 with this camera's id, and CameraActivity then switches to that
        // camera.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Message msg = new Message();
                msg.what = 52;
                msg.arg1 = cameraSource.getId();
                ApplicationService.appHandler.sendMessage(msg);
            }
        });
    }

    public View getView() {
        return view;
    }

    public void updateThumbnail() {
        // With a saved thumbnail it posts message 50 at once, which also moves the chain on, so
        // cameras that already have thumbnails are passed through without any loading.
        if (cameraSource.getThumbnail() != null) {
            Message msg = new Message();
            msg.what = 50;
            msg.arg1 = cameraSource.getId();
            msg.obj = cameraSource.getThumbnail();
            ApplicationService.appHandler.sendMessage(msg);
        } else {
            switch (cameraSource.getType()) {
                case "rtsp":
                    loadThumbnailCamera = new LoadThumbnailCameraRTSP(getContext(), cameraSource);
                    break;
                case "jpeg":
                    loadThumbnailCamera = new LoadThumbnailCameraJPEG(getContext(), cameraSource);
                    break;
                case "mjpeg":
                    loadThumbnailCamera = new LoadThumbnailCameraMJPEG(getContext(), cameraSource);
                    break;
                default:
                    break;
            }
            if (loadThumbnailCamera != null) {
                // The loader's view stays over cameraView until setThumbnail removes it.
                cameraView.addView(loadThumbnailCamera.getView());
                loadThumbnailCamera.startLoadThumbnail();
            }
        }
    }

    public void setThumbnail(Bitmap thumbnail) {
        cameraIcon.setImageBitmap(thumbnail);
        // The loader's view (its loading icon) no longer covers the thumbnail.
        if (loadThumbnailCamera != null)
            cameraView.removeView(loadThumbnailCamera.getView());
    }

    /**
     * Does nothing when no loader was ever started.
     */
    public void closeUpdateImageCamera() {
        if (loadThumbnailCamera != null) {
            loadThumbnailCamera.stopLoadThumbnail();
        }
    }

    public void setActive(boolean active) {
        // Sets the icon's selected state; the layout decides how that state looks.
        cameraIcon.setSelected(active);
    }

    public CameraSource getCameraSource() {
        return cameraSource;
    }

    public String getName() {
        return cameraSource.getName();
    }
}
