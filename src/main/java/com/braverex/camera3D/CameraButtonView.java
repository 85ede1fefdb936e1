/*
 * Inflates the camera button, which starts hidden, and on a click sends SHOW_CAMERA_3D to the
 * handler given at construction. showCameraButton later changes the button's visibility on the UI
 * thread. getView must run before showCameraButton, because it assigns the button.
 */
package com.braverex.camera3D;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.smarthome.main.R;

public class CameraButtonView extends View {

    private LinearLayout cameraButton;
    private Context context;
    private Handler handler;

    public CameraButtonView(Context context,Handler handler){
        super(context);
        this.context = context;
        this.handler = handler;
    }

    public View getView() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewRoot = layoutInflater.inflate(R.layout.activity_camera_button_view, null);
        cameraButton = viewRoot.findViewById(R.id.cameraButton);
        cameraButton.setVisibility(View.GONE);
        cameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler is used without a null check, so the constructor must be given a
                // non-null one.
                Message message = new Message();
                message.what = Camera3D.SHOW_CAMERA_3D;
                handler.sendMessage(message);
            }
        });
        return viewRoot;
    }

    public void showCameraButton(final Boolean isButtonShow) {
        // Posting lets this be called from any thread. The Boolean is unboxed, so passing null
        // would throw.
        cameraButton.post(new Runnable() {
            public void run() {
                if(isButtonShow){
                    cameraButton.setVisibility(View.VISIBLE);
                }else{
                    cameraButton.setVisibility(View.GONE);
                }
            }
        });
    }
}
