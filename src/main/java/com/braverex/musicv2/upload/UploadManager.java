/*
 * Keeps a single process-wide list of audio files on external storage that can be offered for
 * upload. reloadMusicList clears the list and, if the storage root exists, asks the media scanner
 * to scan it, then queries MediaStore for music whose path lies under that root. Each row with a
 * file path becomes an UploadItem built from display name, path and artist, in title order. The
 * query runs right after the scan is requested, not after it completes, so it reads the MediaStore
 * index as it stands at that moment. getUploadItems returns the live list, which a reload clears
 * and refills in place.
 */
package com.braverex.musicv2.upload;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.braverex.sync.interfaces.ApplicationService;

import java.io.File;
import java.util.ArrayList;

public class UploadManager {

    private         File                        homeFile;
    private         ArrayList<UploadItem>       uploadItems;
    private static  UploadManager               uploadManager;

    /**
     * Computed once when the class loads.
     */
    public static final String HOME_PATH        = Environment.getExternalStorageDirectory().getPath();




    /**
     * The instance is created lazily on first call and then reused.
     */
    public static UploadManager getUploadManager() {
        if (uploadManager == null) {
            uploadManager = new UploadManager();
        }
        return uploadManager;
    }

    public void reloadMusicList(){
        uploadItems.clear();
        if(homeFile.exists()){
            loadMusic(HOME_PATH);
        }
    }

    public ArrayList<UploadItem> getUploadItems() {
        return uploadItems;
    }

    private UploadManager(){
        uploadItems     =   new ArrayList<>();
        homeFile        =   new File(HOME_PATH);
    }

    private void loadMusic(String folderPath) {
        uploadItems.clear();

        // The scan is asynchronous; when it completes, a scan-file broadcast is sent for the
        // scanned path.
        MediaScannerConnection.scanFile(ApplicationService.getAppContext(), new String[]{folderPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                ApplicationService.getAppContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
            }
        });

        String      where       = null;
        String      artist      = null;
        String      data        = null;
        String      displayed   = null;
        Uri         uri         = null;
        Cursor      cursor      = null;
        UploadItem  uploadItem  = null;
        String[]    projection  = {
                MediaStore.Audio.Media.TITLE
                , MediaStore.Audio.Media.ARTIST
                , MediaStore.Audio.Media.DATA
                , MediaStore.Audio.Media.DISPLAY_NAME
                , MediaStore.Audio.Media.DURATION
        };
        where       = MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Audio.AudioColumns.DATA + " LIKE ?";
        // LIKE with "/%" matches files at any depth under the folder: a root of /sdcard gives
        // /sdcard/%, which matches /sdcard/Music/a.mp3 but not /sdcardX/a.mp3.
        String[]    whereArgs   = {folderPath + "/%"};
        try {
            uri         = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            cursor      = ApplicationService.getAppContext().getContentResolver().query(uri, projection, where, whereArgs, MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED ASC");
            if(cursor   !=  null        ){
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // body never runs.
                cursor.moveToFirst();
                while(cursor.isAfterLast()   ==  false){
                    // Columns are read by their position in the projection: 1 artist, 2 file path,
                    // 3 display name.
                    artist      = cursor.getString(1);
                    data        = cursor.getString(2);
                    displayed   = cursor.getString(3);
                    try {
                        // Rows without a file path are skipped, and an exception while building
                        // one item drops only that row.
                        if (data != null) {
                            uploadItem  = new UploadItem(displayed, data, artist);
                            uploadItems.add(uploadItem);
                        }
                    } catch (Exception e){
                        // ignore
                    }
                    cursor.moveToNext();
                }
            }

        } catch (Exception        e           ){
            Log.e("UploadManager", "Music query failed for " + folderPath, e);
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            if(cursor   !=  null        ){
                cursor.close();
            }
        }
    }
}
