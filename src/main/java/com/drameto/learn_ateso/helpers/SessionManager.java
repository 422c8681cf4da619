/*
 * Stores one login session at a time in a private preferences file: createLoginSession writes the
 * id, token, email and a logged-in flag together, the getters read them back with fixed defaults,
 * and logoutUser removes exactly those four keys. The registration id shares the file under its
 * own key, is made lazily by getRegistrationId and survives logouts. Instances made from different
 * screens share the file, so a write through one is seen by the others.
 */
package com.drameto.learn_ateso.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Keeps the signed-in user's session (id, access token, email) in SharedPreferences, plus an id
 * made once for this installation that login sends as the push registration id.
 */
public class SessionManager {

    private static final String LOG_TAG = SessionManager.class.getSimpleName();

    private static final String PREF_NAME = "learn_ateso_session";
    private static final String KEY_IS_LOGGED_IN = "is_logged_in";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_TOKEN = "user_token";
    private static final String KEY_USER_EMAIL = "user_email";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private final SharedPreferences pref;

    /**
     * Opens the session preferences of the application the context belongs to.
     */
    public SessionManager(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app, and within the process one
        // SharedPreferences object is shared per file name.
        pref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Saves the user's id, access token and email and marks the session as logged in.
     */
    public void createLoginSession(int userId, String token, String email) {
        // One editor and one apply() store the four values together; apply() updates memory at
        // once, so the getters see the new session immediately while the disk write finishes in
        // the background.
        pref.edit()
                .putBoolean(KEY_IS_LOGGED_IN, true)
                .putInt(KEY_USER_ID, userId)
                .putString(KEY_USER_TOKEN, token)
                .putString(KEY_USER_EMAIL, email)
                .apply();
    }

    /**
     * Returns true from a login until logoutUser.
     */
    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    /**
     * Returns the signed-in user's id, or 0 when logged out.
     */
    public int getUserId() {
        return pref.getInt(KEY_USER_ID, 0);
    }

    /**
     * Returns the signed-in user's access token, or null when logged out.
     */
    public String getUserToken() {
        return pref.getString(KEY_USER_TOKEN, null);
    }

    /**
     * Returns the signed-in user's email, or null when logged out.
     */
    public String getUserEmail() {
        return pref.getString(KEY_USER_EMAIL, null);
    }

    /**
     * Replaces the signed-in user's email.
     */
    public void setUserEmail(String email) {
        pref.edit().putString(KEY_USER_EMAIL, email).apply();
    }

    /**
     * Clears the user's id, token and email; the installation's registration id is kept.
     */
    public void logoutUser() {
        // The keys are removed rather than overwritten, so afterwards the getters fall back to
        // their defaults of false, 0 and null.
        pref.edit()
                .remove(KEY_IS_LOGGED_IN)
                .remove(KEY_USER_ID)
                .remove(KEY_USER_TOKEN)
                .remove(KEY_USER_EMAIL)
                .apply();
    }

    /**
     * Returns this installation's registration id, making and keeping a random UUID on first use.
     */
    public synchronized String getRegistrationId() {
        String registrationId = pref.getString(KEY_REGISTRATION_ID, null);
        // synchronized makes this check and the creation below one step for callers sharing this
        // instance, so two threads cannot store two different ids.
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString();
            // apply() makes the new id readable from memory at once, so the next call returns it
            // instead of making another.
            pref.edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
        }
        return registrationId;
    }
}
