/*
 * Sends HTTP requests through the shared Volley request queue held by VolleySingleton.
 * requestServer sends a map of string parameters with JsonObjectUrlEncodeRequest.
 * requestJsonToServer sends a JSONObject body with Volley's JsonObjectRequest. Both requests pass
 * the parsed JSON reply, or the error, to the caller's listeners.
 */
package com.braverex.musicv2.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class VolleyClient {
    private static VolleyClient instance;

    /**
     * Created lazily on the first call; synchronized so that concurrent first calls share one
     * instance.
     */
    public static synchronized VolleyClient getInstance(){
        if (instance == null){
            instance = new VolleyClient();
        }
        return instance;
    }

    public void requestServer(int method, String url, Map<String, String> data, Response.Listener<JSONObject> responeListener, Response.ErrorListener errorListener){
        // Builds the full query url; the result is not used by the request
        Iterator<Map.Entry<String, String>> iterator = data.entrySet().iterator();
        StringBuilder postData = new StringBuilder(url);
        // The counter only chooses the separator, and entries follow the map's iteration order:
        // for a = "x y" and b = "1" the text grows to url?a=x+y&b=1, with keys and values
        // URL-encoded as UTF-8.
        for (int i = 1; iterator.hasNext(); i++) {
            Map.Entry<String, String> param = iterator.next();
            try {
                if (i == 1) {
                    postData.append("?");
                } else postData.append("&");
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append("=");
                postData.append(URLEncoder.encode(param.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

        VolleySingleton.getInstance().getRequestQueue()
                .add(new JsonObjectUrlEncodeRequest(method, url, data, responeListener, errorListener));
    }

    public void requestJsonToServer(Context context, int method, String url, JSONObject data,
                                    Response.Listener<JSONObject> responeListener, Response.ErrorListener errorListener) {
        // Uses the same shared queue as requestServer.
        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        requestQueue.add(new JsonObjectRequest(method, url, data, responeListener, errorListener) {});
    }
}
