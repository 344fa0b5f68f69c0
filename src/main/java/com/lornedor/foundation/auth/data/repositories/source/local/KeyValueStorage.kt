/*
 * Declares key-based reads and writes of booleans, reads of strings, and removal of a key.
 */
package com.lornedor.foundation.auth.data.repositories.source.local

interface KeyValueStorage {

    fun getBoolean(key: String): Boolean

    fun putBoolean(key: String, value: Boolean)

    fun getString(key: String): String?

    fun remove(key: String)
}
