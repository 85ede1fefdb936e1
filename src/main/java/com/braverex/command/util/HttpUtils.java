/*
 * put and post both pass to request. request writes params as a UTF-8 form body, reads the whole
 * response into a string and disconnects. Any I/O or URL failure is thrown to the caller.
 */
package com.braverex.command.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form-encoded HTTP requests to the music server; each returns the response body.
 */
public class HttpUtils {
    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 10000;

    public static String put(String url, Map<String, Object> params) throws Exception {
        return request("PUT", url, params);
    }

    public static String post(String url, Map<String, Object> params) throws Exception {
        return request("POST", url, params);
    }

    private static String request(String method, String url, Map<String, Object> params) throws Exception {
        StringBuilder body = new StringBuilder();
        // Pairs follow the map's iteration order. String.valueOf turns a null value into "null",
        // and URLEncoder writes spaces as '+', so {a=1, b=x y} becomes "a=1&b=x+y".
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(String.valueOf(param.getKey()), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Needed before getOutputStream can send a body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // For a status of 400 or above, the error stream is read instead, so the error body
            // comes back as text. That stream can be null, which the loop and close guard against.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while (in != null && (read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            if (in != null) in.close();
            return bytes.toString("UTF-8");
        } finally {
            // In finally, so the connection is released even when writing or reading throws.
            connection.disconnect();
        }
    }
}
