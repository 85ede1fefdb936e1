/*
 * Date header row in a flat notification list. NotifyTypeItem builds it from a section's
 * dd/MM/yyyy date, so getDateNoYear gives dd/MM.
 */
package com.braverex.sync.interfaces.notify;

public class NotifyTitle implements Notification {
    private String time;
    private int typeView;

    public NotifyTitle(String time) {
        this.time = time;
        typeView = Notification.TYPE_TITLE_NOTIFY;
    }

    @Override
    public String getDate() {
        return time;
    }

    @Override
    public int getTypeView() {
        return this.typeView;
    }

    @Override
    public String getDateNoYear() {
        return time.substring(0, 5);
    }
}
