package com.braverex.glui;

import android.opengl.GLES20;

/**
 * A GL texture name with the size of its image. Id 0 means no image: nothing is drawn.
 */
public class GLTexture {
    int id;
    private float width, height;

    public GLTexture() {
    }

    public GLTexture(int id, int width, int height) {
        this.id = id;
        this.width = width;
        this.height = height;
    }

    /**
     * Takes the image (id and size) of another texture.
     */
    public void setTexture(GLTexture texture) {
        id = texture.id;
        width = texture.width;
        height = texture.height;
    }

    public void release() {
        if (id != 0)
            GLES20.glDeleteTextures(1, new int[] { id }, 0);
        id = 0;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
