package com.lornedor.components.theme

import androidx.annotation.ColorInt

/**
 * Process-wide singleton; color is an ARGB int, and both fields start null.
 */
object DividerConfig {
    @ColorInt var color: Int? = null
    var thickness: Int? = null
}
