/*
 * Small helpers for views, intents and strings. They cover an emptiness check over view trees,
 * reading typed intent extras across Android versions, hiding a text view, and case conversion and
 * truncation of strings.
 */
package com.lornedor.foundation.uicomponents.view.extensions

import android.content.Intent
import android.os.Build
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lornedor.components.atoms.SBSTextView
import java.io.Serializable

internal fun View.isEmptyView(): Boolean {
    if (this is RecyclerView) {
        // A null adapter compares null with 0, which gives false, so such a list counts as not
        // empty.
        return adapter?.itemCount == 0
    } else if (this is ViewGroup) {
        // Any ViewGroup counts as empty as soon as one descendant (found depth-first) is empty. A
        // group with no children gives false.
        var index = 0
        val count = childCount
        while (index < count) {
            val child = getChildAt(index)
            if (child.isEmptyView()) {
                return true
            }
            index++
        }
    }
    // Views that are neither a RecyclerView nor a ViewGroup are never considered empty.
    return false
}

/**
 * From API 33 the typed overload is used. Older versions read an untyped Parcelable and return
 * null when it is not a clazz instance. A null Intent gives null.
 */
internal fun <T : Parcelable> Intent?.getParcelableExtraCompat(key: String, clazz: Class<T>): T? =
    when {
        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ->
            this?.getParcelableExtra(key, clazz)
        else ->
            @Suppress("DEPRECATION")
            this?.getParcelableExtra<Parcelable>(key)?.takeIf { clazz.isInstance(it) }?.let { clazz.cast(it) }
    }

/**
 * Follows the same version split and type check as the Parcelable variant, but for Serializable
 * extras.
 */
internal fun <T : Serializable> Intent?.getSerializableExtraCompat(key: String, clazz: Class<T>): T? =
    when {
        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ->
            this?.getSerializableExtra(key, clazz)
        else ->
            @Suppress("DEPRECATION")
            this?.getSerializableExtra(key)?.takeIf { clazz.isInstance(it) }?.let { clazz.cast(it) }
    }

internal fun SBSTextView.hideView() {
    this.visibility = View.GONE
}

/**
 * Only an underscore followed by a letter is replaced. "user_first_name" becomes "userFirstName",
 * but "a_1" and a trailing "_" stay unchanged, and the first word's case is kept.
 */
internal fun String.snakeToLowerCamelCase(): String =
    this.replace("_[a-zA-Z]".toRegex()) {
        it.value.replace("_", "").uppercase()
    }

internal fun String.truncate(maxLength: Int): String {
    return if (this.length > maxLength) {
        // With maxLength 6, "Hello world" gives "Hello " trimmed plus "...", which is "Hello...".
        // Results can exceed maxLength by three characters, and a negative maxLength makes
        // substring throw.
        this.substring(0, maxLength).trim() + "..."
    } else {
        this
    }
}

/**
 * "mark_email_unread" (or "mark-email unread") becomes "markEmailUnread": the separators are
 * dropped and each following word starts upper-case; the first word stays as it is, lower-cased.
 */
fun String.toLowerCamelCase(): String {
    val words = split('_', '-', ' ').filter { it.isNotEmpty() }
    // An input made only of separators, such as "__", yields no words and comes back unchanged.
    if (words.isEmpty()) return this
    // Later words are fully lower-cased before their first letter is raised, so "mark_EMAIL"
    // becomes "markEmail".
    return words.first().lowercase() + words.drop(1).joinToString("") { word ->
        word.lowercase().replaceFirstChar { it.uppercaseChar() }
    }
}
