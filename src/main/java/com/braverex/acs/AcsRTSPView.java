/*
 * Plays the stream at ApplicationService.acsData's URL through LibVLC into a TextureView. The
 * constructor builds one LibVLC instance and one MediaPlayer that last as long as the view.
 * playCamera makes a new Media on each call, stopCamera only stops playback, and releaseCamera
 * frees both objects, so no play should follow it. Video output is attached when the texture
 * surface becomes available and detached when that surface is destroyed.
 */
package com.braverex.acs;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class AcsRTSPView extends AcsView {
    private LibVLC libVLC;
    private MediaPlayer mediaPlayer;
    private TextureView textureView;
    private ImageView loadingIcon;
    private boolean isStop;
    private Media media;
    private RelativeLayout stateLayout;

    public AcsRTSPView(Context context) {
        super(context);
        init();
        setAction();
    }

    @Override
    public void stopCamera() {
        isStop = true;
        // Stop is skipped when nothing is playing, so stopping twice or before any play does
        // nothing.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }


    }

    /**
     * AcsActivity stops this view on pause and plays it again on resume, so the player and libVLC
     * are released only here, when the screen is destroyed.
     */
    public void releaseCamera() {
        mediaPlayer.release();
        libVLC.release();
    }

    @Override
    public void playCamera() {
        // A new Media is built on each play, so a changed URL in acsData takes effect on the next
        // resume.
        media = new Media(libVLC, Uri.parse(ApplicationService.acsData.getUrl()));
        Log.e("AcsRTSPView","" +  Uri.parse(ApplicationService.acsData.getUrl()));
        // Hardware decoding is enabled, and the second argument, false, leaves it unforced.
        media.setHWDecoderEnabled(true, false);
        media.addOption(":fullscreen");
        mediaPlayer.setMedia(media);
        mediaPlayer.setAspectRatio("16:9");
        // The local Media handle is released once it has been set on the player.
        media.release();
        mediaPlayer.play();

    }

    private void init() {
        view = View.inflate(getContext(), R.layout.acs_rtsp_view, null);
        textureView = (TextureView) view.findViewById(R.id.playerView);
        stateLayout = (RelativeLayout) view.findViewById(R.id.stateLayout);
        loadingIcon = (ImageView) view.findViewById(R.id.loadingIcon);
        // The cast requires the loading icon's drawable to be an AnimationDrawable, and the
        // animation starts as soon as the view is built.
        AnimationDrawable loadingAnimation = (AnimationDrawable) loadingIcon.getDrawable();
        loadingAnimation.start();

        ArrayList<String> options = new ArrayList<>();
        options.add("-vvv");
        libVLC = new LibVLC(getContext(), options);

        mediaPlayer = new MediaPlayer(libVLC);

    }

    private void setAction() {
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

                IVLCVout vout = mediaPlayer.getVLCVout();
                // The window size passed is the surface's own, so the video output matches the
                // current TextureView size.
                vout.setVideoView(textureView);
                vout.setWindowSize(width, height);
                vout.attachViews();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

                // Video output is detached, and returning true lets the TextureView release the
                // SurfaceTexture.
                mediaPlayer.getVLCVout().detachViews();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        mediaPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                // Only event type 267 is handled. It hides stateLayout, and later events of that
                // type find it already gone.
                if (event.type == 267) {
                    if (stateLayout.getVisibility() == View.VISIBLE)
                        stateLayout.setVisibility(View.GONE);
                }
            }
        });

    }


}
