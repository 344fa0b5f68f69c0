/*
 * Receives events that components dispatch with their form field's name and data.
 */
package com.lornedor.foundation.theme.ui.components

interface SBSFoundationUIEventsListener {
    fun onEvent(event: EventType, name: String, result: Any?)
}
