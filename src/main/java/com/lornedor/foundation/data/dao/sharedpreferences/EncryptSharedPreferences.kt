package com.lornedor.foundation.data.dao.sharedpreferences

import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

/**
 * Holds one factory for encrypted preferences; each distinct fileName gives its own encrypted
 * store.
 */
internal object EncryptSharedPreferences {

    @JvmField
    val instance: EncryptSharedPreferences = this

    /** Same as getEncryptedPreferences. */
    fun getSharedPreferences(context: Context, fileName: String = "secured_prefs"): SharedPreferences =
        getEncryptedPreferences(context, fileName)

    /** Same as getEncryptedPreferences. */
    fun getPreferences(context: Context, fileName: String = "secured_prefs"): SharedPreferences =
        getEncryptedPreferences(context, fileName)

    /** Same as getEncryptedPreferences. */
    fun create(context: Context, fileName: String = "secured_prefs"): SharedPreferences =
        getEncryptedPreferences(context, fileName)

    /**
     * Get Secured Shared Preferences
     *
     * Create an EncryptedSharedPreferences object by passing along your Context, a file name, your MasterKey,
     * a prefKeyEncryptionScheme, and a prefValueEncryptionScheme.
     */
    fun getEncryptedPreferences(context: Context, fileName: String = "secured_prefs"): SharedPreferences {
        // Returns the alias of a Keystore AES-256-GCM master key, creating it on first use and
        // reusing it afterwards.
        val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)

        // AES256-SIV encrypts keys deterministically, so a key always maps to the same stored name
        // and lookups work; values use AES256-GCM.
        return EncryptedSharedPreferences.create(
            fileName,
            masterKeyAlias,
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }
}
