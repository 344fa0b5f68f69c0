/*
 * Screen data that supplies the information panels to list, possibly null.
 */
package com.lornedor.foundation.lowcode.controller

import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.informationpanel.InfoPanelListItem

interface InfoPanelListDataProvider : ViewModelFactory.ScreenDataProvider {
    fun getPanels(): ArrayList<InfoPanelListItem>?
}
