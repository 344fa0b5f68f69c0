package com.lornedor.foundation.common.utils

import java.text.NumberFormat
import java.util.Locale

/**
 * A utility class for formatting and parsing numbers based on different locales.
 * Supports "en" (English), "fr" (French), and "ar" (Arabic) locales.
 * If an unsupported locale is provided, it defaults to English.
 */
object NumberFormatter {

    /**
     * Formats a given number based on the provided locale.
     *
     * @param number The number to format.
     * @param locale The locale to use for formatting (default is system locale).
     * @return A formatted string representation of the number or `null` if an error occurs.
     */
    fun formatNumber(number: Number?, locale: Locale = Locale.getDefault()): String? =
        runCatching {
            // A null or non-numeric argument makes format throw; the error is logged and null is
            // returned.
            getNumberFormat(locale).format(number)
        }.onFailure(::logError).getOrNull()

    /**
     * Parses a formatted number string into a `Number` object.
     *
     * @param text The formatted number string.
     * @param locale The locale to use for parsing (default is system locale).
     * @return The parsed number as a `Number` object or `null` if an error occurs.
     */
    fun parseNumber(text: String?, locale: Locale = Locale.getDefault()): Number? =
        runCatching {
            // parse stops at the first unparsable character, so "12abc" in English gives 12. Null
            // or text with no leading number returns null.
            getNumberFormat(locale).parse(text)
        }.onFailure(::logError).getOrNull()

    /**
     * Returns a number formatter based on the given locale.
     *
     * @param locale The locale to use.
     * @return A NumberFormat instance for the given locale, defaulting to English if unsupported.
     */
    fun getNumberFormat(locale: Locale): NumberFormat {
        return if (isSupportedLocale(locale)) {
            // A fresh instance is created on every call, so no NumberFormat is shared across
            // threads.
            NumberFormat.getNumberInstance(locale)
        } else {
            // Every other language falls back here, so de_DE formats 1234.5 as "1,234.5".
            NumberFormat.getNumberInstance(Locale("en")) // Default to English formatting
        }
    }

    /**
     * Checks if the provided locale is supported ("en", "fr", "ar").
     *
     * @param locale The locale to check.
     * @return `true` if the locale is supported, `false` otherwise.
     */
    private fun isSupportedLocale(locale: Locale): Boolean {
        // Only the language is compared, so fr_CA and ar_EG count as supported.
        return locale.language in arrayOf("en", "fr", "ar")
    }

    /**
     * Logs errors encountered during number formatting or parsing.
     *
     * @param exception The exception to log.
     */
    private fun logError(exception: Throwable) {
        SBSLogger.logException("NumberFormatter", "", exception)
    }
}
