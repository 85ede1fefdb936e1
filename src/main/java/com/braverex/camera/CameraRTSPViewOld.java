/*
 * Streams a camera URL into a TextureView with libVLC and restarts playback by itself when the
 * player raises event type 262, unless stopCamera set isStop first. playCamera clears isStop and
 * builds a fresh Media each time, so each restart reopens the URL. As in CameraRTSPView, event
 * type 267 hides the loading overlay, and the first frame that passes checkImage is saved as the
 * thumbnail and posted to the application handler. Here the :fullscreen option goes to the LibVLC
 * instance rather than to each Media.
 */
package com.braverex.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Message;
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

public class CameraRTSPViewOld extends CameraView {
    private TextureView textureView;
    private Media media;
    private LibVLC libVLC;
    private ImageView stateLoading;
    private RelativeLayout stateLayout;
    private MediaPlayer mediaPlayer;
    private boolean isStop;
    private boolean isThumbnail;
    

    public CameraRTSPViewOld(Context context, CameraSource cameraSource) {
        super(context, cameraSource);
        Log.e("CameraRTSPView", "" + Uri.parse(cameraSource.getUrl()));
        init();
        setAction();
    }

    @Override
    public void playCamera() {
         // Cleared on each call, including automatic restarts, so only a stopCamera made after
         // this point suppresses the next restart.
         isStop = false;
         media = new Media(libVLC, Uri.parse(cameraSource.getUrl()));
         // No hardware-decoder or aspect-ratio settings are applied here, so the player uses
         // libVLC's defaults for both.
         mediaPlayer.setMedia(media);
        // The player keeps its own reference from setMedia, which lets this Media be released
        // before play.
        media.release();
        mediaPlayer.play();

    }

    @Override
    public boolean isPlay() {
        if(!cameraSource.getUserName().isEmpty() && !cameraSource.getPassword().isEmpty())
            return true;
        return false;
    }

    @Override
    public void stopCamera() {
        // Setting the flag before stop means any event raised by the stop already sees isStop as
        // true, so the listener does not call playCamera.
        isStop = true;
        // stop is called in every state, including opening and buffering. The player and libVLC
        // are then released, as CameraRTSPView does, so this view cannot be played again.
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
        // Here :fullscreen is passed as a LibVLC instance option, and no -vvv verbose flag is
        // added.
        options.add(":fullscreen");
        libVLC = new LibVLC(getContext(), options);
        mediaPlayer = new MediaPlayer(libVLC);
    }

    private void setAction() {
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                IVLCVout vout = mediaPlayer.getVLCVout();
                vout.setVideoView(textureView);
                // No window size is set before attaching here; the two logs that follow compare
                // the callback size with the view's measured size.
                vout.attachViews();
                Log.e("CameraRTSPView", "onSurfaceTextureAvailable Width: " + i + " Height: " + i1);
                Log.e("CameraRTSPView", "Width: " + textureView.getWidth() + " Height: " + textureView.getHeight());

            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int i, int i1) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                mediaPlayer.getVLCVout().detachViews();
                // false leaves release of the SurfaceTexture to the app rather than to the
                // TextureView.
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
                        // The frame is read on every event of type 267, before the isThumbnail
                        // test; it is only used while no thumbnail has been saved.
                        Bitmap bitmap = textureView.getBitmap();
                        if(!isThumbnail && checkImage(bitmap)) {
                            cameraSource.saveThumbnail(bitmap);
                            Message msg = new Message();
                            msg.what = 51;
                            msg.arg1 = cameraSource.getId();
                            msg.obj = bitmap;
                            ApplicationService.appHandler.sendMessage(msg);
                            isThumbnail = true;
                        }
                        break;
                    case 262:
                        // restart playback unless stopped on purpose
                        if (!isStop) {
                            // 262 is the last case, so its lack of a break has no effect.
                            playCamera();
                        }
                }
            }
        });

    }
}
