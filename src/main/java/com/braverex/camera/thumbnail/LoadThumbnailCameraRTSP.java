/*
 * Captures a thumbnail from an RTSP camera by playing the stream through LibVLC into a TextureView
 * and copying the view's pixels once playback time moves. The constructor creates LibVLC and the
 * player and registers both listeners. startLoadThumbnail sets the media, starts playback and arms
 * the WaitTimer. The player's event listener checks the timer on each event, tests a TextureView
 * snapshot on TimeChanged, and restarts playback if the stream stops on its own. Success or
 * timeout posts a message to ApplicationService.appHandler and calls stopLoadThumbnail, which
 * releases the player and LibVLC.
 */
package com.braverex.camera.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Message;
import android.view.TextureView;
import android.view.View;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.camera.CameraSource;
import com.braverex.util.WaitTimer;
import com.smarthome.main.R;

import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class LoadThumbnailCameraRTSP extends LoadThumbnailCamera {
    private TextureView textureView;
    private Media media;
    private MediaPlayer mediaPlayer;
    private LibVLC libVLC;
    /**
     * Set by the first stopLoadThumbnail. The Stopped handler reads it to tell a requested stop
     * from one the stream caused.
     */
    private boolean isStop;
    /**
     * Keeps the timeout message to one per start, since events keep arriving after the timer
     * reaches zero. startLoadThumbnail clears it.
     */
    private boolean timeoutSent;

    public LoadThumbnailCameraRTSP(Context context, CameraSource source) {
        super(context, source);
        init();
        setAction();
    }

    @Override
    public void startLoadThumbnail() {
        media = new Media(libVLC, Uri.parse(cameraSource.getUrl()));
        mediaPlayer.setMedia(media);
        // The local Media reference is released once the player has been given it.
        media.release();
        mediaPlayer.play();
        waitTimerThumbnail = new WaitTimer(20000);
        timeoutSent = false;
    }

    @Override
    public void stopLoadThumbnail() {
        // isStop is never cleared: the first stop releases the player and libVLC, and a later stop
        // (the bar closing after the thumbnail came) does nothing. CameraBarItem builds a new
        // loader for each load.
        if (isStop) {
            return;
        }
        isStop = true;
        mediaPlayer.stop();
        mediaPlayer.release();
        libVLC.release();
    }

    private void init() {
        view = View.inflate(getContext(), R.layout.camera_rtsp_view, null);
        textureView = view.findViewById(R.id.playerView);

        ArrayList<String> options = new ArrayList<>();
        options.add("-vvv");
        libVLC = new LibVLC(getContext(), options);

        mediaPlayer = new MediaPlayer(libVLC);
    }

    private void setAction() {
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Video output is attached only when the surface exists; before that getBitmap has
                // nothing to copy and checkImage rejects its null result.
                IVLCVout vlcout = mediaPlayer.getVLCVout();
                vlcout.setVideoView(textureView);
                vlcout.attachViews();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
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
                // Checked on every event, not only TimeChanged, so any player activity after the
                // deadline triggers the timeout.
                if (!timeoutSent && waitTimerThumbnail.getRemainTime() == 0) {
                    timeoutSent = true;
                    Message msg = new Message();
                    msg.what = 64;
                    msg.arg1 = cameraSource.getId();
                    ApplicationService.appHandler.sendMessage(msg);
                    stopLoadThumbnail();
                }
                switch (event.type) {
                    case MediaPlayer.Event.TimeChanged:
                        // getBitmap copies the frame the TextureView is showing, and it is only
                        // taken once playback time advances.
                        Bitmap bitmap = textureView.getBitmap();
                        if (checkImage(bitmap)) {
                            cameraSource.saveThumbnail(bitmap);
                            Message msg = new Message();
                            msg.what = 50;
                            msg.arg1 = cameraSource.getId();
                            msg.obj = bitmap;
                            ApplicationService.appHandler.sendMessage(msg);
                            stopLoadThumbnail();
                        }
                        break;
                    case MediaPlayer.Event.Stopped:
                        // A Stopped event that follows stopLoadThumbnail finds isStop set and is
                        // ignored. Otherwise the stream ended by itself and playback starts again,
                        // which also resets the timer and timeoutSent.
                        if (!isStop) {
                            startLoadThumbnail();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
