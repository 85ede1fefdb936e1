/*
 * Hands out icon colours as RGBA values from 0 to 1. Each call returns a new GLColor, so changing
 * one does not affect other callers.
 */
package com.braverex.app;

import com.braverex.glui.GLColor;

public class ColorManager {

	public static GLColor normalIconColor() {
		return new GLColor(0.0f, 1.0f, 0.3f, 1.0f);
	}

	public static GLColor activeIconColor() {
		return new GLColor(0.0f, 0.5f, 0.15f, 1.0f);
	}

	public static GLColor warningIconColor() {
		return new GLColor(1.0f, 0.2f, 0.2f, 1.0f);
	}

}
