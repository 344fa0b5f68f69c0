/*
 * Wraps one app-wide EncryptedSharedPreferences store for boolean values. initialize must run
 * before getBoolean or putBoolean, since reading the unset lateinit field throws.
 */
package com.lornedor.dbs.app.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

object CustomEncryptedPrefs {
    private lateinit var sharedPreferences: SharedPreferences

    fun initialize(context: Context) {
        // Later calls are ignored, so the first context given decides the store.
        if (!CustomEncryptedPrefs::sharedPreferences.isInitialized) {
            val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
            // Key names use deterministic AES256_SIV so the same name always finds the same entry,
            // and values use AES256_GCM under a master key held in the Android keystore.
            sharedPreferences = EncryptedSharedPreferences.create(
                "lib_encry[ted_prefs",
                masterKeyAlias,
                context.applicationContext,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        }
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return sharedPreferences.getBoolean(key, defaultValue)
    }

    fun putBoolean(key: String, value: Boolean) {
        val editor = sharedPreferences.edit()
        editor.putBoolean(key, value)
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply()
    }

}
