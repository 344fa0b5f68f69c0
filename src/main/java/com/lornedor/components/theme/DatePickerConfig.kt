package com.lornedor.components.theme

/**
 * Shared across the whole process; stays null until a format is assigned.
 */
object DatePickerConfig {
    var dateFormat: String? = null
}
