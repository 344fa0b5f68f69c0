/*
 * Process-wide button colours for primary, secondary, pressed and disabled states, plus stroke and
 * corner radius; every field is null until set.
 */
package com.lornedor.components.theme

import androidx.annotation.ColorInt

object ButtonConfig {
    @ColorInt var backgroundColor: Int? = null
    @ColorInt var textColor: Int? = null
    @ColorInt var secondaryBackgroundColor: Int? = null
    /**
     * Radius held as text, in the forms Radius.parseRadius reads: "rounded", "none" or a number.
     */
    var cornerRadius: String? = null
    @ColorInt var disabledBackgroundColor: Int? = null
    @ColorInt var disabledTextColor: Int? = null
    @ColorInt var pressedBackgroundColor: Int? = null
    @ColorInt var secondaryTextColor: Int? = null
    @ColorInt var secondaryPressedColor: Int? = null
    @ColorInt var strokeColor: Int? = null
}
