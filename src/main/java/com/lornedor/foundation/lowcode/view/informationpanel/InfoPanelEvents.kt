/*
 * Events for an information panel: a new label text or a visibility change.
 */
package com.lornedor.foundation.lowcode.view.informationpanel

sealed class InfoPanelEvents {
    data class LabelText(val text: String) : InfoPanelEvents()
    data class Visibility(val isVisible: Boolean) : InfoPanelEvents()
}
