/*
 * Shared toggle active, track and thumb colours and a text corner radius; all null until set.
 */
package com.lornedor.components.theme

import androidx.annotation.ColorInt

object ToggleConfig {
    @ColorInt var activeColor: Int? = null
    @ColorInt var trackColor: Int? = null
    @ColorInt var thumbColor: Int? = null
    var cornerRadius: String? = null
}
