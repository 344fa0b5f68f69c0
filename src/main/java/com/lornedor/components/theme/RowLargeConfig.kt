/*
 * Process-wide large-row colours, size settings as plain Ints with no unit given, and a font name;
 * all null until set.
 */
package com.lornedor.components.theme

import androidx.annotation.ColorInt

object RowLargeConfig {
    @ColorInt var titleColor: Int? = null
    @ColorInt var subtitleColor: Int? = null
    @ColorInt var dividerColor: Int? = null
    var height: Int? = null
    var paddingStart: Int? = null
    var iconSize: Int? = null
    var fontName: String? = null
}
