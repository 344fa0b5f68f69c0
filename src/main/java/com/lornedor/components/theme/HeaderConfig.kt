/*
 * Process-wide header text and background colours, both null until set.
 */
package com.lornedor.components.theme

import androidx.annotation.ColorInt

object HeaderConfig {
    @ColorInt var textColor: Int? = null
    @ColorInt var backgroundColor: Int? = null
}
