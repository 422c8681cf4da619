/*
 * Wraps a detail reply for reading only: there are no setters, so its fields are filled when the
 * reply is built and callers use the getters.
 */
package com.drameto.learn_ateso.models;

/**
 * The reply of the detail endpoints: an error flag and message plus the one item asked for, with
 * the asking user's like or interest state. Field names are the JSON keys.
 */
public class ExploreResult {

    /**
     * Left unset, error stays false, so getError reports success; the item getters can still
     * return null.
     */
    private boolean error;
    private String message;
    private Article article;
    private Event event;
    private Heritage heritage;

    /** Returns true when the backend refused or failed the request. */
    public boolean getError() {
        return error;
    }

    /** Returns the backend's message. */
    public String getMessage() {
        return message;
    }

    /** Returns the article asked for, or null. */
    public Article getArticle() {
        return article;
    }

    /** Returns the event asked for, or null. */
    public Event getEvent() {
        return event;
    }

    /** Returns the heritage item asked for, or null. */
    public Heritage getHeritage() {
        return heritage;
    }
}
