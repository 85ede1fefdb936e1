package com.braverex.acs;

import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;

public class AcsThreadVer2 extends AcsThread {
    /**
     * The read buffer is reused on every call and holds 400 * 1024 = 409,600 bytes. A larger body
     * is still read whole, through repeated reads into the output stream.
     */
    private static final int JPEG_VIDEO_BUFFER_SIZE = 400 * 1024;

    private HttpClient httpClient;
    private HttpResponse response;
    private HttpGet httpGet;
    private URL url;
    private URI uri;

    /**
     * volatile so that the loop in run() sees an exit() call made from another thread.
     */
    private volatile boolean exit = false;
    /**
     * Running byte count for the body being read. It is reset to 0 once the whole body has been
     * collected.
     */
    private int byteRead = 0;

    private String user = "";
    private String password = "";

    private byte[] buffer = new byte[JPEG_VIDEO_BUFFER_SIZE];

    public AcsThreadVer2(String ip, int port) {
        super(ip, port);

        String path = "http://" + ip + ":" + port + "/stream/live.jpg";
        Log.e("AcsThreadVer2", "path: " + path);

        httpClient = new DefaultHttpClient();

        try {
            url = new URL(path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }


        try {
            // If parsing fails, uri stays null and the loop in run() never runs, so no request is
            // made.
            uri = new URI(path);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        httpGet = new HttpGet();
        httpGet.setURI(uri);

        // The header is computed once here and sent unchanged with every request.
        // BasicScheme.authenticate builds it from the credentials without waiting for a server
        // challenge.
        final UsernamePasswordCredentials creds = new UsernamePasswordCredentials(user, password);
        final BasicScheme basicAuth = new BasicScheme();
        try {
            httpGet.addHeader(basicAuth.authenticate(creds, httpGet));
            Log.e("Authenticate","OK");
        } catch (final AuthenticationException authenticationException) {
            authenticationException.printStackTrace();
        }


    }

    @Override
    public void run() {
        // One full download per iteration plus 100 ms, so the frame rate is bounded by request
        // time plus the pause.
        while (!exit && uri != null) {
            read();
            pause(100);
        }
        // This is reached only after the request and pause in progress have finished. Until then
        // exit() has no effect.
        httpClient.getConnectionManager().shutdown();
    }

    @Override
    public void exit() {
        exit = true;
    }

    public URL getUrl() {
        return url;
    }

    private void read() {
        try {
            response = httpClient.execute(httpGet);
            // A non-200 body is consumed so the client can reuse the connection for the next
            // execute. No frame is produced.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                response.getEntity().consumeContent();
                return;
            }
            final InputStream inputStream = response.getEntity().getContent();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int byteRead = 0;
            while ((byteRead = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, byteRead);
                this.byteRead += byteRead;
            }

            // A new array replaces imageData, so a reader still holding the old reference keeps a
            // complete frame.
            imageData = baos.toByteArray();
            this.byteRead = 0;

            // decodeByteArray returns null for bytes it cannot decode, so image can be null after
            // a body that is not a picture.
            image = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            // frameCount advances only after image is replaced.
            frameCount++;


        } catch (ClientProtocolException e) {
            // On a protocol failure, read() waits 1 s. run() then adds its own 100 ms before
            // retrying.
            e.printStackTrace();
            pause(1000);
        } catch (IOException e) {
            // An I/O failure mid-body drops the partial data and leaves the previous image in
            // place.
            e.printStackTrace();
            pause(1000);
        }
    }
}
