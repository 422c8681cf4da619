/*
 * Shared reply wrapper that only exposes getters; the parts a call does not send stay null.
 */
package com.drameto.learn_ateso.models;

/**
 * The backend's common reply: an error flag and message, plus the user and access token on login
 * and the user's counts (user_stats) on the stats call. Field names are the JSON keys.
 */
public class Result {

    /**
     * Stays false when unset, which getError reads as success.
     */
    private boolean error;
    private String message;
    private User user;
    private String access_token;
    /**
     * user_stats reuses User as its type, so the stats call's counts arrive in User's
     * articles_posted, heritage_posted and events_posted fields.
     */
    private User user_stats;

    /** Returns true when the backend refused or failed the request. */
    public boolean getError() {
        return error;
    }

    /** Returns the backend's message. */
    public String getMessage() {
        return message;
    }

    /** Returns the user the backend sent, or null. */
    public User getUser() {
        return user;
    }

    /** Returns the access token sent at login, or null. */
    public String getAccess_token() {
        return access_token;
    }

    /** Returns the user's counts (articles, heritage and events posted), or null. */
    public User getUserStats() {
        return user_stats;
    }
}
