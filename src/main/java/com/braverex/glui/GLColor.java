package com.braverex.glui;

/**
 * Colour with components in 0..1. The default colour is opaque white.
 */
public class GLColor {
    public float r, g, b, a;

    public GLColor() {
        this(1, 1, 1, 1);
    }

    public GLColor(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }
}
