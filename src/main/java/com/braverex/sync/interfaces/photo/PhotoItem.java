/*
 * Parses a photo file name into a camera ID, an hour and a zero-padded day/month/year string, and
 * builds the photo's path under the local photo folder.
 */
package com.braverex.sync.interfaces.photo;

import com.braverex.sync.interfaces.ApplicationService;

import java.util.Locale;

import org.joda.time.DateTime;

public class PhotoItem {

    private String name;
    private int hour;
    private String date;
    private int cameraID;

    public PhotoItem(String name, DateTime dateTime) {
        this.name = name;
        try {
            // The camera ID is the text between the first "(" and the first ")". A missing ")" or
            // a name shorter than 13 characters throws IndexOutOfBoundsException, which is caught
            // below and leaves cameraID, hour and date at 0, 0 and null. A non-numeric part throws
            // NumberFormatException, which is not caught here.
            cameraID = Integer.parseInt(name.substring(name.indexOf("(")+1, name.indexOf(")")));
            // The fixed offsets read a yyyy-MM-dd_HH prefix: characters 0-3 are the year, 5-6 the
            // month, 8-9 the day and 11-12 the hour, the same prefix PhotoService parses.
            int day = Integer.parseInt(name.substring(8,10));
            int month = Integer.parseInt(name.substring(5,7));
            int year = Integer.parseInt(name.substring(0,4));
            hour = Integer.parseInt(name.substring(11,13));
            // For example, day 7 and month 5 become "07/05/" followed by the four-digit year.
            date = String.format(Locale.US, "%s/%s/%4d", formatDate(day), formatDate(month), year);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public int getHour() {
        return hour;
    }

    public String getDate() {
        return date;
    }

    public String getPathPhoto() {
        return ApplicationService.PATH_FOLDER_PHOTO + "/" + name;
    }

    public int getCameraID() {
        return cameraID;
    }

    /**
     * Pads values below 10 with one leading zero, so 7 becomes "07" and 12 stays "12".
     */
    private String formatDate(int n) {
        if (n < 10) {
            return "0" + String.valueOf(n);
        }

        return String.valueOf(n);
    }
}
