/*
 * Wraps one HttpsURLConnection opened with a caller-supplied SSLContext and hands out its request
 * and response streams. The constructor only creates the connection object. The request is sent
 * when a stream or a response value is first requested. Streams are cached, so repeated calls
 * return the same object, and close closes the ones that were obtained.
 */
package com.braverex.sync.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class RequestSession {
    private URL url;
    private HttpsURLConnection connection;
    private InputStream inputStream;
    private OutputStream outputStream;

    public RequestSession(SSLContext context, String url) throws IOException, URISyntaxException {
        URL u = new URL(url);
        URI uri = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), null);

        // The URI round trip percent-encodes illegal and non-ASCII characters in the path and
        // query before the URL is opened.
        this.url = new URL(uri.toASCIIString());
        connection = (HttpsURLConnection) this.url.openConnection();
        connection.setSSLSocketFactory(context.getSocketFactory());
        this.inputStream = null;
        this.outputStream = null;
    }

    public InputStream getInputStream() throws IOException {
        if (this.inputStream == null) {
            this.inputStream = connection.getInputStream();
        }

        return this.inputStream;
    }

    public OutputStream getOutputStream() throws IOException {
        if (this.outputStream == null) {
            // doOutput must be set before the output stream is taken and before any read connects;
            // HttpURLConnection also turns a GET into a POST when it is set.
            connection.setDoOutput(true);
            this.outputStream = connection.getOutputStream();
        }

        return this.outputStream;
    }

    public String getPath() {
        return this.url.getPath();
    }

    public String getMethod() {
        return connection.getRequestMethod();
    }

    public int getContentLength() {
        return connection.getContentLength();
    }

    public void setContentLength(int length) {
        // Must be called before getOutputStream; the body then has to be exactly length bytes.
        connection.setFixedLengthStreamingMode(length);
    }

    public String getParam(String name) {
        return null;
    }

    public String readAll() throws IOException {
        InputStream input = this.getInputStream();
        byte[] data = new byte[512];

        int nRead, total = 0;
        // Reads at most 512 bytes and stops at end of stream, so a 700-byte body yields only its
        // first 512.
        while (total < 512 && (nRead = input.read(data, total, 512 - total)) > 0) {
            total += nRead;
        }

        // Decodes with the platform default charset.
        return new String(data, 0, total);
    }

    public void close() {
        try {
            // A stream that was never opened is null, and the resulting exception is swallowed, so
            // close works with one stream or none.
            this.outputStream.close();
        } catch (Exception e) {
            // Ignore error
        }

        try {
            this.inputStream.close();
        } catch (Exception e) {
            // Ignore error
        }
    }

    public HttpsURLConnection getConnection() {
        return this.connection;
    }
}
