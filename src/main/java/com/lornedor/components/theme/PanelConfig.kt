package com.lornedor.components.theme

import androidx.annotation.ColorInt

/**
 * Process-wide singleton; colours are ARGB ints, and every field starts null.
 */
object PanelConfig {
    @ColorInt var backgroundColor: Int? = null
    var elevation: Int? = null
    var cornerRadius: String? = null
    @ColorInt var borderColor: Int? = null
}
