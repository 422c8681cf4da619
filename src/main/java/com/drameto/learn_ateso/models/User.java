/*
 * Serves both the local table and the network replies. Room stores six fields as columns and
 * reaches each private field through its getter and setter, while the network reply can also fill
 * the token and the counts. Because Room skips @Ignore fields, a User loaded from the table has a
 * null token and zero counts, even when they were set before it was saved.
 */
package com.drameto.learn_ateso.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * The signed-in user, kept as the one row of the `user` table and sent by the backend under the
 * JSON keys that name the fields. The token and the three counts travel over the network only and
 * are not columns.
 */
@Entity(tableName = "user")
public class User {

    @ColumnInfo(name = "name")
    private String name;

    @ColumnInfo(name = "email")
    private String email;

    /**
     * The primary key does not autoGenerate, so the id must be set before insert; the backend's
     * user_id becomes the key, and two Users with one id map to the same key.
     */
    @PrimaryKey
    @ColumnInfo(name = "uid")
    private int user_id;

    /**
     * The field is created_on but the column is created_at; renaming the field leaves the column
     * as it is, because the name here fixes it.
     */
    @ColumnInfo(name = "created_at")
    private String created_on;

    @ColumnInfo(name = "profile_pic")
    private String profile_pic;

    @ColumnInfo(name = "gender")
    private String gender;

    /**
     * Room skips this field, so the token is never written to the table and is null on rows read
     * back.
     */
    @Ignore
    private String access_token;

    /**
     * The three counts are skipped by Room too, so they read 0 on any User loaded from the table.
     */
    @Ignore
    private int articles_posted;

    @Ignore
    private int heritage_posted;

    @Ignore
    private int events_posted;

    /** Returns the user's id (column uid). */
    public int getUser_id() {
        return user_id;
    }

    /** Sets the user's id (column uid). */
    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    /** Returns the user's name. */
    public String getName() {
        return name;
    }

    /** Sets the user's name. */
    public void setName(String name) {
        this.name = name;
    }

    /** Returns the user's email address. */
    public String getEmail() {
        return email;
    }

    /** Sets the user's email address. */
    public void setEmail(String email) {
        this.email = email;
    }

    /** Returns when the account was made (column created_at). */
    public String getCreated_on() {
        return created_on;
    }

    /** Sets when the account was made (column created_at). */
    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    /** Returns the file name of the user's profile picture. */
    public String getProfile_pic() {
        return profile_pic;
    }

    /** Sets the file name of the user's profile picture. */
    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    /** Returns the user's gender. */
    public String getGender() {
        return gender;
    }

    /** Sets the user's gender. */
    public void setGender(String gender) {
        this.gender = gender;
    }

    /** Returns the access token the backend gave at login (not stored in the table). */
    public String getAccess_token() {
        return access_token;
    }

    /** Sets the access token the backend gave at login (not stored in the table). */
    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    /** Returns how many articles the user has posted. */
    public int getArticles_posted() {
        return articles_posted;
    }

    /** Sets how many articles the user has posted. */
    public void setArticles_posted(int articles_posted) {
        this.articles_posted = articles_posted;
    }

    /** Returns how many heritage pictures the user has posted. */
    public int getHeritage_posted() {
        return heritage_posted;
    }

    /** Sets how many heritage pictures the user has posted. */
    public void setHeritage_posted(int heritage_posted) {
        this.heritage_posted = heritage_posted;
    }

    /** Returns how many events the user has posted. */
    public int getEvents_posted() {
        return events_posted;
    }

    /** Sets how many events the user has posted. */
    public void setEvents_posted(int events_posted) {
        this.events_posted = events_posted;
    }
}
