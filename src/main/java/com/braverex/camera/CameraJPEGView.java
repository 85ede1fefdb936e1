/*
 * Plays a camera that serves single JPEG snapshots by polling its URL on a background thread,
 * pausing 100 ms after each full response. Each response is decoded into a bitmap and handed to a
 * main-looper handler, which shows it and hides the loading animation. The Basic auth header is
 * built once in the constructor from the camera's user name and password and reused for every
 * request. The first frame that checkImage accepts is saved as the camera's thumbnail and posted
 * to appHandler as message 51. stopCamera hides both images and interrupts the poller.
 */
package com.braverex.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.camera.CameraSource;
import com.smarthome.main.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;

public class CameraJPEGView extends CameraView {

    private ImageView imageJpeg, stateLoading;
    private Thread readData;
    private URI uri;
    private HttpClient httpClient;
    private HttpGet httpGet;
    private String user, password;
    private byte[] buffer;
    /**
     * 400 << 10 is 409,600 bytes (400 KiB); this is only the size of each read chunk, and larger
     * responses are appended chunk by chunk.
     */
    private static final int JPEG_VIDEO_BUFFER_SIZE = 400 << 10;

    private final int UPDATE_CAMERA = 1;
    private final int ERROR_CAMERA = 2;
    private HttpResponse response;
    private Bitmap bitmap;
    private Handler handler;
    /**
     * Makes sure the thumbnail is saved and reported at most once per view.
     */
    private boolean isThumbnail = false;

    public CameraJPEGView(Context context, CameraSource camera) {
        super(context, camera);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.camera_jpeg_view, null);
        imageJpeg = (ImageView) view.findViewById(R.id.cameraView);
        stateLoading = (ImageView) view.findViewById(R.id.loadingIcon);

        AnimationDrawable loadingAnimationDrawable = (AnimationDrawable) stateLoading.getDrawable();
        loadingAnimationDrawable.start();
        user = camera.getUserName();
        password = camera.getPassword();
        buffer = new byte[JPEG_VIDEO_BUFFER_SIZE];
        httpClient = new DefaultHttpClient();
        try {
            // A malformed URL leaves uri null, and read then only reports ERROR_CAMERA.
            uri = new URI(camera.getUrl());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        httpGet = new HttpGet();
        httpGet.setURI(uri);

        UsernamePasswordCredentials creds = new UsernamePasswordCredentials(user, password);
        BasicScheme scheme = new BasicScheme();
        try {
            // BasicScheme builds the Authorization header in advance, so every request carries the
            // credentials without waiting for a challenge.
            httpGet.addHeader(scheme.authenticate(creds, httpGet));
        } catch (AuthenticationException e) {
            e.printStackTrace();
        }
        // read runs on the readData thread, so view changes go through this main-looper handler.
        // UPDATE_CAMERA does nothing while bitmap is null, which keeps the last frame on screen.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == UPDATE_CAMERA && bitmap != null) {
                    stateLoading.setVisibility(View.GONE);
                    imageJpeg.setImageBitmap(bitmap);
                }else if (msg.what == ERROR_CAMERA) {
                    stateLoading.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    @Override
    public void playCamera() {
        // Interrupts any earlier poller, which ends at its next interrupted check or during its
        // sleep, before a new one starts.
        if (readData != null)
            readData.interrupt();
        readData = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt during the sleep throws InterruptedException and ends the
                    // thread; an interrupt during read is caught by the next loop check.
                    while (!Thread.interrupted()) {
                        read();
                        Thread.sleep(100);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        readData.start();
    }

    @Override
    public boolean isPlay() {
        // Returns true only when both values are non-empty; otherwise CameraActivity asks for
        // credentials instead of playing.
        return !cameraSource.getUserName().isEmpty() && !cameraSource.getPassword().isEmpty();
    }

    @Override
    public void stopCamera() {
        // Posted to each view's queue, so the hide runs on the UI thread.
        imageJpeg.post(new Runnable() {
            @Override
            public void run() {
                imageJpeg.setVisibility(View.GONE);
            }
        });
        stateLoading.post(new Runnable() {
            @Override
            public void run() {
                stateLoading.setVisibility(View.GONE);
            }
        });

        if (readData != null)
            readData.interrupt();
    }

    /**
     * Each call makes one complete HTTP GET, so one response gives one image.
     */
    private void read() {
        if (uri == null) {
            handler.sendEmptyMessage(ERROR_CAMERA);
            return;
        }
        try {
            response = httpClient.execute(httpGet);
            InputStream in = response.getEntity().getContent();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int lineReadJpegCount;
            // Reads to the end of the stream, so the response body is gathered whole before
            // decoding.
            while ((lineReadJpegCount = in.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, lineReadJpegCount);
            }
            // decodeByteArray returns null for bytes that are not an image.
            bitmap = BitmapFactory.decodeByteArray(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            if (!isThumbnail && checkImage(bitmap)) {
                cameraSource.saveThumbnail(bitmap);
                Message msg1 = new Message();
                msg1.what = 51;
                msg1.arg1 = cameraSource.getId();
                msg1.obj = bitmap;
                ApplicationService.appHandler.sendMessage(msg1);
                isThumbnail = true;
            }
            // Sent after the thumbnail step, whether or not a thumbnail was saved.
            handler.sendEmptyMessage(UPDATE_CAMERA);
        } catch (IOException e) {
            // A network error shows the loading icon again, and the loop tries again after its 100
            // ms pause.
            handler.sendEmptyMessage(ERROR_CAMERA);
            e.printStackTrace();
        }
    }
}
