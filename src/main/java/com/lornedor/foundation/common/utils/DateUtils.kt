/*
 * SimpleDateFormat helpers; parsing is gated by a java.time check of the same pattern, and
 * failures yield null or an empty string.
 */
package com.lornedor.foundation.common.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.Locale

fun createDateFormat(dateFormat: String, locale: Locale = Locale.ENGLISH): SimpleDateFormat {
    return SimpleDateFormat(dateFormat, locale)
}

/**
 * @return true if passed value is in correct format
 */
fun isValidDate(input: String, format: String): Boolean {
    return try {
        LocalDate.parse(input, DateTimeFormatter.ofPattern(format, Locale.ENGLISH))
        true
    } catch (e: Exception) {
        false
    }
}

/**
 * Adds one calendar day in the default time zone; across a daylight-saving change that need not be
 * exactly 24 hours.
 */
fun Date.addOneDay(): Date {
    val calendar = Calendar.getInstance()
    calendar.time = this
    calendar.add(Calendar.DATE, 1)
    return calendar.time
}

fun SimpleDateFormat.safeFormat(date: Date?): String {
    return try {
        // Formatting a null date throws NullPointerException, which becomes an empty string here.
        this.format(date)
    } catch (e: NullPointerException) {
        ""
    }
}

fun SimpleDateFormat.parseDate(date: String): Date? {
    return try {
        val format = this.toPattern()
        // Strings that java.time rejects, such as month 13, return null even where a lenient
        // SimpleDateFormat would roll them over.
        if (isValidDate(date, format)) {
            this.parse(date)
        } else {
            null
        }
    } catch (e: ParseException) {
        null
    }
}
