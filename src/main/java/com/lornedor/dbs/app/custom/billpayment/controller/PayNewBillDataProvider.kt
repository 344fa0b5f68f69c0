/*
 * Provides a screen for paying a new bill with the menu turned off and no menu items of its own.
 * Navigation elements go to the onNavigation callback supplied by the caller.
 */
package com.lornedor.dbs.app.custom.billpayment.controller

import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.lowcode.controller.MenuDataProvider
import com.lornedor.foundation.lowcode.controller.MenuItem
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class PayNewBillDataProvider(
    private var onNavigation: (SBSNavigationElementDTO) -> Unit
) : ViewModelFactory.ScreenDataProvider,
    MenuDataProvider {
    override fun getMenuItems(): List<MenuItem>? {
        return null
    }

    override fun isMenuEnabled(): Boolean {
        return false
    }
    override fun getMenuAction(): ((SBSNavigationElementDTO) -> Unit)? {
        return onNavigation
    }

    /**
     * Returns the items unfiltered.
     */
    override fun filterMenuItems(items: List<MenuItem>): List<MenuItem> {
        return items
    }
}
