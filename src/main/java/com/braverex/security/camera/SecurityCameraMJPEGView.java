/*
 * Keeps one authenticated HTTP response open and pulls frames from it one after another, decoding
 * each into the shared bitmap field and posting UPDATE_CAMERA to a main-looper handler. The stream
 * field carries the open body across read() calls. An IOException clears it and releases the
 * connection, so the next call requests the stream again. stopCamera hides both image views,
 * interrupts the reading thread and aborts the request.
 */
package com.braverex.security.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.NetworkOnMainThreadException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.braverex.camera.CameraMJPEGView;
import com.braverex.sync.interfaces.camera.CameraSource;
import com.smarthome.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.Header;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Camera view for MJPEG sources. It reuses the JPEG view's layout and, after playCamera(), calls
 * read() on a background thread for each frame of the camera's multipart stream as it
 * arrives.
 */
public class SecurityCameraMJPEGView extends SecurityCameraView {

    private String user;
    private String password;
    private URI uri;
    private HttpGet httpGet;
    private HttpClient httpClient;
    /**
     * This is the open response body. While it is non-null, each read() continues on the same
     * connection; when it is null, the next read() executes the request again.
     */
    private InputStream stream;
    private Bitmap bitmap;
    private ImageView stateLoading;
    private ImageView imageMjpeg;
    private Thread readData;
    /**
     * These are the message codes sent from the reading thread to the handler.
     */
    private final int UPDATE_CAMERA = 1, ERROR_CAMERA = 2;
    private Handler handler;

    public SecurityCameraMJPEGView(Context context, CameraSource cameraSource, int position) {
        super(context, cameraSource, position);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.security_camera_jpeg_view, null);

        imageMjpeg = (ImageView) view.findViewById(R.id.cameraView);
        stateLoading = (ImageView) view.findViewById(R.id.loadingIcon);
        AnimationDrawable drawable = (AnimationDrawable) stateLoading.getDrawable();
        drawable.start();

        user = cameraSource.getUserName();
        password = cameraSource.getPassword();
        try {
            // A URL that fails to parse leaves uri null, and read() then only reports
            // ERROR_CAMERA.
            uri = new URI(cameraSource.getUrl());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        httpClient = new DefaultHttpClient();
        httpGet = new HttpGet();
        httpGet.setURI(uri);
        UsernamePasswordCredentials creds = new UsernamePasswordCredentials(user, password);
        BasicScheme scheme = new BasicScheme();
        try {
            // The Authorization header is built once and reused for every reconnect.
            Header header = scheme.authenticate(creds, httpGet);
            httpGet.addHeader(header);

        } catch (AuthenticationException e) {
            e.printStackTrace();
        }

        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A null bitmap from undecodable frame bytes leaves the display as it is.
                if (msg.what == UPDATE_CAMERA && bitmap != null) {
                        imageMjpeg.setImageBitmap(bitmap);
                        stateLoading.setVisibility(View.GONE);

                } else if (msg.what == ERROR_CAMERA) {
                    stateLoading.setVisibility(VISIBLE);
                }
            }
        };
    }

    @Override
    public void playCamera() {
        // While the stream is open there is no fixed delay, so frames are shown as fast as read()
        // returns them.
        readData = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!Thread.interrupted()) {
                        read();
                        // After an error, at most five retries per second; an interrupt during
                        // this sleep ends the loop.
                        if (stream == null)
                            Thread.sleep(200);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        readData.start();
    }

    @Override
    public void stopCamera() {
        // Both the image and the loading icon are hidden, so a stopped view shows neither.
        imageMjpeg.setVisibility(GONE);
        stateLoading.setVisibility(GONE);
        if (null != readData) {
            readData.interrupt();
        }
        // Aborting the request closes the connection so that a read waiting on the stream does not
        // hold the thread until the next frame arrives.
        httpGet.abort();
    }

    /**
     * Each caught failure sends ERROR_CAMERA, which shows the loading icon again; a failed stream
     * is requested anew at the next read.
     */
    private void read() {
        try {
            if (uri == null) {
                handler.sendEmptyMessage(ERROR_CAMERA);
                return;
            }
            if (stream == null) {
                stream = httpClient.execute(httpGet).getEntity().getContent();
            }
            byte[] frame = CameraMJPEGView.readFrame(stream);
            // The frame bytes come from the shared stream opened above.
            bitmap = BitmapFactory.decodeByteArray(frame, 0, frame.length);
            handler.sendEmptyMessage(UPDATE_CAMERA);
        } catch (IOException exception) {
            // The stream is cleared and the connection released so the next read() reconnects on a
            // fresh connection; the 200 ms sleep in playCamera limits how fast these retries
            // happen.
            stream = null;
            httpGet.releaseConnection();
            handler.sendEmptyMessage(ERROR_CAMERA);
            exception.printStackTrace();
        } catch (NetworkOnMainThreadException exception) {
            // In this case and for IllegalArgumentException, the stream is kept, so the next
            // read() continues on the same connection.
            handler.sendEmptyMessage(ERROR_CAMERA);
            exception.printStackTrace();

        } catch (IllegalArgumentException exception) {
            handler.sendEmptyMessage(ERROR_CAMERA);
            exception.printStackTrace();
        }
    }

    private static final int JPEG_VIDEO_BUFFER_SIZE = 400 * 1024;

}
