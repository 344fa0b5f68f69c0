/*
 * Implements the key-value repository over SharedPreferences, which by default is the encrypted
 * preferences file "application_sp"; every value is stored as its string form.
 */
package com.lornedor.onboarding.utils

import android.content.Context
import android.content.SharedPreferences
import com.lornedor.foundation.data.dao.sharedpreferences.EncryptSharedPreferences

class SBSOnboardingLocalStorage(
    private val context: Context,
    private val localStorage: SharedPreferences = EncryptSharedPreferences
            .getEncryptedPreferences(context, "application_sp")
) : SBSOnboardingLocalStorageRepository {

    override fun getString(key: String, defaultValue: String?): String? {
        return localStorage.getString(key, defaultValue)
    }

    override fun putValue(key: String, value: Any?) {
        localStorage.edit().run {
            // A non-null value is stored through toString, so getString returns text rather than
            // the original type; a null value removes the key.
            putString(key, value?.toString())
            apply()
        }
    }
}
