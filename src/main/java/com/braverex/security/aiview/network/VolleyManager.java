package com.braverex.security.aiview.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.braverex.sync.interfaces.ApplicationService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP client of the AI box. Every reply is a JSON text {"code": 200, "data": ...}; it goes to the
 * caller's handler as obj with the caller's what. No reply at all sends NO_RESPONSE.
 */
public class VolleyManager {
    public static final int NO_RESPONSE = 333;
    public static String SERVER_HOST = "";
    public static String ACCESS_TOKEN = "";
    private static RequestQueue requestQueue;

    /**
     * Asks the box for a token for this phone. On code 200 the token is kept and what 0 is sent.
     */
    public static void login(Context context, final Handler handler) {
        String body = String.format("{\"client_id\": %s}", JSONObject.quote(ApplicationService.clientKey));
        send(context, Request.Method.POST, "/login", body, new Handler(handler.getLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (msg.what == 0 && "200".equals(getDataFromJson((String) msg.obj, "code"))) {
                    ACCESS_TOKEN = getDataFromJson((String) msg.obj, "data");
                    handler.obtainMessage(0, msg.obj).sendToTarget();
                } else {
                    handler.sendEmptyMessage(NO_RESPONSE);
                }
            }
        }, 0);
    }

    /**
     * data: the AI settings of every camera of the box (CameraAIObject).
     */
    public static void getAllInfoCameraAINew(Context context, Handler handler, int what) {
        send(context, Request.Method.GET, "/monitor/info", null, handler, what);
    }

    /**
     * data: the cameras of the box (AISourceObject).
     */
    public static void getAISources(Context context, Handler handler, int what) {
        send(context, Request.Method.GET, "/ai_source", null, handler, what);
    }

    /**
     * The newest events first, limit from offset; what 13. An empty aiSourceId means every camera.
     */
    public static void getEvent(Context context, Handler handler, int limit, int offset, String aiSourceId) {
        send(context, Request.Method.GET, String.format(Locale.US, "/events?limit=%d&offset=%d&ai_source_id=%s",
                limit, offset, Uri.encode(aiSourceId)), null, handler, 13);
    }

    /**
     * The next page, older than lastEventId; what 14 (appended).
     */
    public static void getMoreEvent(Context context, Handler handler, int limit, int lastEventId, String eventType,
                                    String aiSourceId) {
        send(context, Request.Method.GET, String.format(Locale.US, "/events?limit=%d&last_id=%d&event_type=%s&ai_source_id=%s",
                limit, lastEventId, Uri.encode(eventType), Uri.encode(aiSourceId)), null, handler, 14);
    }

    /**
     * Events between two "yyyy-MM-dd HH:mm:ss" times; what 13 (replaces the list).
     */
    public static void getEventWithTime(Context context, Handler handler, String from, String to, String aiSourceId,
                                        String eventType) {
        send(context, Request.Method.GET, String.format("/events?from=%s&to=%s&event_type=%s&ai_source_id=%s",
                Uri.encode(from), Uri.encode(to), Uri.encode(eventType), Uri.encode(aiSourceId)), null, handler, 13);
    }

    /**
     * data: the camera's configurations (ConfigCameraObjectV2, type 2 is the fence).
     */
    public static void getConfigCamera(Context context, Handler handler, int aiSourceId, int what) {
        send(context, Request.Method.GET, "/monitor/config?ai_source_id=" + aiSourceId, null, handler, what);
    }

    /**
     * body: a ConfigCamera as JSON.
     */
    public static void setConfigCamera(Context context, Handler handler, String body, int what) {
        send(context, Request.Method.PUT, "/monitor/config", body, handler, what);
    }

    /**
     * aiType is a VariableManager feature.
     */
    public static void setEnableAI(Context context, Handler handler, int aiSourceId, int aiType, boolean enable,
                                   int what) {
        send(context, Request.Method.PUT, "/monitor/enable", String.format(Locale.US,
                "{\"ai_source_id\": %d, \"type\": %d, \"enable\": %b}", aiSourceId, aiType, enable), handler, what);
    }

    /**
     * Whether face recognition keeps to the fence zones.
     */
    public static void setEnableDrawFenceForFace(Context context, Handler handler, int aiSourceId, boolean enable,
                                                 int what) {
        send(context, Request.Method.PUT, "/monitor/face_area", String.format(Locale.US,
                "{\"ai_source_id\": %d, \"enable\": %b}", aiSourceId, enable), handler, what);
    }

    /**
     * data: the profiles this camera recognises (ProfileObject).
     */
    public static void getProfileCamera(Context context, Handler handler, int aiSourceId, int what) {
        send(context, Request.Method.GET, "/profile?ai_source_id=" + aiSourceId, null, handler, what);
    }

    /**
     * data: every profile of the box (ProfileObject).
     */
    public static void getAllProfiles(Context context, Handler handler, int what) {
        send(context, Request.Method.GET, "/profile", null, handler, what);
    }

    /**
     * data: a Base64 picture of the camera's current view.
     */
    public static void getSnapshotAICamera(Context context, Handler handler, int aiSourceId, int what) {
        send(context, Request.Method.GET, "/monitor/snapshot?ai_source_id=" + aiSourceId, null, handler, what);
    }

    /**
     * Returns the value under key as text, or "" when json is not an object holding key.
     */
    public static String getDataFromJson(String json, String key) {
        try {
            return new JSONObject(json).getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Shows the picture at url, fetched with the token, and the loading icon until it arrives.
     */
    public static void loadImageFromURL(Context context, String url, final ImageView imageView,
                                        final ImageView loadingIcon) {
        loadingIcon.setVisibility(View.VISIBLE);
        if (loadingIcon.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) loadingIcon.getDrawable()).start();
        }
        queue(context).add(new ImageRequest(url, bitmap -> {
            imageView.setImageBitmap(bitmap);
            loadingIcon.setVisibility(View.GONE);
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565,
                error -> loadingIcon.setVisibility(View.GONE)) {
            @Override
            public Map<String, String> getHeaders() {
                return authorization();
            }
        });
    }

    /**
     * Null when the file is missing or not a picture.
     */
    public static Bitmap getBitmapFromFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Writes the picture as JPEG into the cache folder, for an upload.
     */
    public static File bitmapToFile(Context context, Bitmap bitmap, String name) {
        return write(bitmap, context.getCacheDir(), name, Bitmap.CompressFormat.JPEG);
    }

    /**
     * Writes the picture as PNG into folder, which is created when missing. Null when there is no
     * picture or it cannot be written.
     */
    public static File bitmapToFile(Bitmap bitmap, String folder, String name) {
        return write(bitmap, new File(folder), name, Bitmap.CompressFormat.PNG);
    }

    private static File write(Bitmap bitmap, File folder, String name, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return null;
        }
        folder.mkdirs();
        File file = new File(folder, name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Map<String, String> authorization() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + ACCESS_TOKEN);
        return headers;
    }

    private static RequestQueue queue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    private static void send(Context context, int method, String path, final String body, final Handler handler,
                             final int what) {
        queue(context).add(new StringRequest(method, SERVER_HOST + path,
                response -> handler.obtainMessage(what, response).sendToTarget(),
                error -> handler.sendEmptyMessage(NO_RESPONSE)) {
            @Override
            public Map<String, String> getHeaders() {
                return authorization();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
            }
        });
    }

    /**
     * Saves the event picture as DCIM/SmartHomeAI/<eventTime>.png, then sends 1 to the handler, or
     * 2 when it could not be fetched or saved.
     */
    public static class DownloadImageFromInternet extends AsyncTask<String, Void, Bitmap> {
        private String eventTime;
        private Handler handler;

        public DownloadImageFromInternet(String eventTime, Handler handler) {
            this.eventTime = eventTime;
            this.handler = handler;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                connection.setRequestProperty("Authorization", "Bearer " + ACCESS_TOKEN);
                try (InputStream in = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                    "SmartHomeAI");
            handler.sendEmptyMessage(bitmapToFile(bitmap, folder.getPath(), eventTime + ".png") != null ? 1 : 2);
        }
    }
}
