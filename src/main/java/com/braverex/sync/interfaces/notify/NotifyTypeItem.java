/*
 * Keeps one category of notifications as date sections, plus a flat list of header and message
 * rows built from them for display. addNotify files each message under its date section and
 * creates the section when needed. reloadNotifications must run afterwards, since the flat list is
 * rebuilt only there.
 */
package com.braverex.sync.interfaces.notify;

import java.util.ArrayList;

public class NotifyTypeItem {
    private ArrayList<NotifyDateItem> notifyDateItems;
    private ArrayList<Notification> notifications;

    public NotifyTypeItem() {
        notifyDateItems = new ArrayList<NotifyDateItem>();
        notifications = new ArrayList<Notification>();
    }

    /**
     * Searches the sections one by one, comparing the dd/MM/yyyy date string. A new section goes
     * first while NotifyService.sizeLoadMore is 2, and last otherwise.
     */
    public void addNotify(NotifyMessage notifyMessage) {
        boolean isDateNotify = false;
        for (NotifyDateItem dateItem : notifyDateItems) {
            if (dateItem.getDate().equals(notifyMessage.getDate())) {
                isDateNotify = true;
                dateItem.addNotify(notifyMessage);
                break;
            }
        }
        if (!isDateNotify) {
            NotifyDateItem dateNotifyItem = new NotifyDateItem(notifyMessage.getDate());
            dateNotifyItem.addNotify(notifyMessage);
            if (NotifyService.sizeLoadMore == 2) {
                notifyDateItems.add(0, dateNotifyItem);
            } else {
                notifyDateItems.add(dateNotifyItem);
            }
        }
    }

    /**
     * Adds a section with no messages, without looking for an existing section of that date.
     */
    public void addDateEmpty(NotifyMessage notify) {
        NotifyDateItem dateNotifyItem = new NotifyDateItem(notify.getDate());
        if (NotifyService.sizeLoadMore == 2) {
            notifyDateItems.add(0, dateNotifyItem);
        } else {
            notifyDateItems.add(dateNotifyItem);
        }

    }

    /**
     * Rebuilds the rows from scratch, each title followed by its messages newest first. For
     * example, sections of 3 and 1 messages give 6 rows.
     */
    public void reloadNotifications() {
        notifications.clear();
        for (NotifyDateItem dateItem : notifyDateItems) {
            notifications.add(new NotifyTitle(dateItem.getDate()));
            notifications.addAll(dateItem.getNotifyMessages());
        }
    }

    public ArrayList<NotifyDateItem> getNotifyDateItems() {
        return notifyDateItems;
    }

    public ArrayList<Notification> getNotifications() {
        return notifications;
    }

    /**
     * Returns the messages of the first section in list order, or null when there are no sections.
     */
    public ArrayList<NotifyMessage> getFirstDate() {
        if (isData()) {
            NotifyDateItem firstDate = notifyDateItems.get(0);
            return firstDate.getNotifyMessages();
        } else {
            return null;
        }

    }

    public boolean isData() {
        return notifyDateItems.size() != 0;
    }


}
