/*
 * Collects MP3 files under a fixed storage folder into a reusable list by walking the folder tree.
 * reloadMusicList clears the list and starts the walk only if the folder exists.
 * getMusicItemUploads hands out that same list, so callers see the results of later reloads.
 */
package com.braverex.music;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class MusicUploadManager {

    public MusicUploadManager() {
    }
    private Context context;
    private ArrayList<MusicItemUpload> musicItemUploads = new ArrayList<MusicItemUpload>();
    public static final String HOME_PATH = "/storage/sdcard0/MZAStore/";
    private File homeFile = new File(HOME_PATH);

    /**
     * Recursive walk in which directories are descended. A non-MP3 regular file also enters this
     * method, where listFiles returns null and the call ends at once.
     */
    public void getPlayList(File rootFolder) {
        File[] allFiles = rootFolder.listFiles();

        if (allFiles == null) {
            return; // This one haven't any files.
        }

        for (File file : allFiles) {
            // The extension test here is case-insensitive, so ".MP3" files are kept.
            if (file.isDirectory() || !file.getName().toLowerCase().endsWith(".mp3")) {
                getPlayList(file);
            } else if (file.getName().toLowerCase().endsWith(".mp3")) {
                String title = file.getName();
                String path =file.getPath();
                MusicItemUpload musicItemUpload = new MusicItemUpload(title, path);
                // A file is kept only when getFileSize is strictly between 0 and 20.
                if(musicItemUpload.getFileSize() > 0 && musicItemUpload.getFileSize() < 20){
                    Log.e("getPath----------", file.getPath());
                    musicItemUploads.add(musicItemUpload);
                }

            }
        }
    }

    public void reloadMusicList(){
        musicItemUploads.clear();
        if(homeFile.exists()){
            getPlayList(homeFile);
        }
    }


    public ArrayList<MusicItemUpload> getMusicItemUploads() {
        return musicItemUploads;
    }

}
