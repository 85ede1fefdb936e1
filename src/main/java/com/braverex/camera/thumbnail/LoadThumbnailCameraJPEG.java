/*
 * Fetches a still JPEG from the camera URL over HTTP with Basic authentication, repeating the
 * request on a background thread until a frame passes checkImage or the WaitTimer runs out. The
 * constructor prepares one HttpGet that read reuses for every request. read leaves the decoded
 * image in the bitmap field, which the polling loop then tests. A good frame is saved on the
 * camera source and sent to ApplicationService.appHandler with the camera id; a timeout sends a
 * different message carrying the id only. Either outcome, or stopLoadThumbnail, ends the thread.
 */
package com.braverex.camera.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.camera.CameraSource;
import com.braverex.util.WaitTimer;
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

public class LoadThumbnailCameraJPEG extends LoadThumbnailCamera {
    /**
     * Chunk size for draining a response: 100 * 4096 = 409,600 bytes, allocated once and reused by
     * every read.
     */
    private static final int JPEG_VIDEO_BUFFER_SIZE = 100 * 4096;
    private byte[] buffer;
    private Thread readData;
    private Bitmap bitmap;
    private HttpClient httpClient;
    private HttpGet httpGet;
    private HttpResponse response;
    private URI uri;

    public LoadThumbnailCameraJPEG(Context context, CameraSource source) {
        super(context, source);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.camera_jpeg_view, null);

        buffer = new byte[JPEG_VIDEO_BUFFER_SIZE];

        httpClient = new DefaultHttpClient();
        httpGet = new HttpGet();

        try {
            uri = new URI(source.getUrl());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        httpGet.setURI(uri);

        UsernamePasswordCredentials username_password = new
                UsernamePasswordCredentials(source.getUserName(),
                source.getPassword());

        BasicScheme authScheme = new BasicScheme();

        try {
            // The Basic header is built once from the source's user name and password and stays on
            // httpGet, so every later execute sends it without another authentication step.
            httpGet.addHeader(authScheme.authenticate(username_password,
                    httpGet));

            Log.e("CameraJPEGView", "Authenticate OK");
        } catch (AuthenticationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startLoadThumbnail() {
        waitTimerThumbnail = new WaitTimer(20000);
        // Interrupting an earlier polling thread before the field is replaced ends that thread's
        // loop, so a restart does not leave the old loop running.
        if (readData != null) {
            readData.interrupt();
        }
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
                            // The thread interrupts itself, which sets the flag. The sleep below
                            // then throws InterruptedException, and the loop ends through the
                            // catch.
                            readData.interrupt();
                        }
                        // When the remaining time reaches zero, the timeout message is sent; it
                        // carries the camera id but no bitmap.
                        if (waitTimerThumbnail.getRemainTime() == 0) {
                            Message msg = new Message();
                            msg.what = 64;
                            msg.arg1 = cameraSource.getId();
                            ApplicationService.appHandler.sendMessage(msg);
                            readData.interrupt();
                        }
                        //noinspection BusyWait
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
    public void stopLoadThumbnail() {
        if (readData != null) {
            readData.interrupt();
        }
    }

    private void read() {
        try {
            response = httpClient.execute(httpGet);
            InputStream inputStream = response.getEntity().getContent();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            int bytesRead;
            // Reads to end of stream so the whole JPEG is in memory before decoding.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }

            // A failed decode sets bitmap to null, which checkImage rejects, so the loop simply
            // asks again. A caught exception instead keeps the previous bitmap, which had already
            // been rejected.
            bitmap = BitmapFactory.decodeByteArray(byteArrayOutputStream.toByteArray(), 0,
                    byteArrayOutputStream.toByteArray().length);

        } catch (IOException | NullPointerException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
