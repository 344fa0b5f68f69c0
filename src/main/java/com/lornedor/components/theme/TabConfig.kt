/*
 * Process-wide tab selected and indicator colours, both null until set.
 */
package com.lornedor.components.theme

import androidx.annotation.ColorInt

object TabConfig {
    @ColorInt var selectedColor: Int? = null
    @ColorInt var indicatorColor: Int? = null
}
