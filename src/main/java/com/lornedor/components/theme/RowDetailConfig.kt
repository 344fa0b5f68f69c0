/*
 * Shared row detail colours for title, value, divider and background, plus a text corner radius;
 * every field starts null.
 */
package com.lornedor.components.theme

import androidx.annotation.ColorInt

object RowDetailConfig {
    @ColorInt var titleColor: Int? = null
    @ColorInt var valueColor: Int? = null
    @ColorInt var dividerColor: Int? = null
    var cornerRadius: String? = null
    @ColorInt var backgroundColor: Int? = null
}
