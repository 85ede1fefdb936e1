// Stand-in for io.gresse.hugo.vumeterlibrary.VuMeterView (not served by any registry): a small view
// that draws three bouncing bars while running, with only the members the app calls.
package io.gresse.hugo.vumeterlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class VuMeterView extends View {
    private static final int BARS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;
    private long start;

    public VuMeterView(Context context) {
        this(context, null);
    }

    public VuMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFDD835);
    }

    /** Starts the bars moving; the flag only says whether to animate (always does here). */
    public void resume(boolean animate) {
        if (!running) {
            running = true;
            start = System.currentTimeMillis();
            invalidate();
        }
    }

    /** Stops the bars, which stay drawn low. */
    public void stop(boolean animate) {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (BARS * 2f - 1);
        long t = running ? System.currentTimeMillis() - start : 0;
        for (int i = 0; i < BARS; i++) {
            float level = running ? 0.3f + 0.7f * (float) Math.abs(Math.sin(t / (180.0 + 60 * i) + i)) : 0.2f;
            canvas.drawRect(i * 2 * w, getHeight() * (1 - level), i * 2 * w + w, getHeight(), paint);
        }
        if (running) {
            postInvalidateDelayed(60);
        }
    }
}
