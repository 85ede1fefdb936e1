/*
 * Holds one notification message read from an XML element: the level, event and type attributes
 * plus the element text. setTime must be called next, because it fills the date, time and key that
 * the getters and the sorted maps in NotifyDateItem and NotifyService rely on.
 */
package com.braverex.sync.interfaces.notify;

import com.braverex.util.Xml;

import java.util.Locale;

public class NotifyMessage implements Notification {
    private String date;
    private String time;
    private int level;
    private String event;
    private String content;
    private String type;
    private int typeView;
    private String key;
    private String dateTime;

    public NotifyMessage() {
    }

    public NotifyMessage(Xml xmlMessage) {
        // The level attribute must parse as a decimal integer, or Integer.valueOf throws
        // NumberFormatException.
        level = Integer.valueOf(xmlMessage.getAttrib("level"));
        event = xmlMessage.getAttrib("event");
        type = xmlMessage.getAttrib("type");
        content = xmlMessage.getData();
        typeView = Notification.TYPE_ITEM_NOTIFY;
    }

    @Override
    public String getDate() {
        return date;
    }

    @Override
    public int getTypeView() {
        return this.typeView;
    }

    @Override
    public String getDateNoYear() {
        // Expects the dd/MM/yyyy form set by setTime, so the first five characters are dd/MM.
        return date.substring(0, 5);
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    public String getEvent() {
        return event;
    }

    public void setTime(String time) {
        // Expects at least yyyy-MM-dd HH:mm. For example, a yyyy-MM-dd HH:mm:ss value gives the
        // date dd/MM/yyyy and the time HH:mm.
        dateTime = time;
        date = String.format(Locale.US, "%s/%s/%s",
                dateTime.substring(8, 10),
                dateTime.substring(5, 7),
                dateTime.substring(0, 4));
        this.time = dateTime.substring(11, 16);
        // The key starts with the raw timestamp, so map ordering follows time. The type, event
        // and content are appended after it, so messages of the same time stay apart.
        key = dateTime + type + event + content;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getTime() {
        return time;
    }

    public String getKey() {
        return key;
    }
}
