/*
 * Inflates a square camera button layout whose button starts hidden and lets callers show or hide
 * it later from any thread.
 */
package com.braverex.app.items.lock;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.smarthome.main.R;

public class LockButtonView extends View {
    private LinearLayout cameraButton;
    private Context context;
    private Handler handler;

    public LockButtonView(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
    }

    /**
     * Each call inflates a new layout and re-points cameraButton at it, so showCameraButton acts
     * on the most recently inflated view and needs getView to have run first.
     */
    public View getView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_camera_button_view, null);
        cameraButton = (LinearLayout) view.findViewById(R.id.cameraButton);
        cameraButton.setVisibility(View.GONE);

        cameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return view;
    }

    public void showCameraButton(final Boolean isButtonShow) {
        // Posting to the button puts the visibility change on its UI thread; a null Boolean fails
        // when it is unboxed.
        cameraButton.post(new Runnable() {
            @Override
            public void run() {
                if (isButtonShow) {
                    cameraButton.setVisibility(View.VISIBLE);
                } else {
                    cameraButton.setVisibility(View.GONE);
                }
            }
        });
    }
}
