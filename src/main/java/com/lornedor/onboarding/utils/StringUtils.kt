package com.lornedor.onboarding.utils

object StringUtils {
    /**
     * Parses the numeric index suffix of the given text.
     * The suffix is the number after the last underscore, when the text
     * ends with an underscore followed by one or more digits.
     *
     * @param text The input string whose index suffix should be parsed.
     * @return The parsed index, or -1 if the text is null or has no index suffix.
     */
    fun parseIndexSuffix(text: String?): Int {
        if (text == null) return -1

        // "step_12" gives 12, while "a_1b" and "step_" give -1. Digits too large for an Int also
        // give -1.
        return if (Regex(".*_\\d+").matches(text)) {
            // Extract the digits after the last underscore
            text.substringAfterLast("_").toIntOrNull() ?: -1
        } else {
            // No underscore followed by digits at the end
            -1
        }
    }

    /**
     * Only the final suffix is removed: "title_2" becomes "title" and "a_1_2" becomes "a_1".
     */
    fun stripIndexSuffix(key: String): String {
        // regex looks for underscore as the char then numbers as suffix till the end of string
        return key.replace(Regex("_[0-9]+$"), "")
    }
}
