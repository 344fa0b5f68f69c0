/*
 * Shared search input text and icon colours and a text corner radius; all start null.
 */
package com.lornedor.components.theme

import androidx.annotation.ColorInt

object SearchInputConfig {
    @ColorInt var textColor: Int? = null
    @ColorInt var iconColor: Int? = null
    var cornerRadius: String? = null
}
