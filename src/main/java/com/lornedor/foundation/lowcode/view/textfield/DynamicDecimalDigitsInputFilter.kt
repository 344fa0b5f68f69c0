/*
 * Limits a numeric text field to digits, one decimal separator and grouping separators, with at
 * most decimalDigits digits after the separator. The filter judges the text as it would look after
 * the edit, and setDecimalDigits changes the limit for later edits.
 */
package com.lornedor.foundation.lowcode.view.textfield

import android.text.InputFilter
import android.text.Spanned

class DynamicDecimalDigitsInputFilter(
    private val decimalSeparator: Char,
    private val groupingSeparator: Char,
    private var decimalDigits: Int
) : InputFilter {


    fun setDecimalDigits(newDecimalDigits: Int) {
        decimalDigits = newDecimalDigits
    }

    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val destString = dest?.toString() ?: ""
        // Splices the new characters into the current text so the checks see the resulting value.
        val input = destString.substring(0, dstart) + source?.subSequence(start, end) + destString.substring(dend)

        // Accepting (null) keeps the edit unchanged; returning "" drops it.
        if (input.isEmpty()) return null

        var decimalSeparatorCount = 0

        for (element in input) {
            if (element == decimalSeparator) decimalSeparatorCount++
            if (decimalSeparatorCount > 1) return ""
            // Any letter, sign or second decimal separator rejects the whole edit.
            if (!element.isDigit() && element != decimalSeparator && element != groupingSeparator) return ""
        }

        // The separator is escaped so that characters such as '.' match literally.
        val split = input.split(Regex("\\$decimalSeparator"))

        // With separator ',' and 2 digits, "12,34" is accepted and "12,345" rejected.
        if (split.size > 1 && split[1].length > decimalDigits) return ""

        return null

    }
}
