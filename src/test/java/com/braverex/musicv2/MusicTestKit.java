package com.braverex.musicv2;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braverex.musicv2.main.MusicV2Main;
import com.braverex.musicv2.main.PlayingZoneFragment;
import com.braverex.musicv2.upload.UploadManager;
import com.braverex.sync.interfaces.ApplicationService;

import org.json.JSONArray;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * What the music tests share: the stand-in music server (9080) asked directly, as another phone
 * would, texts of the screens' lists, the phone's media store, and the module's static state reset.
 */
public final class MusicTestKit {
    private MusicTestKit() {
    }

    /**
     * The "message" of the music server's reply to a request; form goes in the query or body.
     */
    public static JSONArray server(String method, String path, String form) {
        try {
            boolean body = method.equals("POST") || method.equals("PUT");
            HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:9080" + path
                    + (body || form.isEmpty() ? "" : "?" + form)).openConnection();
            http.setRequestMethod(method);
            if (body) {
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream output = http.getOutputStream()) {
                    output.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            byte[] reply = http.getInputStream().readAllBytes();
            Object message = new org.json.JSONObject(new String(reply, StandardCharsets.UTF_8)).get("message");
            return message instanceof JSONArray ? (JSONArray) message : new JSONArray();
        } catch (Exception e) {
            throw new AssertionError(method + " " + path + ": " + e, e);
        }
    }

    /**
     * The player's state: songName, folderName, play (1 play, 2 pause, 3 stop), volume...
     */
    public static org.json.JSONObject player() {
        return server("GET", "/media-control", "").optJSONObject(0);
    }

    /**
     * The text of view id in each row of the list shown (rows without it, headers, left out).
     */
    public static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Puts small mp3 files of these names on the phone (under the storage the upload screen
     * scans) and registers the phone's media store listing them.
     */
    public static void phoneSongs(String... names) throws IOException {
        MediaStore.rows.clear();
        for (String name : names) {
            File file = new File(UploadManager.HOME_PATH, "Music/" + name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[4096]);
            MediaStore.rows.add(new Object[]{name.replace(".mp3", ""), "Me", file.getPath(), name, 1000});
        }
        Robolectric.buildContentProvider(MediaStore.class).create("media");
    }

    /**
     * The module keeps its zones, selection and upload folder in static fields, which the music
     * screen builds only while they are empty: cleared for each test.
     */
    public static void resetState() {
        ApplicationService.roomItems = null;
        ApplicationService.roomItem = null;
        ApplicationService.serverItemSelected = null;
        ApplicationService.FOLDER = "";
        PlayingZoneFragment.countZone = 0;
        MusicV2Main.songName = "";
    }

    /**
     * The phone's media store: one audio row per song put by phoneSongs.
     */
    public static class MediaStore extends ContentProvider {
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
