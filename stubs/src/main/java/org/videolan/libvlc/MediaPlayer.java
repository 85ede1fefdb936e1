// Stand-in for libVLC's MediaPlayer. The native player cannot run here, so no frame is decoded:
// play() reports playback time (TimeChanged) every 500 ms on the main thread until stop(), and
// stop() reports Stopped, as the real player does, so the callers' overlays and timeouts run.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

/**
 * While playing is set, the tick re-posts itself on the main looper; stop() and release() cancel
 * it, and only stop() reports Stopped.
 */
public class MediaPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Media media;
    private EventListener listener;
    private boolean playing;

    public static class Event {
        public static final int Stopped = 262;
        public static final int TimeChanged = 267;
        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (playing) {
                send(Event.TimeChanged);
                handler.postDelayed(this, 500);
            }
        }
    };

    public MediaPlayer(LibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        // All methods are empty, so unlike libVLC no video surface is attached.
        return new IVLCVout() {
            @Override
            public void setVideoView(TextureView textureView) {
            }

            @Override
            public void setWindowSize(int width, int height) {
            }

            @Override
            public void attachViews() {
            }

            @Override
            public void detachViews() {
            }
        };
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public void setAspectRatio(String aspect) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void play() {
        if (media == null || playing) {
            return;
        }
        playing = true;
        handler.postDelayed(tick, 500);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        handler.removeCallbacks(tick);
        if (playing) {
            playing = false;
            handler.post(() -> send(Event.Stopped));
        }
    }

    public void release() {
        handler.removeCallbacks(tick);
        playing = false;
        listener = null;
    }

    private void send(int type) {
        if (listener != null) {
            listener.onEvent(new Event(type));
        }
    }
}
