/*
 * Groups photos that share one date string: the date is fixed at construction, photos are appended
 * in arrival order, and getPhotoItems hands out the live list itself rather than a copy.
 */
package com.braverex.sync.interfaces.photo;

import java.util.ArrayList;

public class PhotoDateItem {

    private String date;
    private ArrayList<PhotoItem> photoItems;

    public PhotoDateItem(String date) {
        this.date = date;
        photoItems = new ArrayList<PhotoItem>();
    }

    public ArrayList<PhotoItem> getPhotoItems() {
        return photoItems;
    }

    public String getDate() {
        return date;
    }

    public void addPhoto(PhotoItem photoItem) {
        photoItems.add(photoItem);
    }
}
