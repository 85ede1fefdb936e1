package com.braverex.glui;

/**
 * Touch phases, advanced once per frame by the renderer: None, Detect (hit test), Down (one
 * frame), Hold, Up (one frame), then None again.
 */
public enum GLPointerState {
    PointerNone, PointerDetect, PointerDown, PointerHold, PointerUp
}
