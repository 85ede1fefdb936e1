package com.smarthome.main;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurred copies of bitmaps, for the backgrounds behind overlays.
 */
public class Blur {

    /**
     * Same as fastblur; the context is not needed by this blur.
     */
    public static Bitmap blur(Bitmap bitmap, int radius, Context context) {
        return fastblur(bitmap, radius);
    }

    /**
     * A box blur of the given radius, across then down, on an ARGB copy; the source is kept.
     */
    public static Bitmap fastblur(Bitmap sentBitmap, int radius) {
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (radius < 1 || w == 0 || h == 0) {
            return bitmap;
        }
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        blurLines(pixels, temp, w, h, 1, w, radius);
        blurLines(temp, pixels, h, w, w, 1, radius);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each pixel of every line with its neighbours up to radius away, fewer at the ends.
     * A line has length pixels, step apart in the array; lines start lineStep apart.
     */
    private static void blurLines(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            long a = 0, r = 0, g = 0, b = 0;
            int count = 0;
            for (int k = 0; k <= Math.min(radius, length - 1); k++) {
                int c = in[start + k * step];
                a += c >>> 24; r += (c >> 16) & 0xFF; g += (c >> 8) & 0xFF; b += c & 0xFF;
                count++;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (int) (a / count) << 24 | (int) (r / count) << 16
                        | (int) (g / count) << 8 | (int) (b / count);
                // The window moves one pixel on: the next pixel comes in, the first one goes out
                if (i + radius + 1 < length) {
                    int c = in[start + (i + radius + 1) * step];
                    a += c >>> 24; r += (c >> 16) & 0xFF; g += (c >> 8) & 0xFF; b += c & 0xFF;
                    count++;
                }
                if (i - radius >= 0) {
                    int c = in[start + (i - radius) * step];
                    a -= c >>> 24; r -= (c >> 16) & 0xFF; g -= (c >> 8) & 0xFF; b -= c & 0xFF;
                    count--;
                }
            }
        }
    }
}
