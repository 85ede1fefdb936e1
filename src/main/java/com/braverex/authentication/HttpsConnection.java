/*
 * Performs one HTTPS GET on its own thread with the given SSLContext and turns the outcome into a
 * single Message for the handler. The constructor normalizes the URL and configures the connection
 * without connecting. run checks connectivity, reads the whole body and picks what: the body's
 * number if it is all digits, SUCCESS_GET_GROUP otherwise, or NO_INTER_NET, CONNECTION_TIMEOUT or
 * NOTHING. run also fills response and notifies threads waiting on this object.
 */
package com.braverex.authentication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class HttpsConnection extends Thread {
    /**
     * These codes are negative, so they never equal a what set from an all-digit body.
     */
    public static final int NO_INTER_NET = -1;
    public static final int CONNECTION_TIMEOUT = -2;
    public static final int NOTHING = -3;

    /**
     * Both values are in milliseconds, as setConnectTimeout and setReadTimeout take them: 10 s to
     * connect and 60 s waiting for data.
     */
    private final int TIME_OUT = 10000;
    private final int READ_TIME_OUT = 60000;

    private URL url;
    private HttpsURLConnection connection;
    private Handler handler;
    private Context context;
    private String response;

    public HttpsConnection(SSLContext sslContext, String urlString, Handler handler, Context context)
            throws URISyntaxException, IOException {
        this.handler = handler;
        URL id = new URL(urlString);
        // A URL that is already a valid URI is kept as it is, so its encoded values (e.g. %2B) are
        // not quoted again. Otherwise the multi-argument URI constructor quotes characters not
        // allowed in the path or query, e.g. a space becomes %20, and drops any fragment.
        // toASCIIString encodes non-ASCII characters.
        URI uri;
        try {
            uri = id.toURI();
        } catch (URISyntaxException e) {
            uri = new URI(id.getProtocol(), id.getUserInfo(), id.getHost(), id.getPort(), id.getPath(), id.getQuery(), null);
        }
        url = new URL(uri.toASCIIString());
        // openConnection only creates the connection object. The network is first used when run
        // calls getInputStream.
        connection = (HttpsURLConnection) url.openConnection();
        // Only the cloud service's host name passes, so any other host fails the handshake
        // whatever its certificate.
        connection.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return hostname
                        .equalsIgnoreCase(URI.create(ApplicationData.CLOUD_SERVICE).getHost());
            }
        });
        connection.setSSLSocketFactory(sslContext.getSocketFactory());
        connection.setConnectTimeout(TIME_OUT);
        connection.setReadTimeout(READ_TIME_OUT);
        this.context = context;
    }

    @Override
    public void run() {
        response = null;
        // run holds this object's lock until after notify, so a thread waiting on it resumes only
        // once the message has been sent and response is final.
        synchronized (this) {
            Message msg = new Message();
            if (isOnline()) {
                try {
                    InputStreamReader is = new InputStreamReader(
                            connection.getInputStream());
                    BufferedReader br = new BufferedReader(is);
                    StringBuffer strb = new StringBuffer();
                    String line;
                    // Lines are joined without separators, e.g. "12" and "34" become "1234".
                    while ((line = br.readLine()) != null) {
                        strb.append(line);
                    }
                    response = strb.toString();
                    LogManager.e(this, strb.toString());
                    // Example: "9" gives what 9 with the StringBuffer in obj, while "-1" has a
                    // non-digit and takes the else branch. An empty body also passes
                    // checkIsNumber; parseInt then throws, as it does for digits beyond int range,
                    // and what stays 0.
                    if (checkIsNumber(strb.toString())) {
                        try {
                            msg.obj = strb;
                            msg.what = Integer.parseInt(strb.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The body goes in obj.
                        msg.what = ApplicationData.SUCCESS_GET_GROUP;
                        msg.obj = strb.toString();
                    }
                } catch (SocketTimeoutException e) {
                    Log.e(HttpsConnection.class.getSimpleName(),
                            "Connection Timeout");
                    msg.what = CONNECTION_TIMEOUT;
                } catch (IOException e) {
                    // Any other I/O error becomes NOTHING, including an HTTP error status that
                    // makes getInputStream throw.
                    msg.what = NOTHING;
                    e.printStackTrace();
                } finally {
                    // This runs on every outcome of the online branch, so the connection is
                    // released.
                    connection.disconnect();
                }
            } else {
                msg.what = NO_INTER_NET;
            }
            if (handler != null) {
                handler.sendMessage(msg);
            }
            this.notify();
        }
    }

    /**
     * Null until run has read a body, and null again if a request failed.
     */
    public String getResponse() {
        return response;
    }

    /**
     * Returns true for an empty string, since the loop never runs.
     */
    private boolean checkIsNumber(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private boolean isOnline() {
        boolean isOnline = true;
        // With no context the check is skipped and the device counts as online.
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
                isOnline = false;
            }
        }
        return isOnline;
    }
}
