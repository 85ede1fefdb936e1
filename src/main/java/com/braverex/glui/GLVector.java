/*
 * A mutable point or direction of three floats, zero by default.
 */
package com.braverex.glui;

public class GLVector {
    public float x, y, z;

    public GLVector() {
    }

    public GLVector(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
