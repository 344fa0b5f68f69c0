package com.lornedor.components.theme

/**
 * Process-wide singleton; the radius stays null until assigned.
 */
object NotificationConfig {
    var cornerRadius: String? = null
}
