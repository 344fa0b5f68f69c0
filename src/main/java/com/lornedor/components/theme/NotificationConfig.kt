package com.lornedor.components.theme

/**
 * Process-wide singleton; the message stays null until assigned.
 */
object NotificationConfig {
    var message: String? = null
}
