package com.lornedor.components.theme

/**
 * Shared singleton; the radius stays null until assigned.
 */
object PanelButtonConfig {
    var cornerRadius: String? = null
}
