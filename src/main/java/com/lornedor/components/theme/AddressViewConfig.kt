/*
 * Process-wide address view colours, as ARGB ints, null until assigned.
 */
package com.lornedor.components.theme

import androidx.annotation.ColorInt

object AddressViewConfig {
    @ColorInt var textColor: Int? = null
    @ColorInt var borderColor: Int? = null
}
