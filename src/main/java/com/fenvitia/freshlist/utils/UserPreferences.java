/*
 * Wraps one SharedPreferences file with typed getters and setters. Every write uses apply, which
 * updates memory at once and reaches disk in the background. saveUser marks the user logged in and
 * stores the profile in one edit, updateUser changes the profile without touching the logged-in
 * flag, and logout removes the session keys. Missing keys read as defaults: "" for text, 0 for the
 * id, false for logged-in, "no" for first_language.
 */
package com.fenvitia.freshlist.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's session and settings, kept in the app's shared preferences: the chosen language
 * ("en", "hi" or "mr"), whether a language was ever chosen ("no" until then, then "yes"), the
 * logged-in user and the delivery address ("" when none).
 */
public class UserPreferences {

    private static final String PREFERENCES_NAME = "FreshListPreferences";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_FIRST_LANGUAGE = "first_language";
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_FULL_NAME = "full_name";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_ADDRESS = "address";

    private final SharedPreferences preferences;

    public UserPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Gives "" before any language is set, which is none of the three codes, so callers must treat
     * empty text as "not chosen".
     */
    public String getLanguage() {
        return preferences.getString(KEY_LANGUAGE, "");
    }

    public void setLanguage(String language) {
        preferences.edit().putString(KEY_LANGUAGE, language).apply();
    }

    /**
     * Reads "no" until setFirstLanguage stores a value; any text passed there is kept as given.
     */
    public String getFirstLanguage() {
        return preferences.getString(KEY_FIRST_LANGUAGE, "no");
    }

    public void setFirstLanguage(String firstLanguage) {
        preferences.edit().putString(KEY_FIRST_LANGUAGE, firstLanguage).apply();
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean(KEY_LOGGED_IN, false);
    }

    /**
     * Gives 0 both before login and after logout, so pair it with isLoggedIn instead of testing
     * the id alone.
     */
    public int getUserId() {
        return preferences.getInt(KEY_USER_ID, 0);
    }

    public void saveUser(int id, String fullName, String mobile, String email) {
        // All five values go in one edit, so a reader never sees logged_in true without the
        // matching id and profile.
        preferences.edit()
                .putBoolean(KEY_LOGGED_IN, true)
                .putInt(KEY_USER_ID, id)
                .putString(KEY_FULL_NAME, fullName)
                .putString(KEY_MOBILE, mobile)
                .putString(KEY_EMAIL, email)
                .apply();
    }

    public void updateUser(int id, String name, String mobile, String email) {
        // The same keys as saveUser except logged_in, so calling this while logged out stores a
        // profile but leaves the user logged out.
        preferences.edit()
                .putInt(KEY_USER_ID, id)
                .putString(KEY_FULL_NAME, name)
                .putString(KEY_MOBILE, mobile)
                .putString(KEY_EMAIL, email)
                .apply();
    }

    public String getFullName() {
        return preferences.getString(KEY_FULL_NAME, "");
    }

    public String getMobile() {
        return preferences.getString(KEY_MOBILE, "");
    }

    public String getEmail() {
        return preferences.getString(KEY_EMAIL, "");
    }

    public String getAddress() {
        return preferences.getString(KEY_ADDRESS, "");
    }

    /**
     * Stored as one text; a removed key also reads back as "".
     */
    public void setAddress(String address) {
        preferences.edit().putString(KEY_ADDRESS, address).apply();
    }

    /** Forgets the user and the address; the language choice stays. */
    public void logout() {
        // Keys are removed rather than overwritten, so every getter falls back to its default:
        // isLoggedIn false, getUserId 0, and "" for the texts.
        preferences.edit()
                .remove(KEY_LOGGED_IN)
                .remove(KEY_USER_ID)
                .remove(KEY_FULL_NAME)
                .remove(KEY_MOBILE)
                .remove(KEY_EMAIL)
                .remove(KEY_ADDRESS)
                .apply();
    }
}
