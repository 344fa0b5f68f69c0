package com.lornedor.foundation.data.dao.sharedpreferences;

/**
 * The interface Repository preferences.
 */
public interface RepositoryPreferences {
    /**
     * Get value.
     *
     * @param key          the key
     * @param defaultValue the default value
     *
     * @return the stored value, or the default value if none is stored
     */
    Object get(String key, Object defaultValue);

    /**
     * Put value.
     *
     * @param value the value
     * @param key   the key
     */
    void put(Object value, String key);

    /**
     * Remove.
     *
     * @param key the key
     */
    void remove(String key);

}
