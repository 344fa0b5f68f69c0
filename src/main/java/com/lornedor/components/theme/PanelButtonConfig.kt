package com.lornedor.components.theme

/**
 * Shared singleton; the label stays null until assigned.
 */
object PanelButtonConfig {
    var label: String? = null
}
