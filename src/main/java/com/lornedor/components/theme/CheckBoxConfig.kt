/*
 * Shared checkbox colours for the checked, unchecked and checkmark parts; each stays null until
 * assigned.
 */
package com.lornedor.components.theme

import androidx.annotation.ColorInt

object CheckBoxConfig {
    @ColorInt var checkedColor: Int? = null
    @ColorInt var uncheckedColor: Int? = null
    @ColorInt var checkmarkColor: Int? = null
}
