/*
 * Plays a GIF once through inside an image view. setGif decodes one of two raw resources into a
 * GifDecoder. playGif then starts a worker thread that walks the frames, hands each one to the
 * handler's thread to display, and sleeps for that frame's delay. When the frames run out, the
 * worker clears the image. The worker and the handler's thread share the bitmap field, and setGif
 * must run before playGif or playback does nothing.
 */
package com.braverex.squirrel;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.smarthome.main.R;

public class GifDecoderView extends AppCompatImageView {
    public static final int SQUIRREL_TYPE_1 = 1;
    public static final int SQUIRREL_TYPE_2 = 2;
    private Bitmap bitmap;
    /**
     * Created without a looper argument, so it binds to the thread that constructs the view, and
     * posted runnables run there rather than on the worker.
     */
    private Handler handler = new Handler();
    private GifDecoder gifDecoder;
    private Runnable updateResults = new Runnable() {
        @Override
        public void run() {
            // Frames that are null or already recycled are skipped, and the previous image stays
            // shown.
            if (bitmap != null && !bitmap.isRecycled()) {
                setImageBitmap(bitmap);

            }
        }
    };
    private Thread thread;

    private Runnable stop = new Runnable() {
        @Override
        public void run() {
            setImageResource(android.R.color.transparent);
        }
    };

    public GifDecoderView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public void setGif(int type) {
        gifDecoder = new GifDecoder();
        switch (type) {
            case SQUIRREL_TYPE_1:
                gifDecoder.read(getContext().getResources().openRawResource(R.drawable.squirrel1));
                break;
            case SQUIRREL_TYPE_2:
                gifDecoder.read(getContext().getResources().openRawResource(R.drawable.squirrel2));
                break;
            // Any type other than 1 falls back to the second resource.
            default:
                gifDecoder.read(getContext().getResources().openRawResource(R.drawable.squirrel2));
        }
    }

    /**
     * This method must be called for start playing gif
     */

    public void playGif() {
        if (gifDecoder == null) {
            return;
        }
        // Interrupting an earlier player ends it at its next sleep, so calling playGif again
        // restarts playback instead of running two loops.
        if (thread != null) {
            thread.interrupt();
        }
        thread = new Thread(new Runnable() {
            public void run() {
                try {
                    int n = gifDecoder.getFrameCount();
                    for (int i = 0; i < n; i++) {
                        bitmap = gifDecoder.getFrame(i);
                        handler.post(updateResults);
                        Thread.sleep(gifDecoder.getDelay(i));
                    }
                    // After the last frame the view is cleared to transparent rather than left on
                    // the final frame.
                    handler.post(stop);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
}
