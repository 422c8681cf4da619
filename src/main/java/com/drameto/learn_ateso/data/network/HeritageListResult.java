/*
 * Holds one list response: a page count plus up to four lists of Heritage items, of which only the
 * browsed list and the count have setters.
 */
package com.drameto.learn_ateso.data.network;

import com.drameto.learn_ateso.models.Heritage;

import java.util.List;

public class HeritageListResult {

    /**
     * Compared with the requested page in HeritageListDataSource.loadAfter; a nonzero value equal
     * to or below the key ends forward loading.
     */
    private int pages_count;

    /**
     * When null, HeritageListDataSource ignores the response and calls neither the paging callback
     * nor the fragment.
     */
    private List<Heritage> browsedHeritageList;

    private List<Heritage> draftHeritageList;

    private List<Heritage> postedHeritageList;

    private List<Heritage> likedHeritageList;

    public List<Heritage> getBrowsedHeritageList() {
        return browsedHeritageList;
    }

    public void setBrowsedHeritageList(List<Heritage> browsedHeritageList) {
        this.browsedHeritageList = browsedHeritageList;
    }

    public List<Heritage> getDraftHeritageList() {
        return draftHeritageList;
    }

    public List<Heritage> getPostedHeritageList() {
        return postedHeritageList;
    }

    public List<Heritage> getLikedHeritageList() {
        return likedHeritageList;
    }

    public int getPages_count() {
        return pages_count;
    }

    public void setPages_count(int pages_count) {
        this.pages_count = pages_count;
    }

}
