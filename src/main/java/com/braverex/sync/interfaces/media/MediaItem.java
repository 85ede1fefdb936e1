/*
 * Mirrors one entry of the media list as synced fields named name, path and isPlaying. It also
 * offers a display name with the mp3 extension removed.
 */
package com.braverex.sync.interfaces.media;

import com.braverex.sync.base.SyncBase;
import com.braverex.sync.base.SyncInteger;
import com.braverex.sync.base.SyncString;

public class MediaItem extends SyncBase {
    private SyncString name = new SyncString();
    private SyncString path = new SyncString();
    private SyncInteger isPlaying = new SyncInteger();

    public MediaItem() {
        this.add(this.name, "name");
        this.add(this.path, "path");
        this.add(this.isPlaying, "isPlaying");
    }

    public String getName() {
        return this.name.getValue();
    }

    public String getNameText() {
        String tempSong = this.name.getValue();
        // Example: song.mp3 splits on the literal .mp into song and 3, giving song. A name such as
        // a.mp3.mp3 splits into three parts and gives an empty result. Names without .mp3 come
        // back unchanged.
        if (tempSong.contains(".mp3")) {
            String[] tempNameMedia = tempSong.split("\\.mp");
            if (tempNameMedia.length != 2) {
                tempSong = "";
            } else {
                tempSong = tempNameMedia[0];
            }
        }
        return tempSong;
    }

    public String getPath() {
        return this.path.getValue();
    }

    public boolean isPlaying() {
        // Any nonzero synced value counts as playing.
        return this.isPlaying.getValue() == 0 ? false : true;
    }

}
