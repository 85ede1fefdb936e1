// Stand-in for libVLC's LibVLC (org.videolan:libvlc-all), whose native engine cannot run here.
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

/**
 * Holds the options given; no native instance is created.
 */
public class LibVLC {
    final List<String> options;

    public LibVLC(Context context, List<String> options) {
        this.options = options;
    }

    public void release() {
    }
}
