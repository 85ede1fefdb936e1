/*
 * Plays a camera URL through libVLC into a TextureView inside an inflated layout that has a
 * loading overlay. The player's video output is attached when the surface becomes available and
 * detached when the surface is destroyed. Player events drive the overlay: Stopped shows it and
 * restarts playback unless isStop is set, and TimeChanged hides it and publishes the texture view
 * to SecurityActivity. stopCamera sets isStop and releases both the player and libVLC, so the
 * instance cannot play again afterwards.
 */
package com.braverex.security.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.braverex.security.SecurityActivity;
import com.braverex.sync.interfaces.camera.CameraSource;
import com.smarthome.main.R;

import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class SecurityCameraRTSPView extends SecurityCameraView {

    private LibVLC libVLC;
    private MediaPlayer mediaPlayer;
    private Media media;
    private TextureView textureView;
    private RelativeLayout stateLayout;
    private ImageView stateLoading;
    /**
     * Only stopCamera sets this flag; it separates a deliberate stop from a stream that ended,
     * which triggers a restart.
     */
    private boolean isStop;

    public SecurityCameraRTSPView(Context context, CameraSource cameraSource, int position) {
        super(context, cameraSource, position);
        init();
        setAction();
    }

    private void init() {
        view = View.inflate(getContext(), R.layout.security_camera_rtsp_view, null);

        textureView = (TextureView) view.findViewById(R.id.playerView);
        stateLayout = (RelativeLayout) view.findViewById(R.id.stateLayout);
        stateLoading = (ImageView) view.findViewById(R.id.loadingIcon);
        AnimationDrawable drawable = (AnimationDrawable) stateLoading.getDrawable();
        drawable.start();

        textureView.requestLayout();
        textureView.invalidate();

        final ArrayList<String> args = new ArrayList<>();
        // "-vvv" turns on verbose libVLC logging.
        args.add("-vvv");
        libVLC = new LibVLC(getContext(), args);
        mediaPlayer = new MediaPlayer(libVLC);

    }

    private void setAction() {
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int i, int i1) {
                IVLCVout ivlcVlcVout = mediaPlayer.getVLCVout();
                ivlcVlcVout.setVideoView(textureView);
                // The window size is set to the surface's pixel size so libVLC scales the video to
                // fit it.
                ivlcVlcVout.setWindowSize(i, i1);
                ivlcVlcVout.attachViews();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int i, int i1) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Views are detached before the surface goes away so libVLC stops rendering into
                // it.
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
                    case MediaPlayer.Event.Stopped:
                        // Restart the stream unless the camera was stopped on purpose
                        if (!isStop) {
                            stateLayout.setVisibility(VISIBLE);
                            // Shows the loading overlay again and restarts by building a new Media
                            // from the same URL.
                            playCamera();
                        }
                        break;
                    case MediaPlayer.Event.TimeChanged:
                        // TimeChanged fires as playback advances, so the first one means video is
                        // actually running; the static field then points at this most recent
                        // playing view.
                        SecurityActivity.textureView = textureView;
                        if (stateLayout.getVisibility() == VISIBLE) {
                            stateLayout.setVisibility(GONE);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void playCamera() {
        media = new Media(libVLC, Uri.parse(cameraSource.getUrl()));
        media.setHWDecoderEnabled(true, false);
        media.addOption(":fullscreen");

        mediaPlayer.setMedia(media);
        // The aspect ratio is forced to 16:9 whatever the source's shape.
        mediaPlayer.setAspectRatio("16:9");
        // This releases the local Media reference once it has been handed to the player.
        media.release();
            mediaPlayer.play();
    }

    @Override
    public void stopCamera() {
        isStop = true;
        // The next view's TimeChanged event publishes that view.
        SecurityActivity.textureView = null;
        // SecurityActivity stops a view only to discard it, so the player and libVLC are released.
        mediaPlayer.stop();
        mediaPlayer.release();
        libVLC.release();
    }

}
