/*
 * Wraps a picker view, which a model reads from and sets text, clickability and visibility on.
 */
package com.lornedor.foundation.lowcode.view.addresspicker

interface AddressViewConfigurer {
    fun getValue(): String
    fun setText(text: String)
    fun setPickerClickable(isClickable: Boolean)
    fun setVisibility(visibility: Int)
}
