package com.lornedor.banking.application.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper

const val LEFT_TO_RIGHT_MARK = "\u200E"
const val RIGHT_TO_LEFT_MARK = "\u200F"

/**
 * Prefixes the Left-To-Right mark so the text starts in left-to-right direction even inside
 * right-to-left layouts.
 */
fun withLtrMark(text: String): String {
    return "$LEFT_TO_RIGHT_MARK$text"
}

/**
 * Prefixes the description with the app name wrapped in Right-To-Left marks when the description
 * doesn't contain the app name, to prevent layout issues when using Right-To-Left languages.
 * @param description The description text.
 * @param appName The app name.
 */
fun wrapAppNameInDescription(description: String, appName: String): String {
    // Example: description "Pay now", appName "Bank" gives RLM + "Bank " + RLM + "Pay now". A
    // description that already contains the app name is returned unchanged.
    return if (!description.contains(appName)) {
        val rlmAppName = "$RIGHT_TO_LEFT_MARK$appName $RIGHT_TO_LEFT_MARK"
        val descriptionWithRlmAppName = description.replace(appName, rlmAppName)
        // Remove every wrapped app name before prepending a single one.
        rlmAppName + descriptionWithRlmAppName.replace(rlmAppName, "")
    } else {
        description
    }
}

/**
 * Copies the value to the clipboard and only shows a toast if the android version is 32 or lower.
 * @param value String to be copied to the clipboard.
 */
fun Context.copyToClipboard(value: String) {
    ContextCompat.getSystemService(this, ClipboardManager::class.java)?.apply {
        val clipData = ClipData.newPlainText("text", value)
        this.setPrimaryClip(clipData)
    }

    // Only API 32 and lower get the toast, because Android 13 and later show their own clipboard
    // confirmation.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
        val copiedText = BankingLowcodeHelper.localizeText("global_copied_to_clipboard")
        Toast.makeText(this, copiedText, Toast.LENGTH_LONG).show()
    }
}
