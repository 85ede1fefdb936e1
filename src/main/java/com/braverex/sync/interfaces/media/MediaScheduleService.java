/*
 * Keeps the synced media schedule and sends schedule commands to the server as XML method strings
 * through the sync session. Add, edit and remove requests only send text. The local list changes
 * when the server's answers arrive through loadFromXml or processRemoveSchedule, and each of these
 * posts message 54 to the app handler. getScheduleItems fills a snapshot list that the index-based
 * editSchedule reads.
 */
package com.braverex.sync.interfaces.media;

import android.text.TextUtils;

import com.braverex.sync.base.SyncBase;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.Xml;

import java.util.ArrayList;
import java.util.Locale;

public class MediaScheduleService extends SyncBase {
    private MediaSchedule mediaSchedule = new MediaSchedule();
    private ArrayList<MediaScheduleItem> mediaScheduleItems;

    public MediaScheduleService() {

        this.add(this.mediaSchedule, "medias");
        this.mediaScheduleItems = new ArrayList<MediaScheduleItem>();

    }

    /**
     * The given text is inserted as is, so it must already be a well-formed item element with
     * escaped attribute values.
     */
    public void addSchedule(String xml) {
        String itemRequest = String.format(Locale.getDefault(),
                "<method service=\"schedule\" method=\"Add\" type=\"media\">%s</method>", xml);
        ApplicationService.syncSession.writeText(itemRequest);
    }

    public void removeSchedule(int index) {
        // Locale.US keeps the index in ASCII digits whatever the device locale.
        String itemRequest = String.format(Locale.US,
                "<method service=\"schedule\" method=\"Remove\" type=\"media\"><item index=\"%d\"/></method>", index);
        ApplicationService.syncSession.writeText(itemRequest);
    }

    public void editSchedule(String itemXml) {
        String itemRequest = String.format(Locale.getDefault(),
                "<method service=\"schedule\" method=\"Edit\" type=\"media\">%s</method>", itemXml);
        ApplicationService.syncSession.writeText(itemRequest);
    }

    public void editSchedule(int index, boolean enable) {
        // Reads the snapshot from the last getScheduleItems call, so that call must run first;
        // otherwise get throws IndexOutOfBoundsException.
        MediaScheduleItem mediaScheduleItem = this.mediaScheduleItems.get(index);
        // Resends every stored field so that only the enable flag changes. Only the song name is
        // HTML-encoded; the other strings go in as stored.
        String item = String.format(Locale.US,
                "<item index=\"%d\" begin=\"%s\" end=\"%s\" recurrent=\"%s\" name=\"%s\" volume=\"%d\" enable=\"%d\"/>",
                index, mediaScheduleItem.getBegin(), mediaScheduleItem.getEnd(), mediaScheduleItem.getRecurrent(),
                TextUtils.htmlEncode(mediaScheduleItem.getSong()), mediaScheduleItem.getVolume(), enable ? 1 : 0);

        String itemRequest = String.format(Locale.getDefault(),
                "<method service=\"schedule\" method=\"Edit\" type=\"media\">%s</method>", item);
        ApplicationService.syncSession.writeText(itemRequest);
    }

    public void processRemoveSchedule(Xml xml) {
        if (xml == null) {
            return;
        }

        for (Xml child = xml.getChild("item"); child != null; child = child.getNext("item")) {
            try {
                // Removes each listed index in document order. A missing or non-numeric index is
                // logged and skipped, and the remaining indexes are still applied.
                int index = Integer.parseInt(child.getAttrib("index"));
                this.mediaSchedule.remove(index);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        if (ApplicationService.appHandler != null) {
            ApplicationService.appHandler.sendEmptyMessage(54);
        }

    }

    public MediaScheduleItem getScheduleFromIndex(int index) {
        return this.mediaSchedule.getAt(index);
    }

    public ArrayList<MediaScheduleItem> getScheduleItems() {
        // Clears and refills the same list instance, so a list returned earlier changes too.
        this.mediaScheduleItems.clear();
        for (int i = 0; i < this.mediaSchedule.getCount(); i++) {
            this.mediaScheduleItems.add(this.mediaSchedule.getAt(i));
        }

        return this.mediaScheduleItems;
    }

    public boolean isSchedule() {
        return this.mediaSchedule.getCount() == 0 ? false : true;
    }

    public int getCountSchedule() {
        return this.mediaSchedule.getCount();
    }

    @Override
    public void loadFromXml(Xml xml) {
        super.loadFromXml(xml);

        // Posts message 54 only when the update carries the medias section.
        if (ApplicationService.appHandler != null && xml.getChild("medias") != null) {
            ApplicationService.appHandler.sendEmptyMessage(54);
        }
    }
}
