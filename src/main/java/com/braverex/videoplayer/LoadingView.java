/*
 * Wraps an ImageView that shows the animated loading drawable, centred once over the video screen
 * at construction time and left hidden. The caller adds getLoading() to a layout; showLoading and
 * hideLoading then switch visibility and the animation together.
 */
package com.braverex.videoplayer;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.smarthome.main.R;

public class LoadingView {
    private ImageView loading;
    private AnimationDrawable animationDrawable;
    private int width;
    private int height;

    public LoadingView(Context context, int width, int height, VideoScreen videoScreen) {
        this.width = width;
        this.height = height;
        loading = new ImageView(context);
        loading.setBackgroundResource(R.drawable.loading);
        // A size of -1 falls back to 120, and the stored size drives the centring: on a screen
        // 1280 wide the view sits at x = (1280 - 120) / 2 = 580.
        if (width == -1) {
            this.width = 120;
        }
        if (height == -1) {
            this.height = 120;
        }
        loading.setX((videoScreen.getWidth() - this.width) / 2);
        loading.setY((videoScreen.getHeight() - this.height) / 2);
        loading.setVisibility(View.GONE);
        animationDrawable = (AnimationDrawable) loading.getBackground();
        animationDrawable.setCallback(loading);
    }

    public ImageView getLoading() {
        return loading;
    }

    public AnimationDrawable getAnimationDrawable() {
        return animationDrawable;
    }

    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
        animationDrawable.start();
    }

    public void hideLoading() {
        if (loading.isShown()) {
            animationDrawable.stop();
            loading.setVisibility(View.GONE);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
