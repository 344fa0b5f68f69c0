package com.lornedor.components.theme

import androidx.annotation.ColorInt

/**
 * Process-wide singleton, every field null until assigned. Colour fields take packed ARGB ints,
 * not colour resource ids.
 */
object ButtonConfig {
    @ColorInt var backgroundColor: Int? = null
    @ColorInt var textColor: Int? = null
    @ColorInt var borderColor: Int? = null
    var cornerRadius: String? = null
    @ColorInt var disabledBackgroundColor: Int? = null
    @ColorInt var disabledTextColor: Int? = null
    @ColorInt var pressedBackgroundColor: Int? = null
    @ColorInt var pressedColor: Int? = null
    @ColorInt var disabledColor: Int? = null
    @ColorInt var rippleColor: Int? = null
}
