/*
 * Keeps one app PIN string under a fixed key in a preferences store, by default the one
 * EncryptSharedPreferences opens for the container name; savePin overwrites any earlier value,
 * clearPin removes it, and getPin reads it back.
 */
package com.lornedor.foundation.apppin.data

import android.content.Context
import android.content.SharedPreferences

import com.lornedor.foundation.data.dao.sharedpreferences.EncryptSharedPreferences

class AppPinController(private val context: Context, private val encryptSharedPreferences: SharedPreferences = EncryptSharedPreferences.getEncryptedPreferences(context, APP_PIN_CONTAINER_PREF_NAME)) {
    companion object {
        private const val APP_PIN_ALIAS = "device_pin_alias"
        private const val APP_PIN_CONTAINER_PREF_NAME = "device_pin_container"
    }

    fun clearPin() {
        encryptSharedPreferences.edit().remove(APP_PIN_ALIAS).apply()
    }

    fun savePin(appPin: String) {
        encryptSharedPreferences.edit().putString(APP_PIN_ALIAS, appPin).apply()
    }

    /**
     * Returns null if no PIN was saved or after clearPin.
     */
    fun getPin(): String? = encryptSharedPreferences.getString(APP_PIN_ALIAS, null)
}
