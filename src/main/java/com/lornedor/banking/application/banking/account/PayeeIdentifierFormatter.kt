package com.lornedor.banking.application.banking.account

import com.lornedor.foundation.common.utils.SBSLogger

class PayeeIdentifierFormatter {
    /**
     * Extracts separators from the pattern that are outside parentheses and added in the correct order.
     * This collection is used while the final string is placed together. They separate groups.
     */
    private fun extractSeparators(pattern: String): List<String> {
        val separators = mutableListOf<String>()
        var isInParentheses = false
        val chars = pattern.toCharArray()

        chars.forEachIndexed { index, char ->
            when (char) {
                '(' -> isInParentheses = true
                ')' -> isInParentheses = false
                '\\', ' ', '-' -> {
                    // Spaces, dashes and escapes inside parentheses belong to a group's own
                    // pattern and are not separators.
                    if (!isInParentheses) {
                        var separator = char.toString()
                        // An escape sequence such as \s counts as one separator, so the next
                        // character is taken along with the backslash. A trailing backslash stays
                        // alone.
                        if (char == '\\' && index + 1 < chars.size) {
                            val secondChar = chars.get(index + 1)
                            separator += secondChar.toString() // Adds the second character
                        }
                        separators.add(separator)
                    }
                }
            }
        }

        return separators
    }

    /**
     * Removes the separators that lie outside parentheses, leaving each group's own pattern intact.
     */
    private fun removeSeparators(pattern: String): String {
        val result = StringBuilder()
        var isInParentheses = false
        var index = 0
        while (index < pattern.length) {
            val char = pattern[index]
            when (char) {
                '(' -> isInParentheses = true
                ')' -> isInParentheses = false
            }
            if (!isInParentheses && (char == '\\' || char == ' ' || char == '-')) {
                index += if (char == '\\') 2 else 1
                continue
            }
            result.append(char)
            index++
        }
        return result.toString()
    }

    /**
     * Example: text "12345678" with pattern "(\d{4}) (\d{4})" gives separators [" "], regex
     * "(\d{4})(\d{4})" and the result "1234 5678". If nothing matches, or the regex cannot be
     * built, the text is returned unchanged.
     */
    fun formatText(text: String, formattingRegex: String): String {
        val separators = extractSeparators(formattingRegex)
        // Remove every separator from the pattern so that only the groups remain
        val regexPattern = removeSeparators(formattingRegex)

        try {
            val pattern: Regex = Regex(regexPattern)

            val matchResult: MatchResult? = pattern.find(text)

            return matchResult?.let { match ->
                val parts = mutableListOf<String>()

                // Iterate over groups
                var separatorIterator = 0
                // Group 0 is the whole match, so captured groups start at index 1.
                for (i in 1..<match.groups.size) {
                    // Append the captured group
                    match.groups[i]?.value?.let { group ->
                        parts.add(group)
                        // Append the separator that follows this group, if any
                        if (separatorIterator < separators.size) {
                            parts.add(separators[separatorIterator])
                        }
                    }
                    // This advances even when a group did not participate, so each separator stays
                    // tied to its group's position. A skipped group also drops its separator.
                    separatorIterator += 1;
                }

                // Join all parts into the final formatted string
                return@let parts.joinToString("")
                    .replace("\\s", " ")
                    .replace("\\t", "  ")
            } ?: text
        }catch (e: IllegalArgumentException){
            // An invalid pattern is only logged, and the unformatted text is returned below.
            SBSLogger.instance.error(PayeeIdentifierFormatter::class.java.simpleName,"Regex not created for formatting")

        }
        return text
    }

    companion object {}
}
