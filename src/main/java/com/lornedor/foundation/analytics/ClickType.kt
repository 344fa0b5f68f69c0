/*
 * Lists the two click kinds; each value is the text sent as click_type.
 */
package com.lornedor.foundation.analytics

enum class ClickType(val value: String) {
    INPUT("input"),
    SELECT("select")
}
