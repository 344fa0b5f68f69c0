/*
 * Turns a text field into a masked date entry and validates the finished date. As the user types,
 * onTextChanged strips the text to digits, fills the rest from the mask, reinserts the separator,
 * writes the result back, colours the unfilled mask letters and places the cursor. lastText holds
 * the last written text so that the write-back's own change event returns early. The static
 * validate, registered as the field's custom validator, checks emptiness, eight-digit
 * completeness, a strict parse and the optional date bounds, and sets the localized error.
 */
package com.lornedor.foundation.lowcode.view.textfield

import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import com.lornedor.components.molecules.SBSTextField
import com.lornedor.components.theme.TextFieldConfig
import com.lornedor.foundation.common.utils.addOneDay
import com.lornedor.foundation.common.utils.createDateFormat
import com.lornedor.foundation.common.utils.parseDate
import com.lornedor.foundation.common.utils.safeFormat
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.props.TextFieldProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern

/**
 * TextFieldDateInputWrapper Manage the format of input for date type textfield
 *
 * @param sbsTextField SBSTextField the textfield with date
 * @param packageName PACKAGE The package name for localize strings
 * @param dateFormat Format of date with placeholder. For example: "dd/MM/yyyy"
 * @param maskText mask text for input. For example: "ddmmyyyy"
 */
class TextFieldDateInputWrapper(private val sbsTextField: SBSTextField,
                                private val packageName: LowCodeController.PACKAGE,
                                dateFormat: String,
                                maskText: String,
                                maximumDate: Date?,
                                minimumDate: java.util.Date?,
                                props: TextFieldProps?) : android.text.TextWatcher {

    companion object {
        /**
         * Matches every non-digit, dots included, so replacing with "" leaves only digits.
         */
        val nonDigitRegex = "[^\\d.]|\\.".toRegex()

        /**
         * A null or empty input gives "" without parsing; otherwise the text is parsed with one
         * pattern and reformatted with the other.
         */
        fun convertDate(dateFormat: String, outputDateFormat: String, dateString: String?) = when {
            dateString.isNullOrEmpty() -> ""
            else -> createDateFormat(outputDateFormat).safeFormat(createDateFormat(dateFormat).parseDate(dateString))
        }

        /**
         * Only the "today" setting moves the lower bound shown in the message one day later; the
         * check itself still uses the unshifted bound.
         */
        private fun resolveMinDate(props: TextFieldProps?, minimumDate: java.util.Date): Date =
                when (props?.minimumDate) {
                    "today" -> minimumDate.addOneDay()
                    else -> minimumDate
                }

        /**
         * Called when the date is after the maximum; the message also names the minimum when one
         * exists.
         */
        private fun showMinDateError(sbsTextField: SBSTextField,
                                     minimumDate: java.util.Date?,
                                     packageName: LowCodeController.PACKAGE,
                                     simpleDateFormat: SimpleDateFormat,
                                     maximumDate: Date) {

            val errorMsg = if (minimumDate == null) {
                LocalizationUtils.getLocalizedString(packageName, "invalid_date_range_max",
                        simpleDateFormat.format(maximumDate))
            } else {
                LocalizationUtils.getLocalizedString(packageName, "invalid_date_range_min_max",
                        simpleDateFormat.format(minimumDate),
                        simpleDateFormat.format(maximumDate))
            }
            sbsTextField.setError(errorMsg)
        }

        /**
         * Called when the date is before the minimum; the message also names the maximum when one
         * exists.
         */
        private fun showMaxDateError(sbsTextField: SBSTextField,
                                     maximumDate: Date?,
                                     packageName: LowCodeController.PACKAGE,
                                     simpleDateFormat: SimpleDateFormat,
                                     minDate: java.util.Date) {

            val errorMsg = if (maximumDate == null) {
                LocalizationUtils.getLocalizedString(packageName, "invalid_date_range_min",
                        simpleDateFormat.format(minDate))
            } else {
                LocalizationUtils.getLocalizedString(packageName, "invalid_date_range_min_max",
                        simpleDateFormat.format(minDate),
                        simpleDateFormat.format(maximumDate))
            }
            sbsTextField.setError(errorMsg)
        }

        /**
         * Returns true for an empty optional field, or when props are null, and for a strictly
         * parsed eight-digit date within any given bounds. Any other digit count, a null value or
         * a date that fails to parse sets the invalid error and returns false.
         */
        fun validate(value: String?, sbsTextField: SBSTextField, simpleDateFormat: SimpleDateFormat,
                     maximumDate: Date?, minimumDate: java.util.Date?, packageName: LowCodeController.PACKAGE,
                     props: TextFieldProps?): Boolean {
            // Digits only, so "12/03/2024" becomes "12032024" and a fully masked "dd/mm/yyyy"
            // becomes empty.
            val textValue = value?.replace(nonDigitRegex, "")
            if (textValue != null && textValue.isEmpty()) {
                if (props != null && !props.optional) {
                    val error = LocalizationUtils.getLocalizedString(packageName, props.defaultErrorText
                            ?: "invalid_field_error")
                    sbsTextField.setError(error)
                    return false
                }
                return true
            } else if (textValue != null && textValue.length == 8) {
                // Strict parsing rejects impossible dates such as day 31 in a 30-day month instead
                // of rolling them over.
                simpleDateFormat.isLenient = false
                val parsedDate = simpleDateFormat.parseDate(value)
                if (parsedDate == null) {
                    val error = LocalizationUtils.getLocalizedString(packageName,
                            props?.invalidErrorText ?: "invalid_field_error")
                    sbsTextField.setError(error)
                    return false
                } else if (maximumDate != null || minimumDate != null) {
                    when {
                        // The maximum is checked first, so a date outside both bounds reports the
                        // maximum case.
                        maximumDate != null && parsedDate.after(maximumDate) -> {
                            showMinDateError(sbsTextField, minimumDate, packageName, simpleDateFormat, maximumDate)
                            return false
                        }
                        minimumDate != null && parsedDate.before(minimumDate) -> {
                            val date = resolveMinDate(props, minimumDate)
                            showMaxDateError(sbsTextField, maximumDate, packageName, simpleDateFormat, date)
                            return false
                        }
                        else -> return true
                    }
                }
            } else {
                // A partly typed date, for example 5 digits, fails here.
                val error = LocalizationUtils.getLocalizedString(packageName,
                        props?.invalidErrorText ?: "invalid_field_error")
                sbsTextField.setError(error)
                return false
            }
            return true
        }
    }

    /**
     * Last text written back to the field; an event whose text equals it comes from that
     * write-back.
     */
    private var lastText = ""
    /**
     * Matches any letter, used to find where unfilled mask letters start.
     */
    private val pattern = Pattern.compile("\\p{L}")

    private val dateFormat: DateFormat = SimpleDateFormat(dateFormat)

    /**
     * Separator character from the date
     */
    private val separator = extractSeparator(dateFormat)

    /**
     * first instance of the separator in the date format
     */
    private val firstSeparatorIndex = dateFormat.indexOf(separator)

    /**
     * last instance of the separator in the date format
     */
    private val secondSeparatorIndex = dateFormat.lastIndexOf(separator)

    /**
     * Index of the day placeholder
     */
    private val dayIndex = dateFormat.split(separator).indexOf("dd")

    /**
     * Index of the month placeholder
     */
    private val monthIndex = dateFormat.split(separator).indexOf("MM")

    /**
     * Index of the year placeholder
     */
    private val yearIndex = dateFormat.split(separator).indexOf("yyyy")

    /**
     * The mask without separators, padded with spaces and cut to eight characters, one per digit
     * slot; "dd/mm/yyyy" gives "ddmmyyyy".
     */
    private val maskText = maskText.replace(separator, "").padEnd(8).take(8)

    init {
        sbsTextField.textEditText.addTextChangedListener(this)
        // The validator reuses the formatter built from the constructor pattern, which is a
        // SimpleDateFormat, so the cast holds.
        sbsTextField.setCustomValidator { validate(it, sbsTextField, this.dateFormat as SimpleDateFormat, maximumDate,
                minimumDate, packageName, props) }
    }

    /**
     * Takes the first of '/', '-' or '.' found in the pattern and falls back to "/" when none
     * appears.
     */
    private fun extractSeparator(dateFormat: String): String {
        val separators = setOf('/', '-', '.')
        val found = dateFormat.filter { it in separators }
        return if (found.isNotEmpty()) found.first().toString() else "/"
    }

    override fun afterTextChanged(s: Editable) = Unit

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        // setText below fires this method again with lastText, so the early return ends that
        // second call.
        if (s.toString() == lastText) {
            return  // Prevent infinite loop
        }

        // Digit counts are compared with the previous text to tell typing from deletion.
        val text2Format = s.toString().replace(nonDigitRegex, "")
        val lastTextWithoutNonDigits = lastText.replace(nonDigitRegex, "")

        // Starts after the last typed digit, then moves right once per separator the digits have
        // reached.
        var cursor = text2Format.length

        // digits typed so far, completed with the rest of the mask
        val formattedText = buildString {
            for (index in maskText.indices) {
                append(if (index < text2Format.length) text2Format[index] else maskText[index])
            }
        }


        // move the cursor past the separators already reached
        var index = firstSeparatorIndex
        // For "dd/MM/yyyy" (separators at 2 and 5) and 3 digits typed, index 2 passes and the
        // cursor goes from 3 to 4, just after the third digit in "12/3m/yyyy".
        while (index <= text2Format.length && index < secondSeparatorIndex + 1) {
            cursor++
            index += 2
        }


        // detect backspace (left shift) and adjust position
        if (text2Format == lastTextWithoutNonDigits) {
            // Unchanged digits mean only a separator or mask letter was removed, so the cursor
            // moves back one place.
            cursor--
        }

        // Slices are cut from the eight-character digit string using positions from the pattern;
        // with separators at 2 and 5 they are 0..2, 2..4 and 4..8.
        val dayValue = formattedText.substring(0, firstSeparatorIndex)
        val monthValue = formattedText.substring(firstSeparatorIndex, secondSeparatorIndex - 1)
        val yearValue = formattedText.substring(secondSeparatorIndex - 1, 8)

        if (cursor < 0) {
            cursor = 0
        }

        // Must be assigned before setText so that the change event fired by setText hits the early
        // return.
        lastText = String.format("%s%s%s%s%s", dayValue, separator, monthValue, separator, yearValue)
        // Replacing the text resets any spans, so highlighting has to follow this call.
        sbsTextField.textEditText.setText(lastText)
        // color the remaining placeholder characters
        highlightPlaceholder(lastText, sbsTextField.textEditText)

        // set cursor to max or current position
        sbsTextField.textEditText.setSelection(if (cursor >= lastText.length) lastText.length else cursor)

    }

    /**
     * Colours from the first mask letter to the end, using the themed placeholder colour when set,
     * else the field's default.
     */
    private fun highlightPlaceholder(string: String, textEditText: EditText) {
        val index = findPlaceholderIndex(string)
        if (index != null) {
            textEditText.text.setSpan(
                    ForegroundColorSpan(TextFieldConfig.placeholderColor ?: sbsTextField.defaultPlaceholderColor),
                    index,
                    string.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Null when every slot holds a digit, so a complete date gets no highlight.
     */
    private fun findPlaceholderIndex(string: String): Int? {
        val matcher = pattern.matcher(string)
        return if (matcher.find()) {
            matcher.start()
        } else {
            null
        }

    }

}
