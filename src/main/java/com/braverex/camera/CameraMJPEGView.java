package com.braverex.camera;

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

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.camera.CameraSource;
import com.smarthome.main.R;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Uses the same layout, handler and credential rule as the JPEG view, but keeps one multipart
 * (x-mixed-replace) stream open and takes each frame as it arrives, retrying every 200 ms after an error.
 */
public class CameraMJPEGView extends CameraView {

    private Bitmap bitmap;
    private Thread readData;
    private URI uri;
    private HttpGet httpGet;
    private HttpClient httpClient;
    private InputStream stream;
    private String user, password;
    private static final int JPEG_VIDEO_BUFFER_SIZE = 400 << 10;
    private ImageView imageMjpeg, stateLoading;
    private boolean isThumbnail = false;

    private final int UPDATE_CAMERA = 1;
    private final int ERROR_CAMERA = 2;
    private Handler handler;

    public CameraMJPEGView(Context context, CameraSource camera) {
        super(context, camera);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.camera_jpeg_view, null);
        imageMjpeg = (ImageView) view.findViewById(R.id.cameraView);
        stateLoading = (ImageView) view.findViewById(R.id.loadingIcon);

        AnimationDrawable loadingAnimationDrawable = (AnimationDrawable) stateLoading.getDrawable();
        loadingAnimationDrawable.start();
        user = camera.getUserName();
        password = camera.getPassword();
        try {
            uri = new URI(camera.getUrl());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        httpClient = new DefaultHttpClient();
        httpGet = new HttpGet();
        httpGet.setURI(uri);

        UsernamePasswordCredentials creds = new UsernamePasswordCredentials(user, password);
        BasicScheme scheme = new BasicScheme();
        try {
            httpGet.addHeader(scheme.authenticate(creds, httpGet));
        } catch (AuthenticationException e) {
            e.printStackTrace();
        }
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A null bitmap leaves the current image and loading icon as they are.
                if (msg.what == UPDATE_CAMERA && bitmap != null) {
                    imageMjpeg.setImageBitmap(bitmap);
                    stateLoading.setVisibility(View.GONE);
                }else if (msg.what == ERROR_CAMERA) {
                    stateLoading.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    @Override
    public void playCamera() {
        readData = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!Thread.interrupted()) {
                        read();
                        // After an error, 200 ms between reads gives at most 5 retries per second.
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
    public boolean isPlay() {
        // The stream plays only when both user name and password are non-empty.
        return !cameraSource.getUserName().isEmpty() && !cameraSource.getPassword().isEmpty();
    }

    @Override
    public void stopCamera() {
        // The loop ends at its next interrupted() check or during sleep; the stream is closed.
        if (readData != null)
            readData.interrupt();
        httpGet.abort();
    }

    /**
     * The next part of a multipart stream: its headers up to the blank line, then the JPEG of its
     * Content-Length.
     */
    public static byte[] readFrame(InputStream in) throws IOException {
        String headers = "";
        while (!headers.endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0)
                throw new EOFException();
            headers += (char) b;
        }
        byte[] frame = new byte[Integer.parseInt(headers.toLowerCase().replaceAll("(?s).*content-length: *(\\d+).*", "$1"))];
        new DataInputStream(in).readFully(frame);
        return frame;
    }

    private void read() {
        try {
            // The request is sent once; each read takes the stream's next frame.
            if (uri == null) {
                handler.sendEmptyMessage(ERROR_CAMERA);
                return;
            }
            if (stream == null)
                stream = httpClient.execute(httpGet).getEntity().getContent();
            byte[] frame = readFrame(stream);
            bitmap = BitmapFactory.decodeByteArray(frame, 0, frame.length);

            // decodeByteArray returns null for a frame that is no picture, and the handler ignores
            // UPDATE_CAMERA while bitmap is null.
            handler.sendEmptyMessage(UPDATE_CAMERA);
            // The thumbnail is saved and sent as message 51 only once per view.
            if (!isThumbnail && checkImage(bitmap)) {
                cameraSource.saveThumbnail(bitmap);
                Message msg1 = new Message();
                msg1.what = 51;
                msg1.arg1 = cameraSource.getId();
                msg1.obj = bitmap;
                ApplicationService.appHandler.sendMessage(msg1);
                isThumbnail = true;
            }
        } catch (IOException | NetworkOnMainThreadException | IllegalArgumentException e) {
            // The next read sends the request again (a refused one ends at once, without a frame).
            stream = null;
            httpGet.releaseConnection();
            handler.sendEmptyMessage(ERROR_CAMERA);
            e.printStackTrace();
        }
    }
}
