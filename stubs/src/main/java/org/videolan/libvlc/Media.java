// Stand-in for libVLC's Media: keeps the stream address and options, decodes nothing.
package org.videolan.libvlc;

import android.net.Uri;

import java.util.ArrayList;

public class Media {
    final Uri uri;
    final ArrayList<String> options = new ArrayList<>();

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    public void addOption(String option) {
        options.add(option);
    }

    public void release() {
    }
}
