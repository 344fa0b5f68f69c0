package com.lornedor.components.theme

import androidx.annotation.ColorInt

/**
 * Process-wide singleton; backgroundColor is an ARGB int, and both fields start null.
 */
object FullScreenOverlayConfig {
    @ColorInt var backgroundColor: Int? = null
    var opacity: Int? = null
}
