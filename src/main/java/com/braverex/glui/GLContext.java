package com.braverex.glui;

/**
 * State of one frame, shared by every object presented in it.
 */
public class GLContext {
    public GLEffect effect;
    /** Milliseconds since the previous frame. */
    public double elapsed;
    /** Logical size of the surface. */
    public int width, height;
    /** Pointer in logical units, y growing upward. */
    public float pointerX, pointerY;
    /** True when the pointer moved since the previous frame. */
    public boolean moved;
    public GLPointerState pointerState = GLPointerState.PointerNone;
    /** Object that took the pointer in the Detect frame; the last one presented under it wins. */
    public Object owner;
    public boolean pressed;
}
