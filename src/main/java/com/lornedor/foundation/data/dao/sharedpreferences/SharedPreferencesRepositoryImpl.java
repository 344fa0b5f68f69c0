/*
 * Key-value store over one named SharedPreferences file that maps generic Object values onto the
 * typed SharedPreferences API. put writes through a single shared editor and commits
 * synchronously, while get scans every stored entry and falls back to the caller's default.
 */
package com.lornedor.foundation.data.dao.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * The type Repository preferences impl.
 */
public class SharedPreferencesRepositoryImpl implements RepositoryPreferences {

    /**
     * The Preferences.
     */
    private final SharedPreferences preferences;

    /**
     * One editor is reused for every put, so edits from earlier calls share its state.
     */
    private final SharedPreferences.Editor editor;

    /**
     * Instantiates a new Repository preferences impl.
     *
     * @param context the context
     */
    public SharedPreferencesRepositoryImpl(Context context) {
        // The file name is fixed, so every instance reads and writes the same preferences.
        preferences = EncryptSharedPreferences.instance.create(context, "shared_preferences_repository_generic");
        editor = preferences.edit();
    }

    @Override
    public Object get(String key, Object defaultValue) {
        // SharedPreferences never stores null, so null here means the key is absent and the
        // default is returned.
        Object value = findValue(key);
        if (value != null) {
            return value;
        } else {
            return defaultValue;
        }
    }

    @Override
    public void put(Object value, String key) {
        if (value != null) {
            // Only String, Boolean, Integer, Float, Long and Set are written, and a Set must hold
            // Strings. A Double, for example, is skipped, yet commit still runs.
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Set) {
                editor.putStringSet(key, (Set) value);
            }
            // commit writes synchronously, so the value is persisted when put returns.
            editor.commit();
        } else {
            // A null value deletes the key, and only when it already exists.
            if (contains(key)) {
                editor.remove(key);
                editor.commit();
            }
        }
    }

    @Override
    public void remove(String key) {
        // Unlike put, removal uses a fresh editor and apply, so it is written asynchronously.
        preferences.edit().remove(key).apply();
    }

    /**
     * Contains boolean.
     *
     * @param key the key
     *
     * @return the boolean
     */
    public boolean contains(String key) {
        return preferences.contains(key);
    }


    /**
     * Find value object.
     *
     * @param key the key
     *
     * @return the object
     */
    public Object findValue(String key) {
        // Linear scan over all entries that returns null when no key matches.
        Map<String, ?> allPreferences = preferences.getAll();
        Object value = null;
        for (Map.Entry<String, ?> entry : allPreferences.entrySet()) {
            if (entry.getKey().equals(key)) {
                value = entry.getValue();
                break;
            }
        }
        return value;
    }
}
