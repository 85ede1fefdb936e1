/*
 * Pairs a schedule's begin-time string with an integer position that can be changed later. A
 * comparator orders entries by the second whitespace-separated token of the begin time.
 */
package com.braverex.schedule.adapter;

import java.util.Comparator;

public class EditList {
    private String beginTime;
    private int position;

    public EditList(String beginTime, int position) {
        this.beginTime = beginTime;
        this.position = position;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position){
        this.position = position;
    }

    public static class CustomComparator implements Comparator<EditList> {

        @Override
        public int compare(EditList c1, EditList c2) {
            // Tokens are compared as strings. For "X 08:30" against "Y 07:15", "08:30" is greater,
            // so the second sorts first. A begin time with no whitespace has no index 1 and
            // throws.
            return (c1.getBeginTime().split("\\s")[1].compareTo(c2.getBeginTime().split("\\s")[1]));
        }
    }
}
