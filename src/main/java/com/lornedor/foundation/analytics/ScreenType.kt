/*
 * Lists the three screen kinds; each value is sent as screen_type.
 */
package com.lornedor.foundation.analytics

enum class ScreenType(val value: String) {
    CONFIRMATION("confirmation"),
    CONTENT("content"),
    ERROR("error")
}
