package com.lornedor.onboarding.utils

import com.lornedor.foundation.common.utils.parseDate
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Validates the exact date format yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
 * (e.g., "2024-01-15T00:00:00.000Z")
 */
internal fun String.isValidIsoDate(): Boolean {
    // SimpleDateFormat is not thread-safe, so each call builds its own instance. 'Z' is a quoted
    // literal, so no zone offset is read and the text is parsed in the default time zone.
    val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
    return parser.parseDate(this) != null
}

/**
 * Formats a date string from "d/M/yyyy" format to "yyyy-MM-dd" format.
 * Example: "15/10/2025" → "2025-10-15"
 *
 * @return Formatted date string, or the original string if parsing fails
 */
internal fun String.formatDmyToYmd(): String {
    // The single letters d and M accept one- or two-digit day and month, e.g. "5/3/2025" as well
    // as "05/03/2025".
    val inputFormat = SimpleDateFormat("d/M/yyyy", Locale.US)
    val outputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    return inputFormat.parseDate(this)
        ?.let(outputFormat::format)
        ?: this
}

/**
 * Formats a date string from "d/M/yyyy" to "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" format at mid-night
 * Example: "15/10/2025" → "2025-10-15T00:00:00.000Z"
 *
 * @return Formatted date string, or the original string if parsing fails
 */
internal fun String.formatDmyToIsoDateTime(): String {
    val inputFormat = SimpleDateFormat("d/M/yyyy", Locale.US)
    // The input has no time of day, so the output is always midnight. The literal 'Z' is printed
    // without any conversion to UTC.
    val outputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)

    return inputFormat.parseDate(this)
        ?.let(outputFormat::format)
        ?: this
}

/**
 * Formats a date string from "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" to "yyyy-MM-dd" format.
 * Example: "2023-01-01T00:00:00.000Z" → "2023-01-01"
 *
 * @return Formatted date string, or the original string if parsing fails
 */
internal fun String.formatIsoDateTimeToYmd(): String {
    val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
    val outputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    return inputFormat.parseDate(this)
        ?.let(outputFormat::format)
        ?: this
}
