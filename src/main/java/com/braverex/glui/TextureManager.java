package com.braverex.glui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.braverex.sync.interfaces.ApplicationService;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Loads images into GL textures. Asset and resource textures are cached by name; an image that
 * cannot be loaded gives defaultTexture, which draws nothing.
 */
public class TextureManager {
    public static final GLTexture defaultTexture = new GLTexture(0, 1, 1);

    private static final HashMap<String, GLTexture> cache = new HashMap<>();

    /**
     * @param path path under the assets folder "ui/"
     */
    public static GLTexture loadTextureFromUI(String path) {
        return load("ui/" + path, 0);
    }

    /**
     * Loads an image file (not cached). A relative path is in the demo home, the assets folder
     * "home/".
     */
    public static GLTexture loadTextureDynamic(String path) {
        return convertBitmapToTexture(path.startsWith("/") ? BitmapFactory.decodeFile(path)
                : decode("home/" + path, 0));
    }

    /**
     * @param name asset path
     * @return the texture, or null when there is no such image
     */
    public static GLTexture getTexture(String name) {
        GLTexture texture = load(name, 0);
        return texture == defaultTexture ? null : texture;
    }

    /**
     * @param resId raw resource holding an image
     */
    public static GLTexture getTexture(int resId) {
        return load(null, resId);
    }

    public static GLTexture convertBitmapToTexture(Bitmap bitmap) {
        if (bitmap == null)
            return defaultTexture;
        int[] id = new int[1];
        GLES20.glGenTextures(1, id, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return new GLTexture(id[0], bitmap.getWidth(), bitmap.getHeight());
    }

    public static void releaseAll() {
        for (GLTexture texture : cache.values())
            texture.release();
        cache.clear();
    }

    /**
     * Forgets the cache without deleting: the textures died with their GL context.
     */
    static void reset() {
        cache.clear();
    }

    private static GLTexture load(String asset, int resId) {
        String key = asset != null ? asset : "#" + resId;
        GLTexture texture = cache.get(key);
        if (texture == null) {
            texture = convertBitmapToTexture(decode(asset, resId));
            cache.put(key, texture);
        }
        return texture;
    }

    /**
     * @return the image of an asset, or of the raw resource when asset is null; null if missing
     */
    private static Bitmap decode(String asset, int resId) {
        Context context = ApplicationService.getAppContext();
        try (InputStream in = asset != null ? context.getAssets().open(asset)
                : context.getResources().openRawResource(resId)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
