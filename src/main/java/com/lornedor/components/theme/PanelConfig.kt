/*
 * Shared panel border colour, light and dark background colours and a text corner radius; all null
 * until set.
 */
package com.lornedor.components.theme

import androidx.annotation.ColorInt

object PanelConfig {
    @ColorInt var borderColor: Int? = null
    @ColorInt var darkBackgroundColor: Int? = null
    var cornerRadius: String? = null
    @ColorInt var lightBackgroundColor: Int? = null
}
