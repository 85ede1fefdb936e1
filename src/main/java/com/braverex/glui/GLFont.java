package com.braverex.glui;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Typeface and pixel size that GLText draws with. A null typeface uses the default one.
 */
public class GLFont {
    final Paint paint;

    public GLFont(Typeface typeface, float size) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(size);
        paint.setColor(Color.WHITE);
    }
}
