/*
 * VideoView that takes exactly the size its parent offers and reports playback errors to the
 * owning video screen as a message with code 15.
 */
package com.braverex.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.widget.VideoView;

public class MyVideoView extends VideoView {
    private VideoScreen videoScreen;

    public MyVideoView(Context context, VideoScreen vs) {
        super(context);
        videoScreen = vs;
        // The listener field is already set here because field initializers run before the
        // constructor body.
        setOnErrorListener(onErrorListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Using the spec sizes unchanged fills the offered area and ignores the video's aspect
        // ratio.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public void playVideo(String path) {
        try {
            if (isPlaying()) {
                stopPlayback();
            }
            setVideoURI(Uri.parse(path));
            requestFocus();
            start();
        } catch (Exception e) {
            // playback failures are ignored
        }
    }

    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Message msg = new Message();
            msg.what = 15;
            videoScreen.sendMessage(msg);
            // Returning false leaves the error unhandled as far as VideoView is concerned, so its
            // own error handling still runs after the message is sent.
            return false;
        }
    };
}
