/*
 * Holds one article exactly as the backend sends it, with plain field access and one derived
 * value. Two alias pairs read and write the same fields, so code may use either name and always
 * sees one value. getColor maps the poster's name onto the eight-entry palette, so one name always
 * gets the same tint.
 */
package com.drameto.learn_ateso.models;

/**
 * An article as the backend sends it. Field names are the JSON keys. The title is the name field,
 * read and written under both getName and getArticleName; the poster's name is user_name, also
 * read and written as getPosterName.
 */
public class Article {

    /**
     * Tints for the letter circle shown when the poster has no profile picture.
     */
    private static final int[] LETTER_COLORS = {
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF7986CB,
            0xFF4FC3F7, 0xFF4DB6AC, 0xFF81C784, 0xFFFFB74D
    };

    /**
     * A new Article starts with its ids and counts at 0, is_liked false and every string null
     * until something sets them.
     */
    private int article_id;
    private String name;
    private String content;
    private String image_name;
    private String posted_on;
    private int posted_by;
    private String user_name;
    private String profile_pic;
    private String article_status;
    /**
     * is_liked and likes_number are set separately, so code that toggles a like has to update both
     * to keep the count in step with the flag.
     */
    private boolean is_liked;
    private int likes_number;

    /** Returns the article's id. */
    public int getArticle_id() {
        return article_id;
    }

    /** Sets the article's id. */
    public void setArticle_id(int article_id) {
        this.article_id = article_id;
    }

    /** Returns the article's title. */
    public String getName() {
        return name;
    }

    /** Sets the article's title. */
    public void setName(String name) {
        this.name = name;
    }

    /** Returns the article's title (the same field as getName). */
    public String getArticleName() {
        return name;
    }

    /** Sets the article's title (the same field as setName). */
    public void setArticleName(String articleName) {
        // Writes the same field as setName, so whichever setter runs last decides what both
        // getters return.
        this.name = articleName;
    }

    /** Returns the article's text. */
    public String getContent() {
        return content;
    }

    /** Sets the article's text. */
    public void setContent(String content) {
        this.content = content;
    }

    /** Returns the file name of the article's picture, or null when it has none. */
    public String getImage_name() {
        return image_name;
    }

    /** Sets the file name of the article's picture. */
    public void setImage_name(String image_name) {
        this.image_name = image_name;
    }

    /** Returns when the article was posted, as "yyyy-MM-dd HH:mm:ss". */
    public String getPosted_on() {
        // Kept as text; nothing here parses or checks the format, so sorting or comparing by date
        // means parsing it first.
        return posted_on;
    }

    /** Sets when the article was posted, as "yyyy-MM-dd HH:mm:ss". */
    public void setPosted_on(String posted_on) {
        this.posted_on = posted_on;
    }

    /** Returns the id of the user who posted the article. */
    public int getPosted_by() {
        return posted_by;
    }

    /** Sets the id of the user who posted the article. */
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

    /** Returns the article's status, "draft" or "posted". */
    public String getArticle_status() {
        return article_status;
    }

    /** Sets the article's status, "draft" or "posted". */
    public void setArticle_status(String article_status) {
        this.article_status = article_status;
    }

    /** Returns whether the asking user likes the article. */
    public boolean getIs_liked() {
        return is_liked;
    }

    /** Sets whether the asking user likes the article. */
    public void setIs_liked(boolean is_liked) {
        this.is_liked = is_liked;
    }

    /** Returns how many users like the article. */
    public int getLikes_number() {
        return likes_number;
    }

    /** Sets how many users like the article. */
    public void setLikes_number(int likes_number) {
        this.likes_number = likes_number;
    }

    /** Returns the letter circle's tint, picked from a fixed palette by the poster's name. */
    public int getColor() {
        // A null name falls back to the empty string so hashCode cannot throw; every poster
        // without a name then shares one tint.
        String key = user_name != null ? user_name : "";
        // floorMod keeps the index in 0..7 even for negative hash codes, where % would give a
        // negative index and throw; for the name "Ab", hashCode is 65*31+98 = 2113, and 2113 mod 8
        // = 1, so the second entry is used.
        return LETTER_COLORS[Math.floorMod(key.hashCode(), LETTER_COLORS.length)];
    }
}
