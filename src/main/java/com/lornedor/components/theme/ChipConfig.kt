/*
 * Process-wide chip background and text colours, both null until set.
 */
package com.lornedor.components.theme

import androidx.annotation.ColorInt

object ChipConfig {
    @ColorInt var backgroundColor: Int? = null
    @ColorInt var textColor: Int? = null
}
