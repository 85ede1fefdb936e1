/*
 * Collects photo names into a flat list and into per-date groups, and starts the thread that
 * fetches the name list from the server. addPhoto skips names already seen and parses the
 * timestamp prefix. It then queues the name for download and files the photo under an existing
 * date group or a new one. Groups keep first-seen order, and getPhotoItems(position) reads a group
 * by that order.
 */
package com.braverex.sync.interfaces.photo;

import com.braverex.sync.interfaces.ApplicationService;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class PhotoService {

    private ArrayList<PhotoItem> photoItems;
    private ArrayList<PhotoDateItem> photoDateItems;
    private DateTimeFormatter dateTimeFormatter;

    public PhotoService() {
        photoItems = new ArrayList<PhotoItem>();
        photoDateItems = new ArrayList<PhotoDateItem>();
        dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd_HH_mm_ss");
    }

    /**
     * Any earlier fetch thread is interrupted, then the shared field is replaced by a new thread,
     * which is started.
     */
    public void startGetDataThread() {
        if (ApplicationService.xmlPhotoThread == null) {
            ApplicationService.xmlPhotoThread = new SecurityXmlPhotoThread();
        } else {
            ApplicationService.xmlPhotoThread.interrupt();
            ApplicationService.xmlPhotoThread = new SecurityXmlPhotoThread();
        }
        ApplicationService.xmlPhotoThread.start();
    }

    public boolean isData() {
        return photoItems.size() > 0;
    }

    /**
     * Synchronized because processData on the fetch thread calls it, so the duplicate check and
     * both list updates run under one lock on this service.
     */
    public synchronized void addPhoto(String fileName) {
        if (checkExists(fileName)) {
            return;
        }

        // A name shorter than 19 characters throws StringIndexOutOfBoundsException here, and it is
        // not caught. A 19-character prefix that does not match yyyy-MM-dd_HH_mm_ss is logged and
        // the name is dropped before it is queued.
        String dateTimeString = fileName.substring(0, 19);
        DateTime dateTime;
        try {
            dateTime = dateTimeFormatter.parseDateTime(dateTimeString);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return;
        }

        // The download queue receives only names whose timestamp parsed.
        ApplicationService.photoThread.addQueue(fileName);

        PhotoItem photoItem = new PhotoItem(fileName, dateTime);
        photoItems.add(photoItem);
        // Groups are matched case-insensitively on the formatted day string, and the first match
        // wins.
        for (PhotoDateItem item : photoDateItems) {
            if (photoItem.getDate().equalsIgnoreCase(item.getDate())) {
                item.addPhoto(photoItem);
                return;
            }
        }

        //Nếu ngày của photoItem không trùng với dateItem trong photoDateItems thì
        //phải tạo mới 1 dateItem và add photoItem này vào mảng photoItems của dateItem
        PhotoDateItem newDateItem = new PhotoDateItem(photoItem.getDate());
        newDateItem.addPhoto(photoItem);
        photoDateItems.add(newDateItem);
    }

    public ArrayList<PhotoDateItem> getPhotoDateItems() {
        return photoDateItems;
    }

    /**
     * An out-of-range position returns null instead of throwing.
     */
    public ArrayList<PhotoItem> getPhotoItems(int position) {
        try {
            return photoDateItems.get(position).getPhotoItems();
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * A linear, case-insensitive scan, so "A.jpg" and "a.jpg" count as the same photo.
     */
    private boolean checkExists(String fileName) {
        int size = photoItems.size();
        for (int i = 0; i < size; i++) {
            if (fileName.equalsIgnoreCase(photoItems.get(i).getName())) {
                return true;
            }
        }

        return false;
    }
}
