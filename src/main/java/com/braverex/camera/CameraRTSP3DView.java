/*
 * Builds a camera view that streams a URL with libVLC. The constructor inflates the layout and
 * creates the LibVLC instance and player, then wires the surface and player listeners, and
 * playCamera starts the stream. Video reaches the screen only while the TextureView's surface is
 * attached to the player's video output, which the surface callbacks attach and detach. The
 * loading overlay stays up until the player reports event type 267, and the isStop flag makes
 * repeated stopCamera calls return early.
 */
package com.braverex.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.braverex.sync.interfaces.camera.CameraSource;
import com.smarthome.main.R;

import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Plays the camera's URL through libVLC onto a TextureView. stopCamera releases the player and
 * libVLC, so a stopped view cannot be played again; Camera3DView builds a new one for each play.
 */
public class CameraRTSP3DView extends CameraView {
    private TextureView textureView;
    private Media media;
    private LibVLC libVLC;
    private ImageView stateLoading;
    private RelativeLayout stateLayout;
    private Context context;
    private MediaPlayer mediaPlayer;
    private boolean isStop;
    private boolean isThumbnail;
    

    public CameraRTSP3DView(Context context, CameraSource cameraSource) {
        super(context, cameraSource);
        Log.e("CameraRTSPView", "" + Uri.parse(cameraSource.getUrl()));
        this.context = context;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // init must run before setAction, since the listeners are registered on the textureView
        // and mediaPlayer that init creates.
        init();
        setAction();
    }

    @Override
    public void playCamera() {
         media = new Media(libVLC, Uri.parse(cameraSource.getUrl()));
         // Hardware decoding is enabled but not forced, so libVLC may fall back to software
         // decoding.
         media.setHWDecoderEnabled(true, false);
         media.addOption(":fullscreen");
         mediaPlayer.setMedia(media);
         mediaPlayer.setAspectRatio("16:9");
        // Releasing the Media right after setMedia relies on the player holding its own reference,
        // taken in setMedia, until play.
        media.release();
        mediaPlayer.play();

    }

    @Override
    public boolean isPlay() {
        // Returns true only when both the user name and the password of the source are non-empty;
        // it does not look at the player state.
        if(!cameraSource.getUserName().isEmpty() && !cameraSource.getPassword().isEmpty())
            return true;
        return false;
    }

    @Override
    public void stopCamera() {
        // Camera3DView stops a view twice (on hiding, then when the panel shows again or the room
        // changes); the second stop finds the player already released.
        if (isStop) {
            return;
        }
        isStop = true;
        // This stops the player and releases it and libVLC, as CameraRTSPView does.
        if (null != mediaPlayer) {
    		mediaPlayer.stop();
            mediaPlayer.release();
            libVLC.release();
            Log.e("Camera3D", "CameraRTSP3DView 111111111");
    	}
        Log.e("Camera3D", "CameraRTSP3DView 22222222222");
    }

    private void init() {
        view = View.inflate(getContext(), R.layout.camera_rtsp_view, null);
        textureView = (TextureView)view.findViewById(R.id.playerView);
        stateLayout = (RelativeLayout)view.findViewById(R.id.stateLayout);
        stateLoading = (ImageView) view.findViewById(R.id.loadingIcon);
        AnimationDrawable frameAnimation = (AnimationDrawable) stateLoading.getDrawable();
        frameAnimation.start();
        textureView.requestLayout();
        textureView.invalidate();
        ArrayList<String> options = new ArrayList<>();
        // The -vvv option turns on libVLC's verbose logging for this instance.
        options.add("-vvv");
        libVLC = new LibVLC(getContext(), options);
        mediaPlayer = new MediaPlayer(libVLC);
    }

    private void setAction() {
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                IVLCVout vout = mediaPlayer.getVLCVout();
                vout.setVideoView(textureView);
                // The window size passed to libVLC is the surface size in pixels reported by this
                // callback; onSurfaceTextureSizeChanged is empty, so later size changes are not
                // passed on.
                vout.setWindowSize(i, i1);
                vout.attachViews();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int i, int i1) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                mediaPlayer.getVLCVout().detachViews();
                // Returning false tells the TextureView not to release the SurfaceTexture itself.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        mediaPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                switch (event.type) {
                    case 267:
                        // video is rendering: hide the loading overlay
                        if (stateLayout.getVisibility() != View.GONE) {
                            stateLayout.setVisibility(View.GONE);
                        }
                        break;

                }
            }
        });

    }
}
