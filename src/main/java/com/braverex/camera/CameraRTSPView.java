/*
 * Streams a camera URL into a TextureView with libVLC, in the same order as the 3D view: the
 * constructor creates the player and listeners, playCamera sets a new Media and plays, and
 * stopCamera stops and releases the player and the LibVLC instance. On each player event of type
 * 267, it hides the loading overlay and, until a capture succeeds, reads the current frame from
 * the TextureView. The first frame that passes checkImage is stored through
 * cameraSource.saveThumbnail and sent to the application handler, and isThumbnail then blocks any
 * further capture.
 */
package com.braverex.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.camera.CameraSource;
import com.smarthome.main.R;

import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Same player setup as the 3D view, and like it, it releases the player on stop. In addition, it
 * saves and posts one thumbnail once video shows.
 */
public class CameraRTSPView extends CameraView {
    private TextureView textureView;
    private Media media;
    private LibVLC libVLC;
    private ImageView stateLoading;
    private RelativeLayout stateLayout;
    private Context context;
    private MediaPlayer mediaPlayer;
    private boolean isStop;
    private boolean isThumbnail;
    

    public CameraRTSPView(Context context, CameraSource cameraSource) {
        super(context, cameraSource);
        Log.e("CameraRTSPView", "" + Uri.parse(cameraSource.getUrl()));
        this.context = context;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // init comes first because setAction registers listeners on the textureView and
        // mediaPlayer that init creates.
        init();
        setAction();
    }

    @Override
    public void playCamera() {
         media = new Media(libVLC, Uri.parse(cameraSource.getUrl()));
         media.setHWDecoderEnabled(true, false);
         media.addOption(":fullscreen");
         mediaPlayer.setMedia(media);
         mediaPlayer.setAspectRatio("16:9");
        // Releasing the Media here relies on the player keeping its own reference from setMedia.
        media.release();
        mediaPlayer.play();

    }

    @Override
    public boolean isPlay() {
        // True only when both stored credentials are non-empty, whether or not the stream is
        // playing.
        if(!cameraSource.getUserName().isEmpty() && !cameraSource.getPassword().isEmpty())
            return true;
        return false;
    }

    @Override
    public void stopCamera() {
        // Stopping comes before release so playback halts while the player is still valid; libVLC
        // is released last, after the player that was built from it.
        isStop = true;
        mediaPlayer.stop();
        mediaPlayer.release();
        libVLC.release();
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
                // The surface size from this callback becomes the libVLC window size.
                vout.setWindowSize(i, i1);
                vout.attachViews();

            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int i, int i1) {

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
                        if (stateLayout.getVisibility() != View.GONE) {
                            stateLayout.setVisibility(View.GONE);
                        }
                        // grab one valid frame as the camera thumbnail
                        if (!isThumbnail) {
                            // getBitmap copies the view's current content at the view's size, or
                            // returns null when no surface is ready; a null or blank frame fails
                            // checkImage, and the next event of type 267 tries again.
                            Bitmap bitmap = textureView.getBitmap();
                            if (checkImage(bitmap)) {
                                cameraSource.saveThumbnail(bitmap);
                                Message msg = new Message();
                                msg.what = 51;
                                // arg1 carries the camera id, and obj carries the same Bitmap
                                // instance that was passed to saveThumbnail.
                                msg.arg1 = cameraSource.getId();
                                msg.obj = bitmap;
                                ApplicationService.appHandler.sendMessage(msg);
                                // The flag is set only after a frame passes checkImage, so failed
                                // captures keep being retried on later events.
                                isThumbnail = true;
                            }
                        }
                        break;
                }
            }
        });

    }
}
