package com.drameto.learn_ateso.models;

/**
 * The reply of the categories endpoint. Nothing in the app reads it beyond the error flag and
 * message. Field names are the JSON keys.
 */
public class Categories {

    private boolean error;
    private String message;

    /** Returns true when the backend refused or failed the request. */
    public boolean getError() {
        return error;
    }

    /** Returns the backend's message. */
    public String getMessage() {
        return message;
    }
}
