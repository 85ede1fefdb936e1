/*
 * Holds image bytes with two time strings cut from the image's name. The name must begin with
 * yyyy-MM-dd_HH_mm_ss and have at least 22 characters, or substring throws.
 */
package com.braverex.security;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * an image item with its capture time
 */
public class ImageItem {
    // thong tin hinh
    private byte[] image;
    private String timeStart;
    private String fullTime;

    public ImageItem(String name, byte[] image) {
        this.image = image;

        // Characters 11 to 15 are HH_mm, which become HH:mm.
        this.timeStart = name.substring(11, 16).replace("_", ":");
        this.fullTime = name.substring(0, 22);

        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
            // parse ignores text after the date; if it fails, fullTime keeps the raw prefix.
            Date date = format.parse(fullTime);

            format.applyPattern("HH:mm:ss dd-MM-yyyy");
            fullTime = format.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public byte[] getImage() {
        return image;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public String getFullTime() {
        return fullTime;
    }
}
