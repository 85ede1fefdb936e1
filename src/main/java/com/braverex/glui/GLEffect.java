package com.braverex.glui;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The shader that draws every textured quad, and the current transform. Objects multiply their
 * own transform into getTransform() while they are presented.
 */
public class GLEffect {
    private static final String VERTEX_SHADER = "uniform mat4 uMatrix;attribute vec2 aPosition;"
            + "varying vec2 vCoord;void main(){vCoord=aPosition;"
            + "gl_Position=uMatrix*vec4(aPosition,0.0,1.0);}";
    // Textures hold premultiplied alpha, so the colour is premultiplied too.
    private static final String FRAGMENT_SHADER = "precision mediump float;uniform sampler2D uTexture;"
            + "uniform vec4 uColor;varying vec2 vCoord;"
            + "void main(){gl_FragColor=texture2D(uTexture,vCoord)*uColor;}";

    private final float[] transform = new float[16];
    private final float[] mvp = new float[16];
    private final FloatBuffer quad;
    private int matrixHandle, colorHandle;

    public GLEffect() {
        // No GL calls here: this runs before the GL context exists.
        Matrix.setIdentityM(transform, 0);
        quad = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(new float[] { 0, 0, 1, 0, 0, 1, 1, 1 }).position(0);
    }

    /**
     * Builds the shader in a new GL context, whose texture names are all new.
     */
    public void create() {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        GLES20.glUseProgram(program);

        int position = GLES20.glGetAttribLocation(program, "aPosition");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, quad);
        matrixHandle = GLES20.glGetUniformLocation(program, "uMatrix");
        colorHandle = GLES20.glGetUniformLocation(program, "uColor");
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);

        // Items are drawn in order over the walls, so there is no depth test.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glClearColor(0, 0, 0, 1);

        TextureManager.reset();
    }

    public void setTransform(float[] matrix) {
        System.arraycopy(matrix, 0, transform, 0, 16);
    }

    /**
     * The live current transform: changing it changes what is drawn next.
     */
    public float[] getTransform() {
        return transform;
    }

    /**
     * Draws the texture on the rectangle (x, y, w, h) of the current transform, tinted by the
     * colour.
     */
    void draw(GLTexture texture, float x, float y, float w, float h, float r, float g, float b,
            float a) {
        if (texture == null || texture.id == 0 || a <= 0)
            return;
        System.arraycopy(transform, 0, mvp, 0, 16);
        Matrix.translateM(mvp, 0, x, y, 0);
        Matrix.scaleM(mvp, 0, w, h, 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.id);
        GLES20.glUniformMatrix4fv(matrixHandle, 1, false, mvp, 0);
        GLES20.glUniform4f(colorHandle, r * a, g * a, b * a, a);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
