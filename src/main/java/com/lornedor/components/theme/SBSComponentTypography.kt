/*
 * Immutable text style made of a font resource, spacing, size, line height and a bold flag,
 * defaulting to zero or false; as a data class it compares by value, and copy() derives variants.
 */
package com.lornedor.components.theme

import androidx.annotation.FontRes
import com.lornedor.components.R

data class SBSComponentTypography(
    @FontRes val fontFamily: Int = 0,
    val letterSpacing: Int = 0,
    val size: Float = 0f,
    val lineHeight: Int = 0,
    val bold: Boolean = false
) {
    /**
     * Maps each font choice to its font resource; pass resId as fontFamily.
     */
    enum class FontFamily(@FontRes val resId: Int) {
        BATONTURBO(R.font.baton_turbo_regular),
        BATONTURBOBOLD(R.font.baton_turbo_bold),
        OPENSANS(R.font.open_sans_regular),
        OPENSANSBOLD(R.font.open_sans_bold),
        MANROPE(R.font.manrope_regular),
        MANROPEBOLD(R.font.manrope_bold)
    }
}
