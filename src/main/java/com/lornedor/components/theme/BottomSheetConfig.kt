/*
 * Shared bottom sheet colours and radii: the corner radius is text, the handle radius an Int, and
 * all stay null until assigned.
 */
package com.lornedor.components.theme

import androidx.annotation.ColorInt

object BottomSheetConfig {
    @ColorInt var backgroundColor: Int? = null
    var cornerRadius: String? = null
    @ColorInt var handleColor: Int? = null
    var handleCornerRadius: Int? = null
}
