/*
 * Holds one weekday's opening and closing times for a branch as two string lists that start empty.
 */
package com.selsanex.api;

import java.util.ArrayList;
import java.util.List;

public class BCBranchHour extends BCObject {

    private String dayOfWeek;
    /**
     * Nothing here pairs an open time with a close time by index; each add appends to its own
     * list, and the getters return the live lists.
     */
    private List<String> openTimeList = new ArrayList<String>();
    private List<String> closeTimeList = new ArrayList<String>();

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek( String dayOfWeek ) {
        this.dayOfWeek = dayOfWeek;
    }

    public void addOpenTime(String openTime) {
        openTimeList.add(openTime);
    }

    public void addCloseTime(String closeTime) {
        closeTimeList.add(closeTime);
    }

    public List<String> getOpenTimeList() {
        return openTimeList;
    }

    public List<String> getCloseTimeList() {
        return closeTimeList;
    }
}
