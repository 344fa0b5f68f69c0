/*
 * Stores an untyped value in a Bundle through the put call that matches its runtime type.
 */
package com.lornedor.foundation.common.utils

import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

fun Bundle.putValue(key: String, value: Any?) {
    // Branch order matters, since Bundle is Parcelable and String is Serializable; null values and
    // other types store nothing.
    when (value) {
        is String -> putString(key, value)
        is Int -> putInt(key, value)
        is Long -> putLong(key, value)
        is Float -> putFloat(key, value)
        is Double -> putDouble(key, value)
        is Boolean -> putBoolean(key, value)
        is Bundle -> putBundle(key, value)
        is Parcelable -> putParcelable(key, value)
        is Serializable -> putSerializable(key, value)
    }
}
