package com.lornedor.components.theme

import androidx.annotation.ColorInt

/**
 * Process-wide singleton; colours are ARGB ints, and both fields start null.
 */
object DividerConfig {
    @ColorInt var textColor: Int? = null
    @ColorInt var dividerColor: Int? = null
}
