/*
 * Row in a notification list, either a date title or a message, told apart by getTypeView.
 */
package com.braverex.sync.interfaces.notify;

public interface Notification {

    public static final int TYPE_TITLE_NOTIFY = 0;
    public static final int TYPE_ITEM_NOTIFY = 1;

    public String getDate();
    public String getDateNoYear();
    public int getTypeView();
}
