/*
 * Supplies text and state for an information panel; only getInfoText is required, and by default
 * the panel is visible with no data or type.
 */
package com.lornedor.foundation.lowcode.controller

import androidx.lifecycle.LiveData
import com.lornedor.foundation.lowcode.view.informationpanel.InfoPanelEvents
import com.lornedor.components.molecules.SBSInformationPanel

interface InfoPanelDataProvider {
    fun getInfoText(infoText: String, identifier: String?): String?
    fun getPanelData(): LiveData<InfoPanelEvents?>? = null
    fun getPanelType(): SBSInformationPanel.PanelType? = null
    fun isPanelVisible(): Boolean = true
}
