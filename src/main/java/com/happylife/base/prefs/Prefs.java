/*
 * A process-wide singleton wrapping one private SharedPreferences file. The runtime type of the
 * value or default picks the typed getter or putter, so a key must always be read with a default
 * of the type it was written with. Writes are queued with apply, and reads see them at once in
 * memory.
 */
package com.happylife.base.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one key/value store, on SharedPreferences. A value is read and written in the type of
 * the default given for its key (Boolean, Integer, Long, Float or String).
 */
public class Prefs {

    private static Prefs instance;

    private final SharedPreferences preferences;

    private Prefs(Context context) {
        // The application context is kept, so the singleton never holds on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized, so only one instance is created. Contexts passed on later calls are ignored.
     */
    public static synchronized Prefs getInstance(Context context) {
        if (instance == null) {
            instance = new Prefs(context);
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, T def) {
        // Example: get("count", 0) calls getInt. A null default or any other type falls through to
        // getString.
        Object value;
        if (def instanceof Boolean) {
            value = preferences.getBoolean(key, (Boolean) def);
        } else if (def instanceof Integer) {
            value = preferences.getInt(key, (Integer) def);
        } else if (def instanceof Long) {
            value = preferences.getLong(key, (Long) def);
        } else if (def instanceof Float) {
            value = preferences.getFloat(key, (Float) def);
        } else {
            value = preferences.getString(key, (String) def);
        }
        return (T) value;
    }

    /**
     * A null value also takes the putString branch.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, (String) value);
        }
        // apply updates the in-memory values now and writes the file asynchronously, without
        // reporting failure.
        editor.apply();
    }
}
