package com.lornedor.components.theme

import androidx.annotation.ColorInt

/**
 * Process-wide singleton; colours are ARGB ints, and both fields start null.
 */
object FullScreenOverlayConfig {
    @ColorInt var navigationIconColor: Int? = null
    @ColorInt var titleColor: Int? = null
}
