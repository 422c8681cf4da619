/*
 * Holds one event as the backend sends it: what it is, when it happens, who posted it and how many
 * users showed interest. Two accessor pairs share user_name, so either pair reads and writes one
 * value. getColor hashes the poster's name into the same eight-entry palette Article and Heritage
 * use, with the same formula, so a poster gets the same tint on all three kinds of item.
 */
package com.drameto.learn_ateso.models;

/**
 * An event as the backend sends it. Field names are the JSON keys. The poster's name is
 * user_name, read and written under both getUser_name and getPosterName.
 */
public class Event {

    /**
     * Tints for the letter circle shown when the poster has no profile picture.
     */
    private static final int[] LETTER_COLORS = {
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF7986CB,
            0xFF4FC3F7, 0xFF4DB6AC, 0xFF81C784, 0xFFFFB74D
    };

    /**
     * Before any setter runs, ids and counts are 0, is_interested is false and every string is
     * null.
     */
    private int event_id;
    private String name;
    private String description;
    /**
     * event_date and posted_on are both kept as plain text, so any sorting or comparing by date
     * has to parse them first; nothing here does.
     */
    private String event_date;
    private String image;
    private String posted_on;
    private int posted_by;
    private String user_name;
    private String profile_pic;
    private String event_status;
    /**
     * The flag and interested_number are independent fields, so marking interest locally means
     * flipping the flag and adjusting the count together.
     */
    private boolean is_interested;
    private int interested_number;

    /** Returns the event's id. */
    public int getEvent_id() {
        return event_id;
    }

    /** Sets the event's id. */
    public void setEvent_id(int event_id) {
        this.event_id = event_id;
    }

    /** Returns the event's title. */
    public String getName() {
        return name;
    }

    /** Sets the event's title. */
    public void setName(String name) {
        this.name = name;
    }

    /** Returns the event's description. */
    public String getDescription() {
        return description;
    }

    /** Sets the event's description. */
    public void setDescription(String description) {
        this.description = description;
    }

    /** Returns when the event takes place, as "yyyy-MM-dd HH:mm:ss". */
    public String getEvent_date() {
        return event_date;
    }

    /** Sets when the event takes place, as "yyyy-MM-dd HH:mm:ss". */
    public void setEvent_date(String event_date) {
        this.event_date = event_date;
    }

    /** Returns the file name of the event's picture, or null when it has none. */
    public String getImage() {
        return image;
    }

    /** Sets the file name of the event's picture. */
    public void setImage(String image) {
        this.image = image;
    }

    /** Returns when the event was posted, as "yyyy-MM-dd HH:mm:ss". */
    public String getPosted_on() {
        return posted_on;
    }

    /** Sets when the event was posted, as "yyyy-MM-dd HH:mm:ss". */
    public void setPosted_on(String posted_on) {
        this.posted_on = posted_on;
    }

    /** Returns the id of the user who posted the event. */
    public int getPosted_by() {
        return posted_by;
    }

    /** Sets the id of the user who posted the event. */
    public void setPosted_by(int posted_by) {
        this.posted_by = posted_by;
    }

    /** Returns the poster's name. */
    public String getUser_name() {
        return user_name;
    }

    /** Sets the poster's name. */
    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    /** Returns the poster's name (the same field as getUser_name). */
    public String getPosterName() {
        return user_name;
    }

    /** Sets the poster's name (the same field as setUser_name). */
    public void setPosterName(String posterName) {
        // Same field as setUser_name, so whichever runs last decides what getUser_name,
        // getPosterName and getColor see.
        this.user_name = posterName;
    }

    /** Returns the file name of the poster's profile picture. */
    public String getProfile_pic() {
        return profile_pic;
    }

    /** Sets the file name of the poster's profile picture. */
    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    /** Returns the event's status, "draft" or "posted". */
    public String getEvent_status() {
        return event_status;
    }

    /** Sets the event's status, "draft" or "posted". */
    public void setEvent_status(String event_status) {
        // Stored as given; nothing checks that it is one of the two statuses.
        this.event_status = event_status;
    }

    /** Returns whether the asking user has shown interest in the event. */
    public boolean getIs_interested() {
        return is_interested;
    }

    /** Sets whether the asking user has shown interest in the event. */
    public void setIs_interested(boolean is_interested) {
        this.is_interested = is_interested;
    }

    /** Returns how many users have shown interest in the event. */
    public int getInterested_number() {
        return interested_number;
    }

    /** Sets how many users have shown interest in the event. */
    public void setInterested_number(int interested_number) {
        this.interested_number = interested_number;
    }

    /** Returns the letter circle's tint, picked from a fixed palette by the poster's name. */
    public int getColor() {
        // A null poster name becomes the empty string, so hashCode never meets null and all
        // nameless posters get one tint.
        String key = user_name != null ? user_name : "";
        // floorMod, not %, keeps negative hash codes in range: a hash of -3 gives floorMod 5 where
        // -3 % 8 is -3, and the name "Ab" hashes to 2113, which lands on index 1.
        return LETTER_COLORS[Math.floorMod(key.hashCode(), LETTER_COLORS.length)];
    }
}
