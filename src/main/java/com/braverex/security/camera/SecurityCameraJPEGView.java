/*
 * Fetches single still images from a camera URL over and over and shows each one in an ImageView.
 * playCamera starts a background thread that, every 100 ms, sends the same prepared GET with a
 * Basic auth header. It reads the whole response body into memory, decodes it into the shared
 * bitmap field and posts UPDATE_CAMERA to a main-looper handler, which shows the image and hides
 * the loading icon. Failed requests post ERROR_CAMERA, which shows the loading icon again.
 * stopCamera interrupts the polling thread.
 */
package com.braverex.security.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.braverex.sync.interfaces.camera.CameraSource;
import com.smarthome.main.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;

public class SecurityCameraJPEGView extends SecurityCameraView {

    private String user;
    private String password;

    private HttpClient httpClient;
    private HttpGet httpGet;
    private HttpResponse response;
    private URI uri;
    private byte[] buffer;
    private Bitmap bitmap;
    private ImageView stateLoading;
    private ImageView imageJpeg;
    private Thread readData;
    /**
     * These are the message codes the polling thread sends to the handler; ERROR_CAMERA makes the
     * loading icon visible again.
     */
    private final int UPDATE_CAMERA = 1, ERROR_CAMERA = 2;
    private Handler handler;

    /**
     * 400 * 1024 = 409,600 bytes is the chunk size for each read of the response, not a cap on
     * image size, because the chunks are added to a ByteArrayOutputStream.
     */
    private static final int JPEG_VIDEO_BUFFER_SIZE = 400 * 1024;

    public SecurityCameraJPEGView(Context context, CameraSource cameraSource, int position) {
        super(context, cameraSource, position);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.security_camera_jpeg_view, null);

        imageJpeg = (ImageView) view.findViewById(R.id.cameraView);
        stateLoading = (ImageView) view.findViewById(R.id.loadingIcon);
        AnimationDrawable drawable = (AnimationDrawable) stateLoading.getDrawable();
        drawable.start();

        user = cameraSource.getUserName();
        password = cameraSource.getPassword();
        buffer = new byte[JPEG_VIDEO_BUFFER_SIZE];
        httpClient = new DefaultHttpClient();

        try {
            // If the URL does not parse, uri stays null, and each read() reports ERROR_CAMERA
            // without sending a request.
            uri = new URI(cameraSource.getUrl());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        httpGet = new HttpGet();
        httpGet.setURI(uri);
        UsernamePasswordCredentials creds = new UsernamePasswordCredentials(user, password);
        BasicScheme scheme = new BasicScheme();
        try {
            // The Basic credentials are encoded once and attached to the reused request, so every
            // poll sends the same Authorization header.
            Header header = scheme.authenticate(creds, httpGet);
            httpGet.addHeader(header);

        } catch (AuthenticationException e) {
            e.printStackTrace();
        }

        // The handler is bound to the main looper so the ImageView updates run on the UI thread,
        // even though the messages come from the polling thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // An UPDATE_CAMERA message that arrives while bitmap is null (an undecodable body)
                // changes nothing on screen.
                if (msg.what == UPDATE_CAMERA && bitmap != null) {
                    stateLoading.setVisibility(GONE);
                    imageJpeg.setImageBitmap(bitmap);

                } else if (msg.what == ERROR_CAMERA) {
                    stateLoading.setVisibility(VISIBLE);
                }
            }
        };
    }

    @Override
    public void playCamera() {
        // Interrupting an earlier poller means it leaves its loop at its next check or sleep, so
        // repeated playCamera calls do not keep two threads polling.
        if (null != readData) {
            readData.interrupt();
        }

        readData = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!Thread.interrupted()) {
                        read();
                        // There is a 100 ms pause after each finished request; an interrupt during
                        // this sleep throws and ends the loop.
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
    public void stopCamera() {
        if (null != readData) {
            readData.interrupt();
        }
    }

    /**
     * Draws an anti-aliased rounded rectangle with corner radius `pixels`, then uses SRC_IN so the
     * source pixels are kept only inside that shape; the corners stay transparent and the output
     * is the same size as the input.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    private Bitmap getBitmap() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The radius is half the shorter side, so a 640x480 bitmap gives 240. The output is 8 px
        // larger in each dimension, the source is drawn at offset 4, and a white 3 px outline is
        // drawn over the same circle.
        int radius = Math.min(height / 2, width / 2);
        Bitmap output = Bitmap.createBitmap(width + 8, height + 8, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setAntiAlias(true);
        Canvas c = new Canvas(output);
        c.drawARGB(0, 0, 0, 0);
        p.setStyle(Paint.Style.FILL);
        c.drawCircle(20, 20, radius, p);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        c.drawBitmap(bitmap, 4, 4, p);
        p.setXfermode(null);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.WHITE);
        p.setStrokeWidth(3);
        c.drawCircle(20, 20, radius, p);

        return output;
    }

    private void read() {
        InputStream in;
        if (uri == null) {
            handler.sendEmptyMessage(ERROR_CAMERA);
            return;
        }
        try {
            // The body is read to the end of the stream before decoding, so each response has to
            // be one complete image.
            response = httpClient.execute(httpGet);
            in = response.getEntity().getContent();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }
            // BitmapFactory returns null for bytes it cannot decode; the handler then skips the
            // update.
            bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);
            handler.sendEmptyMessage(UPDATE_CAMERA);
        } catch (IOException e) {
            // A network or read failure only shows the loading icon, and the loop polls again
            // after its sleep.
            handler.sendEmptyMessage(ERROR_CAMERA);
            e.printStackTrace();
        }
    }
}
