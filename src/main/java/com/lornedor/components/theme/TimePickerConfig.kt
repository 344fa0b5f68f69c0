package com.lornedor.components.theme

/**
 * Shared across the process; stays null until a format is assigned.
 */
object TimePickerConfig {
    var timeFormat: String? = null
}
