/*
 * Mirrors the media player's state as synced fields and turns user actions into XML method
 * requests written to the sync session. Playback commands do not change local state. The fields
 * change only when the server's reply passes through loadFromXml, which then posts message 53 to
 * the app handler. getMediaItems copies the synced list into a reusable snapshot that playFile by
 * position reads, so it must be called before that overload.
 */
package com.braverex.sync.interfaces.media;

import android.text.TextUtils;
import android.util.Log;

import com.braverex.sync.base.Sync;
import com.braverex.sync.base.SyncArray;
import com.braverex.sync.base.SyncBase;
import com.braverex.sync.base.SyncInteger;
import com.braverex.sync.base.SyncString;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.Xml;

import java.util.ArrayList;
import java.util.Locale;

public class MediaService extends SyncBase {

    /**
     * Makes the synced array build a MediaItem for every incoming element, so later casts to
     * MediaItem hold.
     */
    public class MediaArray extends SyncArray {
        @Override
        public Sync createElement() {
            return new MediaItem();
        }
    }

    private MediaArray mediaList = new MediaArray();
    private SyncString currentSong = new SyncString();
    private SyncInteger shuffle = new SyncInteger();
    private SyncInteger repeat = new SyncInteger();
    private SyncInteger volume = new SyncInteger();
    private SyncInteger isPlaying = new SyncInteger();

    private ArrayList<MediaItem> mediaItems;

    public MediaService() {
        // These names are also the element names that loadFromXml checks when deciding whether to
        // notify the handler.
        this.add(this.mediaList, "mediaList");
        this.add(this.shuffle, "shuffle");
        this.add(this.repeat, "repeat");
        this.add(this.volume, "volume");
        this.add(this.isPlaying, "isPlaying");
        this.add(this.currentSong, "currentSong");

        this.mediaItems = new ArrayList<MediaItem>();
    }

    public void requestMediaList() {
        // Asks for a full snapshot of the media service, and the answer arrives through
        // loadFromXml.
        ApplicationService.syncSession.writeText("<request type=\"all\"><service name=\"media\"/></request>");
    }

    public void playList(String namePlayList) {
        // The playlist name is inserted without escaping, so it must already be valid inside a
        // quoted XML attribute.
        String itemRequest = String.format("<method service=\"media\" method=\"PlayList\" musicList=\"%s\" />",
                namePlayList);
        ApplicationService.syncSession.writeText(itemRequest);
    }

    public void stopList() {
        ApplicationService.syncSession.writeText("<method service=\"media\" method=\"StopList\" />");
    }

    public void playFile(String nameFile) {
        // The name is HTML-encoded, so quotes, ampersands and angle brackets cannot break the
        // attribute.
        String itemRequest = String.format("<method service=\"media\" method=\"SelectMediaByName\" mediaByName=\"%s\" />",
                TextUtils.htmlEncode(nameFile));
        ApplicationService.syncSession.writeText(itemRequest);
    }

    public void playFile(int position) {
        // The position indexes the snapshot from the last getMediaItems call, and a position
        // outside it throws IndexOutOfBoundsException. The name is logged at error level before
        // the request is sent.
        MediaItem item = this.mediaItems.get(position);
        Log.e("MediaService", "play: " + item.getName() + " position: " + position);
        String itemRequest = String.format("<method service=\"media\" method=\"SelectMediaByName\" mediaByName=\"%s\" />",
                TextUtils.htmlEncode(item.getName()));
        ApplicationService.syncSession.writeText(itemRequest);
    }

    public void playFile(MediaItem item) {
        String itemRequest = String.format("<method service=\"media\" method=\"SelectMediaByName\" mediaByName=\"%s\" />",
                TextUtils.htmlEncode(item.getName()));
        ApplicationService.syncSession.writeText(itemRequest);
    }

    public void setVolume(int valueVolume) {
        // Locale.US keeps the number in ASCII digits on any device locale.
        String itemRequest = String.format(Locale.US,
                "<method service=\"media\" method=\"SetVolume\" volume=\"%d\" />", valueVolume);
        ApplicationService.syncSession.writeText(itemRequest);
    }
    public void previous() {
        ApplicationService.syncSession.writeText("<method service=\"media\" method=\"Previous\" />");
    }

    public void next() {
        ApplicationService.syncSession.writeText("<method service=\"media\" method=\"Next\" />");
    }

    public void setShuffle(int shuffle) {
        // The raw integer is sent unchanged, and isShuffle later reads any nonzero synced value as
        // on.
        String itemRequest = String.format(Locale.US,
                "<method service=\"media\" method=\"SetShuffle\" shuffle=\"%d\" />", shuffle);
        ApplicationService.syncSession.writeText(itemRequest);
    }

    public void setRepeat(int repeat) {
        // The raw integer is sent unchanged, and isRepeat later reads any nonzero synced value as
        // on.
        String itemRequest = String.format(Locale.US,
                "<method service=\"media\" method=\"SetRepeat\" repeat=\"%d\" />", repeat);
        ApplicationService.syncSession.writeText(itemRequest);
    }

    public void resetMediaService() {
        String itemRequest = String.format(Locale.getDefault(), "<method service=\"media\" method=\"RestartService\"/>");
        ApplicationService.syncSession.writeText(itemRequest);
    }
    public ArrayList<MediaItem> getMediaItems() {
        // Clears and refills the same list instance, so lists returned earlier change too.
        // playFile by position reads this snapshot.
        this.mediaItems.clear();
        for (int i = 0; i < this.mediaList.getCount(); i++) {
            this.mediaItems.add((MediaItem) this.mediaList.getAt(i));
        }

        return this.mediaItems;
    }

    @Override
    public void loadFromXml(Xml xml) {
        super.loadFromXml(xml);

        if (ApplicationService.appHandler != null) {
            // Notifies only when one of the six synced fields appears in the update, so unrelated
            // messages post nothing. With a null handler the fields still load but no message is
            // posted.
            if (xml.getChild("mediaList") != null || xml.getChild("volume") != null || xml.getChild("isPlaying") != null
                    || xml.getChild("shuffle") != null || xml.getChild("repeat") != null
                    || xml.getChild("currentSong") != null) {
                ApplicationService.appHandler.sendEmptyMessage(53);
            }
        }

    }

    public String getCurrentSong() {
        return this.currentSong.getValue();
    }

    public boolean isShuffle() {
        return this.shuffle.getValue() == 0 ? false : true;
    }

    public boolean isRepeat() {
        return this.repeat.getValue() == 0 ? false : true;
    }

    public int getVolume() {
        return this.volume.getValue();
    }

    public boolean isPlaying() {
        return this.isPlaying.getValue() == 0 ? false : true;
    }

    public MediaArray getMediaList() {
        return this.mediaList;
    }
}
