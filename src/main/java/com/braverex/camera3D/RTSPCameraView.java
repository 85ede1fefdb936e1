/*
 * Streams the source's URL through libVLC onto a TextureView, with a looping loading animation
 * shown until a player event hides it. The constructor creates the LibVLC instance and the player
 * once and wires their listeners. The texture listener attaches and detaches video output as the
 * surface appears and goes away. playCamera gives the player a fresh Media for the URL and starts
 * it, and player events restart playback unless isStop is set.
 */
package com.braverex.camera3D;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.braverex.camera.CameraView;
import com.braverex.sync.interfaces.camera.CameraSource;
import com.smarthome.main.R;

import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class RTSPCameraView extends CameraView {
    private TextureView textureView;
    private LibVLC libVLC;
    private MediaPlayer mediaPlayer;
    private Media media;
    private RelativeLayout stateLayout;
    private ImageView stateLoading;
    private boolean isStop;
    private boolean isThumbnail;

    public RTSPCameraView(Context context, CameraSource cameraSource) {
        super(context, cameraSource);
        init();
        setAction();
    }

    /**
     * Playable means the source has both a non-empty user name and a non-empty password; otherwise
     * callers open a credentials dialog.
     */
    @Override
    public boolean isPlay() {
        return !cameraSource.getUserName().isEmpty() && !cameraSource.getPassword().isEmpty();
    }

    @Override
    public void playCamera() {
        Log.e("CameraRTSPView", "" + cameraSource.getUrl());
        // Cleared so that the event listener's restart branch applies to this run.
        isStop = false;
        media = new Media(libVLC, Uri.parse(cameraSource.getUrl()));
        mediaPlayer.setMedia(media);
        // The local Media reference is released once the player has been given it; a new Media is
        // built on every call.
        media.release();
        mediaPlayer.play();
    }

    @Override
    public void stopCamera() {
        // Set before stopping, so that no later player event restarts playback.
        isStop = true;
        // The player and libVLC are then released, as CameraRTSPView does, so this view cannot be
        // played again.
        mediaPlayer.stop();
        mediaPlayer.release();
        libVLC.release();
    }

    /**
     * Must run before setAction, which registers listeners on the texture view and the player
     * created here. The "-vvv" option asks libVLC for verbose logging.
     */
    private void init() {
        view = View.inflate(getContext(),R.layout.rtsp_camera_view,null);
        textureView = (TextureView) view.findViewById(R.id.playerView);
        stateLayout = (RelativeLayout) view.findViewById(R.id.stateLayout);
        stateLoading = (ImageView) view.findViewById(R.id.loadingIcon);
        AnimationDrawable stateAnimation = (AnimationDrawable) stateLoading.getDrawable();
        stateAnimation.start();
        textureView.requestLayout();
        textureView.invalidate();
        ArrayList<String> options = new ArrayList<>();
        options.add("-vvv");
        libVLC = new LibVLC(getContext(), options);
        mediaPlayer = new MediaPlayer(libVLC);
    }

    private void setAction() {
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Video output is attached only while the texture surface exists and is detached
                // when the surface is destroyed, so the player always draws onto the current
                // surface.
                final IVLCVout vlcVout = mediaPlayer.getVLCVout();
                vlcVout.setVideoView(textureView);
                vlcVout.attachViews();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                mediaPlayer.getVLCVout().detachViews();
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
                        // hide the loading state once the stream reports progress
                        if (stateLayout.getVisibility() != View.GONE) {
                            stateLayout.setVisibility(View.GONE);
                        }
                        break;
                    case 262:
                        // restart playback unless it was stopped on purpose
                        if (!isStop) {
                            playCamera();
                        }
                        break;
                }
            }
        });
    }
}
