/*
 * Reads and writes booleans and strings in Android SharedPreferences for the KeyValueStorage
 * interface. Every write, including removal, opens an editor, makes one change and applies and
 * commits it.
 */
package com.lornedor.foundation.auth.data.repositories.source.local

import android.content.SharedPreferences

class DefaultKeyValueStorage(
    private val sharedPreferences: SharedPreferences
) : KeyValueStorage {

    /**
     * A key that was never written, or was removed, reads as false.
     */
    override fun getBoolean(key: String): Boolean {
        return sharedPreferences.getBoolean(key, false)
    }

    override fun putBoolean(
        key: String,
        value: Boolean
    ) {
        with(sharedPreferences.edit()) {
            putBoolean(key, value)
            apply()
            commit()
        }
    }

    override fun getString(key: String): String? {
        return sharedPreferences.getString(key, null)
    }

    override fun remove(key: String) {
        with(sharedPreferences.edit()) {
            remove(key)
            apply()
            commit()
        }
    }
}
