/*
 * Grabs a single frame from the camera's MJPEG stream over HTTP with Basic authentication,
 * retrying on a background thread until checkImage accepts it or the WaitTimer runs out. The
 * constructor builds one authenticated HttpGet that every read reuses. read hands the response
 * body to CameraMJPEGView.readFrame, decodes the returned bytes into the bitmap field and then
 * frees the connection for the next attempt. An accepted frame is saved on the camera source and
 * posted with the camera id to ApplicationService.appHandler; a timeout posts the id alone.
 */
package com.braverex.camera.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.os.NetworkOnMainThreadException;
import android.util.Log;
import android.view.LayoutInflater;

import com.braverex.camera.CameraMJPEGView;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.camera.CameraSource;
import com.braverex.util.WaitTimer;
import com.smarthome.main.R;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Polls for a frame every 200 ms on a background thread (the first frame of the camera's
 * multipart stream), using the same success and timeout handling as the JPEG loader.
 */
public class LoadThumbnailCameraMJPEG extends LoadThumbnailCamera {

    private URI uri;
    private HttpGet httpGet;
    private HttpClient httpClient;
    private Thread readData;
    private Bitmap bitmap;

    public LoadThumbnailCameraMJPEG(Context context,
                                    CameraSource source) {
        super(context, source);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.camera_jpeg_view, null);

        try {
            // A bad URL leaves uri null. read then returns at once with no bitmap, so only the
            // timer can end the loop.
            uri = new URI(source.getUrl());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        httpClient = new DefaultHttpClient();
        httpGet = new HttpGet();

        httpGet.setURI(uri);

        UsernamePasswordCredentials username_password = new
                UsernamePasswordCredentials(source.getUserName(),
                source.getPassword());

        BasicScheme authScheme = new BasicScheme();

        try {
            // The authorization header is computed once here and rides on httpGet for every later
            // request.
            httpGet.addHeader(authScheme.authenticate(username_password,
                    httpGet));
            Log.e("Authenticate", "OK");
        } catch (AuthenticationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startLoadThumbnail() {
        // A new timer is made on each start, so a restarted load gets the full wait again.
        waitTimerThumbnail = new WaitTimer(20000);
        readData = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!Thread.interrupted()) {
                        read();
                        if (checkImage(bitmap)) {
                            cameraSource.saveThumbnail(bitmap);
                            Message msg = new Message();
                            msg.what = 50;
                            msg.arg1 = cameraSource.getId();
                            msg.obj = bitmap;
                            ApplicationService.appHandler.sendMessage(msg);
                            // The self-interrupt sets the flag, so the following sleep throws
                            // InterruptedException and the catch ends the thread.
                            readData.interrupt();
                        }
                        // When no frame has been accepted and the remaining time reaches zero, the
                        // timeout message goes out with the camera id and no bitmap.
                        if (waitTimerThumbnail.getRemainTime() == 0) {
                            Message msg = new Message();
                            msg.what = 64;
                            msg.arg1 = cameraSource.getId();
                            ApplicationService.appHandler.sendMessage(msg);
                            readData.interrupt();
                        }
                        //noinspection BusyWait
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
    public void stopLoadThumbnail() {
        if (readData != null) {
            readData.interrupt();
        }
    }

    private void read() {
        if (uri == null) {
            return;
        }
        // The releaseConnection call after this try also runs when a read fails, so the next
        // attempt can reuse httpGet.
        try {
            // readFrame receives the live response stream and returns the bytes of one image,
            // which are decoded straight into the shared bitmap field.
            byte[] frame = CameraMJPEGView.readFrame(httpClient.execute(httpGet).getEntity().getContent());
            bitmap = BitmapFactory.decodeByteArray(frame, 0, frame.length);
        } catch (IOException | NetworkOnMainThreadException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        // One frame is enough: the stream is closed.
        httpGet.releaseConnection();
    }
}
