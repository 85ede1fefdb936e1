/*
 * Shows a card with a frame animation as a loading indicator. getView inflates wait_screen and
 * starts the animation, and it must be called before getCameraMainLayout or showView, which use
 * the card it finds.
 */
package com.braverex.app.items.lock;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.braverex.sync.interfaces.data.DeviceItem;
import com.smarthome.main.R;

public class WaitScreen extends View {

    private CardView loadingScreen;
    private View view;
    private ImageView loading;
    private DeviceItem deviceItem;
    private Context context;

    public WaitScreen(Context context) {
        super(context);
        this.context = context;
    }

    public View getView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.wait_screen, null);

        loading = view.findViewById(R.id.loading);
        loadingScreen = view.findViewById(R.id.loadingScreen);
        // The cast requires the loading image in the layout to have an AnimationDrawable; start
        // begins playing its frames.
        AnimationDrawable anim =
                (AnimationDrawable) loading.getDrawable();
        anim.start();
        return view;
    }

    public CardView getCameraMainLayout() {
        return loadingScreen;
    }

    /**
     * Posting runs the visibility change on the UI thread, so callers on any thread can use it.
     */
    public void showView(final int Visible) {
        loadingScreen.post(new Runnable() {
            @Override
            public void run() {
                loadingScreen.setVisibility(Visible);
            }
        });
    }
}
