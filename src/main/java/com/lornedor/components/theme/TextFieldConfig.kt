/*
 * Shared text field placeholder, border and label colours plus a text corner radius; all null
 * until set.
 */
package com.lornedor.components.theme

import androidx.annotation.ColorInt

object TextFieldConfig {
    @ColorInt var placeholderColor: Int? = null
    @ColorInt var borderColor: Int? = null
    @ColorInt var labelColor: Int? = null
    var cornerRadius: String? = null
}
