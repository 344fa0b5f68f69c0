package com.lornedor.components.theme

/**
 * Shared across the whole process; stays null until a radius is assigned.
 */
object DatePickerConfig {
    var cornerRadius: String? = null
}
