package com.lornedor.components.theme

/**
 * Shared across the process; stays null until a radius is assigned.
 */
object TimePickerConfig {
    var cornerRadius: String? = null
}
