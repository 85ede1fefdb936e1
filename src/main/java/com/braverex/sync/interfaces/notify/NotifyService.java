/*
 * Keeps the notification history received over the sync session and serves it to the views. The
 * request methods send LoadNotifies commands that start at lastNotifyTime. Replies come back
 * through loadNotifies or loadNotify, which file every message into the all-types group and into
 * at most one of the security, system or remind groups, and also into two newest-first maps. Once
 * messages arrive, each group's flat list is rebuilt and the application handler is notified. The
 * static sizeLoadMore is shared with NotifyTypeItem and decides whether new date sections go to
 * the front or the back.
 */
package com.braverex.sync.interfaces.notify;

import android.util.Log;

import com.braverex.security.WarningItem;
import com.braverex.sync.base.SyncBase;
import com.braverex.sync.base.SyncMap;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.Xml;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class NotifyService extends SyncBase {
    private NotifyItemMap notifies;
    /**
     * Set by loadNotification when at least one message was added, and cleared once the lists have
     * been rebuilt and the handler told.
     */
    private boolean isUpdate;
    private TreeMap<String, NotifyMessage> securityMessage;
    private TreeMap<String, NotifyMessage> allMessage;
    private Calendar time;
    /**
     * Midnight sizeLoadMore days ago, in yyyy-MM-dd 00:00:00 form. It is the start time of every
     * request and the date given to an empty reply.
     */
    private String lastNotifyTime;
    private NotifyTypeItem securityNotify;
    private NotifyTypeItem allNotify;
    private NotifyTypeItem systemNotify;
    private NotifyTypeItem remindNotify;
    private boolean isLoaded;
    /**
     * Number of days back to load. Besides setting lastNotifyTime, it is read by NotifyTypeItem,
     * which puts new date sections first only while it is 2.
     */
    public static int sizeLoadMore = 2;

    public static final int TYPE_ALL = 1;
    public static final int TYPE_SECURITY = 2;
    public static final int TYPE_SYSTEM = 3;
    public static final int TYPE_REMIND = 4;

    /**
     * Builds a NotifyItem for each element of the eventNotify map.
     */
    private class NotifyItemMap extends SyncMap {
        @Override
        public NotifyItem createElement() {
            return new NotifyItem();
        }
    }

    public NotifyService() {
        super();
        notifies = new NotifyItemMap();
        add(notifies, "eventNotify");
        // Same ordering as NotifyDateItem: newest first by key. Only equal keys (a message sent
        // again) collapse into one entry.
        securityMessage = new TreeMap<String, NotifyMessage>(new Comparator<String>() {
            @Override
            public int compare(String lvalue, String rvalue) {
                return rvalue.compareTo(lvalue);
            }
        });

        allMessage = new TreeMap<String, NotifyMessage>(new Comparator<String>() {
            @Override
            public int compare(String lvalue, String rvalue) {
                return rvalue.compareTo(lvalue);
            }
        });
        allNotify = new NotifyTypeItem();
        securityNotify = new NotifyTypeItem();
        systemNotify = new NotifyTypeItem();
        remindNotify = new NotifyTypeItem();
        time = Calendar.getInstance();
        // Steps back sizeLoadMore days; Calendar carries the change across month and year ends.
        time.add(Calendar.DATE, -sizeLoadMore);
        // Calendar.MONTH counts from zero, so one is added to get the month as written. With the
        // default of 2 this is midnight two days before today.
        lastNotifyTime = String.format(Locale.US, "%04d-%02d-%02d 00:00:00",
                time.get(Calendar.YEAR),
                time.get(Calendar.MONTH) + 1,
                time.get(Calendar.DAY_OF_MONTH));
        Log.e("NotifyService", "" + lastNotifyTime);
    }

    /**
     * Handles one pushed notification element. The four flat lists are rebuilt, and the handler
     * told, only when the element held at least one message.
     */
    public synchronized void loadNotify(Xml xmlNotify) {
        loadNotification(xmlNotify);
        if (isUpdate) {
            allNotify.reloadNotifications();
            securityNotify.reloadNotifications();
            systemNotify.reloadNotifications();
            remindNotify.reloadNotifications();
            isUpdate = false;
            if (ApplicationService.appHandler != null) {
                ApplicationService.appHandler.sendEmptyMessage(39);
                ApplicationService.appHandler.sendEmptyMessage(44);
            }
        }
    }

    public synchronized void loadNotifies(Xml xmlNotifies) {
        Xml xmlNotify = xmlNotifies.getChild();
        // An empty reply still marks the service loaded. It adds an empty date section to the
        // all-types group only, using a placeholder message whose date comes from lastNotifyTime.
        if (xmlNotify == null) {
            NotifyMessage messDate = new NotifyMessage();
            messDate.setTime(lastNotifyTime);
            isLoaded = true;
            allNotify.addDateEmpty(messDate);
            allNotify.reloadNotifications();
            if (ApplicationService.appHandler != null) {
                Log.e("NotifyService", "NOTIFICATION_UPDATE");
                ApplicationService.appHandler.sendEmptyMessage(39);
                ApplicationService.appHandler.sendEmptyMessage(44);
            }
        } else {
            // Each child element is a group of messages that share one time attribute.
            while (xmlNotify != null) {
                loadNotification(xmlNotify);
                xmlNotify = xmlNotify.getNext();
            }

            // Set before the update check, so a reply whose elements hold no messages still counts
            // as loaded.
            isLoaded = true;

            if (isUpdate) {
                Log.e("NotifyService", "isUpdate");
                allNotify.reloadNotifications();
                securityNotify.reloadNotifications();
                systemNotify.reloadNotifications();
                remindNotify.reloadNotifications();
                isUpdate = false;
                if (ApplicationService.appHandler != null) {
                    ApplicationService.appHandler.sendEmptyMessage(39);
                    ApplicationService.appHandler.sendEmptyMessage(44);
                }
            }
        }
    }

    /**
     * Each child of the element becomes a message stamped with the element's time attribute. Every
     * message goes into the all-types map and group. Types security, system and remind, matched
     * ignoring case, also go to their own group, and only security messages go to securityMessage.
     * Any other type appears only under all.
     */
    public synchronized void loadNotification(Xml xmlNotify) {
        String dateTime = xmlNotify.getAttrib("time");
        Xml xmlMessageList = xmlNotify.getChild();
        while (xmlMessageList != null) {
            NotifyMessage notifyMessage = new NotifyMessage(xmlMessageList);
            notifyMessage.setTime(dateTime);
            if (notifyMessage.getType().equalsIgnoreCase("security")) {
                securityMessage.put(notifyMessage.getKey(), notifyMessage);
                securityNotify.addNotify(notifyMessage);
            } else if (notifyMessage.getType().equalsIgnoreCase("system")) {
                systemNotify.addNotify(notifyMessage);
            } else if (notifyMessage.getType().equalsIgnoreCase("remind")) {
                remindNotify.addNotify(notifyMessage);
            }

            allMessage.put(notifyMessage.getKey(), notifyMessage);
            allNotify.addNotify(notifyMessage);
            // Stays false when the element has no children, so the callers skip the rebuild.
            isUpdate = true;
            xmlMessageList = xmlMessageList.getNext();
        }

    }

    /**
     * Sends a LoadNotifies request for the given range. Nothing is sent when there is no sync
     * session.
     */
    public void requestNotifies(String startTime, String stopTime) {
        String request = String.format(Locale.US,
                "<method service=\"home\" method=\"LoadNotifies\" startTime=\"%s\" stopTime=\"%s\" />",
                startTime, stopTime);
        Log.e("NotifyService", "" + request);
        if (ApplicationService.syncSession != null)
            ApplicationService.syncSession.writeText(request);
    }

    /**
     * Asks for everything from lastNotifyTime on, leaving stopTime empty.
     */
    public void requestNotifies() {
        String request = String.format(Locale.US,
                "<method service=\"home\" method=\"LoadNotifies\" startTime=\"%s\" stopTime=\"\" />",
                lastNotifyTime);
        Log.e("NotifyService", "" + request);
        if (ApplicationService.syncSession != null)
            ApplicationService.syncSession.writeText(request);
    }

    /**
     * Changes the shared sizeLoadMore, which makes NotifyTypeItem append date sections whenever
     * size is not 2. It then moves lastNotifyTime back size days. Start and stop are both that
     * midnight; for example, size 5 gives midnight five days ago for each.
     */
    public void requestMoreNotifies(int size) {
        sizeLoadMore = size;
        time = Calendar.getInstance();
        time.add(Calendar.DATE, -sizeLoadMore);
        lastNotifyTime = String.format(Locale.US, "%04d-%02d-%02d 00:00:00",
                time.get(Calendar.YEAR),
                time.get(Calendar.MONTH) + 1,
                time.get(Calendar.DAY_OF_MONTH));

        String request = String.format(Locale.US,
                "<method service=\"home\" method=\"LoadNotifies\" startTime=\"%s\" stopTime=\"%s\" />",
                lastNotifyTime, lastNotifyTime);
        Log.e("NotifyService", "" + request);
        if (ApplicationService.syncSession != null)
            ApplicationService.syncSession.writeText(request);
    }

    /**
     * Sends a SetSendSMS command for the event with the given value. It is dropped when there is
     * no sync session.
     */
    public void setSendSMS(String event, int value) {
        String request = String.format(Locale.US, "<method service=\"notify\" method=\"SetSendSMS\" event=\"%s\" value=\"%d\" />",
                event, value);
        if (ApplicationService.syncSession != null)
            ApplicationService.syncSession.writeText(request);
    }

    /**
     * Returns a new list of the security messages, latest key first.
     */
    public ArrayList<NotifyMessage> getSecurityMessage() {
        ArrayList<NotifyMessage> listSecurityMessage = new ArrayList<NotifyMessage>();
        Collection<NotifyMessage> values = securityMessage.values();

        listSecurityMessage.addAll(values);
        return listSecurityMessage;
    }

    /**
     * Returns the live map itself, not a copy; the lock is held only for this call.
     */
    public synchronized TreeMap<String, NotifyMessage> getAllMessage() {
        return allMessage;
    }

    /**
     * Clears the caller's list and fills it with one WarningItem per security message, newest
     * first, each marked with kind 2.
     */
    public void getWarningMessage(ArrayList<WarningItem> list) {
        list.clear();
        Set<Map.Entry<String, NotifyMessage>> entries = securityMessage.entrySet();
        for (Map.Entry<String, NotifyMessage> mapEntry : entries) {
            list.add(new WarningItem(mapEntry.getValue().getContent(),
                    mapEntry.getValue().getTime(),
                    mapEntry.getValue().getDate(),
                    2));
        }
    }

    /**
     * Works like getWarningMessage, but puts a header item of kind 1, with empty content and time,
     * before each new date. Keys start with the raw timestamp, so messages of one date sit
     * together. For example, three messages over two dates give five items.
     */
    public void getWarningZoomMessage(ArrayList<WarningItem> list) {
        list.clear();
        String currentDate = "";
        Set<Map.Entry<String, NotifyMessage>> entries = securityMessage.entrySet();
        for (Map.Entry<String, NotifyMessage> mapEntry : entries) {
            // A date header item precedes the first message of each date
            if (!currentDate.equals(mapEntry.getValue().getDate())) {
                currentDate = mapEntry.getValue().getDate();
                list.add(new WarningItem("", "", currentDate,
                        1));
            }
            list.add(new WarningItem(mapEntry.getValue().getContent(),
                    mapEntry.getValue().getTime(),
                    currentDate,
                    2));
        }
    }

    /**
     * Returns the live list of date sections for the type; any unknown type gets the all-types
     * list.
     */
    public ArrayList<NotifyDateItem> getNotifyDateItems(int type) {
        switch (type) {
            case TYPE_ALL:
                return allNotify.getNotifyDateItems();
            case TYPE_SECURITY:
                return securityNotify.getNotifyDateItems();
            case TYPE_SYSTEM:
                return systemNotify.getNotifyDateItems();
            case TYPE_REMIND:
                return remindNotify.getNotifyDateItems();
            default:
                return allNotify.getNotifyDateItems();
        }
    }

    /**
     * Unlike the other lookups, an unknown type answers false instead of falling back to all.
     */
    public boolean isData(int type) {
        switch (type) {
            case TYPE_ALL:
                return allNotify.isData();
            case TYPE_SECURITY:
                return securityNotify.isData();
            case TYPE_SYSTEM:
                return systemNotify.isData();
            case TYPE_REMIND:
                return remindNotify.isData();
            default:
                return false;
        }
    }

    /**
     * Returns the flat list of headers and messages last built by reloadNotifications; any unknown
     * type falls back to all.
     */
    public ArrayList<Notification> getNotifications(int type) {
        switch (type) {
            case TYPE_ALL:
                return allNotify.getNotifications();
            case TYPE_SECURITY:
                return securityNotify.getNotifications();
            case TYPE_SYSTEM:
                return systemNotify.getNotifications();
            case TYPE_REMIND:
                return remindNotify.getNotifications();
            default:
                return allNotify.getNotifications();
        }
    }

    public NotifyTypeItem getAllNotify() {
        return allNotify;
    }

    @Override
    public boolean isLoaded() {
        return isLoaded;
    }

    private void loadSavedNotify() {

        String xmlString = ApplicationService.preferences.getString("notify", "");
        if (xmlString.isEmpty())
            return;
        Xml xmlNotifies = new Xml(xmlString);
        Xml xmlNotify = xmlNotifies.getChild();
        while (xmlNotify != null) {
            String type = xmlNotify.getAttrib("type");

            if (type.equalsIgnoreCase("important")) {

            } else if (type.equalsIgnoreCase("normal")) {

            }
            xmlNotify = xmlNotify.getNext();
        }
    }
}
