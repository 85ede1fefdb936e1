/*
 * Posts recognized text as a small JSON document to a given URL and logs the reply. packRequest
 * wraps the texts under result.parameters.echoText. sendCommand writes that body with JSON, length
 * and language headers, then reads the whole response on the calling thread. Any failure is
 * printed and swallowed, and a connection that was opened is disconnected in the finally block.
 */
package com.braverex.voicecommandservice.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendCommand {

    public static final String TAG = SendCommand.class.getSimpleName();

    public static void sendCommand(String requestActionUrl, String... texts) {
        HttpURLConnection conn = null;

        try {
            // Builds the JSON before any connection opens, so a packing error leaves conn null and
            // the finally block has nothing to close.
            String paramUTF8 = packRequest(texts);

            // Locks on the URL String object itself, so calls that pass the same String instance
            // run one at a time.
            synchronized (requestActionUrl) {
                URL url = new URL(requestActionUrl);
                Log.e(TAG, "sendCommand: " + url.toString());

                conn = (HttpURLConnection) url.openConnection();
                byte[] paramBytes = paramUTF8.getBytes("UTF8");

                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                // Counts UTF-8 bytes, not characters: "é" is one character but two bytes, so it
                // adds 2 to the length.
                conn.setRequestProperty("Content-Length", "" + paramBytes.length);
                conn.setRequestProperty("Content-Language", "vi-VN");

                conn.setUseCaches(false);
                conn.setDoOutput(true);
                conn.setDoInput(true);

                DataOutputStream output = new DataOutputStream(conn.getOutputStream());
                output.write(paramBytes, 0, paramBytes.length);
                output.close();

                InputStream in = conn.getInputStream();
                // Read from the input stream
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                String line;
                StringBuilder response = new StringBuilder();
                // readLine strips line breaks, so a multi-line reply is logged as one joined
                // string.
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                Log.e(TAG, "sendCommand: " + response.toString());
                reader.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String packRequest(String[] strings) throws JSONException {
        JSONObject result = new JSONObject();
        JSONObject parameters = new JSONObject();
        JSONObject nameFiledObject = new JSONObject();
        // The shape of echoText depends on the count: no texts give "", one gives a plain string,
        // and more give an array. For example, ("a","b") yields
        // {"result":{"parameters":{"echoText":["a","b"]}}}.
        if (strings.length == 0) {
            nameFiledObject.put("echoText", "");
        } else if (strings.length == 1) {
            nameFiledObject.put("echoText", strings[0]);
        } else {
            JSONArray jsonArray = new JSONArray(strings);
            nameFiledObject.put("echoText", jsonArray);
        }
        parameters.put("parameters", nameFiledObject);
        result.put("result", parameters);
        // Logs only the inner parameters object, not the full body that is returned.
        Log.e(TAG, "packRequest: " + parameters.toString());
        return result.toString();

    }
}
