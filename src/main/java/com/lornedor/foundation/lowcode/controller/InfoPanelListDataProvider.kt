package com.lornedor.foundation.lowcode.controller

import com.lornedor.foundation.lowcode.view.ViewModelFactory

interface InfoPanelListDataProvider : ViewModelFactory.ScreenDataProvider {
    /**
     * Returns an ArrayList, so callers receive a mutable list type.
     */
    fun getPanels(): ArrayList<SBSInformationPanelData>
}
