/*
 * Process-wide selected-state colour for radio buttons, null until set.
 */
package com.lornedor.components.theme

import androidx.annotation.ColorInt

object RadioButtonConfig {
    @ColorInt var selectedColor: Int? = null
}
