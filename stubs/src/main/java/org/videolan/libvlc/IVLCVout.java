// Stand-in for libVLC's video output: remembers the view it is attached to.
package org.videolan.libvlc;

import android.view.TextureView;

public interface IVLCVout {
    void setVideoView(TextureView textureView);

    void setWindowSize(int width, int height);

    void attachViews();

    void detachViews();
}
