/*
 * Shared autocomplete text and dropdown colours plus placeholder text; every field stays null
 * until it is set.
 */
package com.lornedor.components.theme

import androidx.annotation.ColorInt

object AutoCompleteConfig {
    @ColorInt var textColor: Int? = null
    @ColorInt var dropdownColor: Int? = null
    var placeholder: String? = null
}
