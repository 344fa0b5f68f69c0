/*
 * Mutable holder for one panel row: its text, empty by default, and an optional panel type.
 */
package com.lornedor.foundation.lowcode.view.informationpanel

import com.lornedor.components.molecules.SBSInformationPanel

class InfoPanelListItem {
    var text: String = ""
    var panelType: SBSInformationPanel.PanelType? = null
}
