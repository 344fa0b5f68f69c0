/*
 * Shared dropdown corner radius, held as text, and colours for background, text, border and icon;
 * all start null.
 */
package com.lornedor.components.theme

import androidx.annotation.ColorInt

object DropdownConfig {
    var cornerRadius: String? = null
    @ColorInt var backgroundColor: Int? = null
    @ColorInt var textColor: Int? = null
    @ColorInt var borderColor: Int? = null
    @ColorInt var iconColor: Int? = null
}
