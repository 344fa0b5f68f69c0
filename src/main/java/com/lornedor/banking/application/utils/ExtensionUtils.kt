package com.lornedor.banking.application.utils

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.lornedor.foundation.SBSFoundation
import java.io.Serializable

/**
 * Normalizes country prefix formatting.
 * - replaces a leading 00 with +
 * - strips leading zeros
 * - formats to E.164 using Google Phone utils
 * - removes spaces
 */
fun String.normalizePhoneNumber(): String {
    val config = SBSFoundation.lowCodeConfig
    // Without a low-code config or a default country, the input is returned as is.
    val defaultPhoneCountry = config?.defaultPhoneCountry ?: return this

    return try {
        // Example: "00441234567890" becomes "+441234567890". The "^0+" step cannot touch a leading
        // "+", so it only strips national zeros, such as "0241234567" becoming "241234567".
        val cleaned = this
            .replace("^00".toRegex(), "+")
            .replace("^0+".toRegex(), "")

        // Parse with default region (e.g. "US", "GH", "NG", etc.)
        val phoneNumberUtil = PhoneNumberUtil.getInstance()
        // The default region applies only when the cleaned number has no "+" prefix.
        val phoneNumber = phoneNumberUtil.parse(cleaned, defaultPhoneCountry)
        // Format to international E.164 format (e.g. +233XXXXXXXXX)
        phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164)
            .replace("\\s".toRegex(), "")
    } catch (e: NumberParseException) {
        // Only NumberParseException is caught here. Any other exception reaches the caller.
        this // return original if parsing fails
    }
}

/**
 * Gets a parcelable, giving the class for any Android SDK version.
 * @param key The key used to store the extra data in the intent.
 */
fun <T : Parcelable> Intent?.getParcelableCompat(key: String, clazz: Class<T>): T? {
    // clazz is used only on API 33 and later. Older versions use the untyped lookup and an
    // unchecked cast. A null Intent gives null on both paths.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        this?.getParcelableExtra(key, clazz)
    } else {
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        this?.getParcelableExtra<Parcelable>(key) as? T
    }
}

/**
 * Gets a serializable, giving the class for any Android SDK version.
 * @param key The key used to store the extra data in the intent.
 */
fun <T : Serializable> Intent?.getSerializableExtraCompat(key: String, clazz: Class<T>): T? {
    // Same split as getParcelableCompat: clazz is used only from API 33, and a null Intent gives
    // null.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        this?.getSerializableExtra(key, clazz)
    } else {
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        this?.getSerializableExtra(key) as? T
    }
}

/**
 * Gets a serializable, giving the class for any Android SDK version.
 * @param key The key used to store the data in the bundle.
 */
fun <T : Serializable> Bundle?.getSerializableCompat(key: String, clazz: Class<T>): T? {
    // Bundle version of the same split: clazz is used only from API 33, and a null Bundle gives
    // null.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        this?.getSerializable(key, clazz)
    } else {
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        this?.getSerializable(key) as? T
    }
}
