/*
 * Groups the messages of one date, keyed by each message's key, so a resent message replaces its
 * earlier copy. The date constructor builds the map. NotifyTypeItem keeps one item per date and
 * fills it through addNotify, then reads the messages back in map order.
 */
package com.braverex.sync.interfaces.notify;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NotifyDateItem {
    private TreeMap<String, NotifyMessage> notifyMessages;
    private String date;
    private int dateId;

    /**
     * Builds an item with dateId -1 and no date or message map. Only the date constructor creates
     * the map that addNotify and the getters use.
     */
    public NotifyDateItem() {
        dateId = -1;
    }

    public NotifyDateItem(String date) {
        this.date = date;
        dateId = 1;
        // Newest first, by the key, which starts with the time
        notifyMessages = new TreeMap<String, NotifyMessage>(new Comparator<String>() {
            @Override
            public int compare(String lvalue, String rvalue) {
                return rvalue.compareTo(lvalue);
            }
        });
    }

    public void addNotify(NotifyMessage notifyMessage) {
        // A message whose key matches an existing one (the same message sent again) replaces that
        // entry instead of being added.
        notifyMessages.put(notifyMessage.getKey(), notifyMessage);
    }

    /**
     * Copies the map values into a new list in map order, which is descending key, so the latest
     * timestamp comes first. Changing the returned list leaves the map untouched.
     */
    public ArrayList<NotifyMessage> getNotifyMessages() {
        ArrayList<NotifyMessage> listMessages = new ArrayList<NotifyMessage>();
        Collection<NotifyMessage> values = notifyMessages.values();
        listMessages.addAll(values);

        return listMessages;
    }

    public String getDate() {
        return date;
    }

    public int getCountNotifies() {
        return notifyMessages.size();
    }

    public int getDateId() {
        return dateId;
    }


    private <K, V extends Comparable<? super V>> List<Map.Entry<K, V>> entriesSortedByValues(Map<K, V> map) {
        List<Map.Entry<K, V>> sortedEntries = new ArrayList<Map.Entry<K, V>>(map.entrySet());
        Collections.sort(sortedEntries,
                new Comparator<Map.Entry<K, V>>() {
                    @Override
                    public int compare(Map.Entry<K, V> e1, Map.Entry<K, V> e2) {
                        return e2.getValue().compareTo(e1.getValue());
                    }
                }
        );
        return sortedEntries;
    }
}
