/*
 * Row model for a list that mixes two kinds of row. A title row has type 0, carries a date and has
 * no photo list. A grid row has type 1, holds a photo list and has no date.
 */
package com.braverex.sync.interfaces.photo;

import java.util.ArrayList;

public class PhotoItemListview {

    public static final int TYPE_TITLE = 0;
    public static final int TYPE_GRIDVIEW = 1;

    private int type;
    private String date;
    private ArrayList<PhotoItem> photoItems;

    public PhotoItemListview(String date) {
        this.date = date;
        type = TYPE_TITLE;
    }

    public PhotoItemListview(ArrayList<PhotoItem> photoItems) {
        this.photoItems = photoItems;
        type = TYPE_GRIDVIEW;
    }

    /**
     * Only valid on rows built from a list, because a title row's photoItems is null.
     */
    public void add(PhotoItem photoItem) {
        photoItems.add(photoItem);
    }

    public int getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public ArrayList<PhotoItem> getPhotoItems() {
        return photoItems;
    }
}
