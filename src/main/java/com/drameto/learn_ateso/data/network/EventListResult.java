/*
 * Holds one events response: four event lists stored under different names, plus the server's page
 * count. EventListDataSource reads only browsedEventList and pages_count.
 */
package com.drameto.learn_ateso.data.network;

import com.drameto.learn_ateso.models.Event;

import java.util.List;

public class EventListResult {
    private List<Event> browsedEventList;
    private List<Event> draftEventList;
    private List<Event> postedEventList;
    private List<Event> interestedEventList;
    /**
     * Stays 0 unless set. EventListDataSource.loadAfter compares it with the requested page to
     * decide whether another page follows.
     */
    private int pages_count;

    public List<Event> getBrowsedEventList() {
        return browsedEventList;
    }

    public void setBrowsedEventList(List<Event> browsedEventList) {
        this.browsedEventList = browsedEventList;
    }

    public List<Event> getDraftEventList() {
        return draftEventList;
    }

    public List<Event> getPostedEventList() {
        return postedEventList;
    }

    public List<Event> getInterestedEventList() {
        return interestedEventList;
    }

    public int getPages_count() {
        return pages_count;
    }

    public void setPages_count(int pages_count) {
        this.pages_count = pages_count;
    }
}
