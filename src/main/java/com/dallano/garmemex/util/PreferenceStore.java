/*
 * Process-wide singleton around SharedPreferences. getString, putString, putBoolean and getBoolean
 * all use the "userinformation" file; they reopen it on every call and store it in the static
 * preferences field. putValues writes to the file given by name instead. Every write uses commit,
 * which saves synchronously and blocks the calling thread until the disk write ends.
 */
package com.dallano.garmemex.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PreferenceStore {
    private static SharedPreferences preferences;
    private static PreferenceStore instance;

    public static PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore();
        }
        return instance;
    }

    /**
     * A missing key returns "", not null.
     */
    public String getString(String key, Context c) {
        preferences = c.getSharedPreferences("userinformation", Context.MODE_APPEND);
        return preferences.getString(key, "");
    }

    /**
     * synchronized on the singleton so that concurrent puts through this class do not interleave.
     */
    public synchronized void putString(String key, String value, Context c) {
        preferences = c.getSharedPreferences("userinformation", Context.MODE_APPEND);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public synchronized void putBoolean(String key, boolean value, Context c) {
        preferences = c.getSharedPreferences("userinformation", Context.MODE_APPEND);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Null or empty maps are skipped. Strings and booleans go into one editor and one commit, so
     * they are stored together. Any exception is printed and swallowed.
     */
    public void putValues(Map<String, String> stringValues, String name, Context c,
                          Map<String, Boolean> booleanValues) {
        try {
            preferences = c.getSharedPreferences(name, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            if (stringValues != null && stringValues.size() != 0) {
                for (Map.Entry<String, String> entry : stringValues.entrySet()) {
                    editor.putString(entry.getKey(), entry.getValue());
                }
            }
            if (booleanValues != null && booleanValues.size() != 0) {
                for (Map.Entry<String, Boolean> entry : booleanValues.entrySet()) {
                    editor.putBoolean(entry.getKey(), entry.getValue());
                }
            }
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing key returns false.
     */
    public boolean getBoolean(String key, Context c) {
        preferences = c.getSharedPreferences("userinformation", Context.MODE_APPEND);
        return preferences.getBoolean(key, false);
    }

}
