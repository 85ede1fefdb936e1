package com.braverex.security.aiview.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files for the photos taken by the system camera app for a face profile.
 */
public class BitmapUtils {

    /**
     * Creates an empty JPEG file in the app's external files folder, which the FileProvider
     * (res/xml/file_paths.xml) shares with the camera app.
     */
    public static File createTempImageFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", context.getExternalFilesDir(null));
    }

    /**
     * Decodes the photo scaled down to about the screen size.
     */
    public static Bitmap resamplePic(Context context, String imagePath) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int scale = Math.max(1, Math.min(options.outWidth / Math.max(1, metrics.widthPixels),
                options.outHeight / Math.max(1, metrics.heightPixels)));
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    public static boolean deleteImageFile(Context context, String imagePath) {
        return imagePath != null && new File(imagePath).delete();
    }

    /**
     * Deletes the app's cache folder and the temporary photos of createTempImageFile.
     */
    public static void deleteCache(Context context) {
        deleteFiles(context.getCacheDir(), "");
        deleteFiles(context.getExternalFilesDir(null), "JPEG_");
    }

    private static void deleteFiles(File dir, String prefix) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.getName().startsWith(prefix)) {
                deleteFiles(child, "");
                child.delete();
            }
        }
    }
}
