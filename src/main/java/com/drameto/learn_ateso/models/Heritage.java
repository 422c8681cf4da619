/*
 * Holds one heritage picture as the backend sends it: caption, image, poster and like state.
 * getColor picks a placeholder tint from the poster's name with the same palette and formula as
 * Article and Event, so one name maps to one tint across all three.
 */
package com.drameto.learn_ateso.models;

/**
 * A heritage picture as the backend sends it. Field names are the JSON keys. The poster's name
 * is user_name, read and written under both getUser_name and getPosterName.
 */
public class Heritage {

    /**
     * Tints for the letter circle shown when the poster has no profile picture.
     */
    private static final int[] LETTER_COLORS = {
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF7986CB,
            0xFF4FC3F7, 0xFF4DB6AC, 0xFF81C784, 0xFFFFB74D
    };

    /**
     * A fresh object has its ids and likes_number at 0, is_liked false and all strings null.
     */
    private int heritage_id;
    private String caption;
    private String image;
    private String posted_on;
    private int posted_by;
    private String user_name;
    private String profile_pic;
    private String heritage_status;
    /**
     * is_liked and likes_number change independently, so a local like or unlike must set both to
     * keep them consistent.
     */
    private boolean is_liked;
    private int likes_number;

    /** Returns the heritage item's id. */
    public int getHeritage_id() {
        return heritage_id;
    }

    /** Sets the heritage item's id. */
    public void setHeritage_id(int heritage_id) {
        this.heritage_id = heritage_id;
    }

    /** Returns the picture's caption. */
    public String getCaption() {
        return caption;
    }

    /** Sets the picture's caption. */
    public void setCaption(String caption) {
        this.caption = caption;
    }

    /** Returns the file name of the picture, or null when it has none. */
    public String getImage() {
        return image;
    }

    /** Sets the file name of the picture. */
    public void setImage(String image) {
        this.image = image;
    }

    /** Returns when the item was posted, as "yyyy-MM-dd HH:mm:ss". */
    public String getPosted_on() {
        return posted_on;
    }

    /** Sets when the item was posted, as "yyyy-MM-dd HH:mm:ss". */
    public void setPosted_on(String posted_on) {
        // Stored as given; no parsing or format check happens here.
        this.posted_on = posted_on;
    }

    /** Returns the id of the user who posted the item. */
    public int getPosted_by() {
        return posted_by;
    }

    /** Sets the id of the user who posted the item. */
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
        // Writes the field getUser_name and getColor read, so the tint follows the latest name
        // set.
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

    /** Returns the item's status, "draft" or "posted". */
    public String getHeritage_status() {
        return heritage_status;
    }

    /** Sets the item's status, "draft" or "posted". */
    public void setHeritage_status(String heritage_status) {
        // Any string is accepted; nothing limits it to the two statuses.
        this.heritage_status = heritage_status;
    }

    /** Returns whether the asking user likes the item. */
    public boolean getIs_liked() {
        return is_liked;
    }

    /** Sets whether the asking user likes the item. */
    public void setIs_liked(boolean is_liked) {
        this.is_liked = is_liked;
    }

    /** Returns how many users like the item. */
    public int getLikes_number() {
        return likes_number;
    }

    /** Sets how many users like the item. */
    public void setLikes_number(int likes_number) {
        this.likes_number = likes_number;
    }

    /** Returns the letter circle's tint, picked from a fixed palette by the poster's name. */
    public int getColor() {
        // A null name is replaced by the empty string, which keeps hashCode from throwing a
        // NullPointerException; such posters all share one tint.
        String key = user_name != null ? user_name : "";
        // floorMod yields 0..7 for any hash, negative ones included: "Ab" hashes to 2113, and 2113
        // mod 8 = 1 picks the second tint, while a hash of -3 maps to 5.
        return LETTER_COLORS[Math.floorMod(key.hashCode(), LETTER_COLORS.length)];
    }
}
