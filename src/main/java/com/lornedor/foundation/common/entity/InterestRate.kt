package com.lornedor.foundation.common.entity

import com.lornedor.foundation.common.utils.SBSLogger

class InterestRate(private val value: String) {

    /**
     * Formats the first space-separated part of the value as a percentage.
     * @return Formatted String, or the raw value if it can't be parsed
     */
    fun formatRate(): String {
        return try {
            // Parses only the first token, so "2.5 p.a." uses 2.5; blank input throws and is
            // caught.
            value.split(" ").firstOrNull()?.let {
                Amount.Builder().setAmount(it.toDouble()).build().formatPercent()
            } ?: value
        } catch (e: NumberFormatException) {
            SBSLogger.instance.logException(
                "InterestRate",
                "Number format exception: ${e.message} for value- $value", e
            )
            // Falls back to the raw, unformatted value.
            value
        }
    }
}
