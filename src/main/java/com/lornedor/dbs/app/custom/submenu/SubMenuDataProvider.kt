/*
 * Adapter that the low-code screen factory uses to get the sub-menu's click behaviour. It turns
 * off the framework's own menu and supplies no items of its own. It passes any item list through
 * unchanged, and returns the callback from the constructor as the menu action, which
 * HomeSubMenuActivity sets to its navigate method.
 */
package com.lornedor.dbs.app.custom.submenu

import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.lowcode.controller.MenuDataProvider
import com.lornedor.foundation.lowcode.controller.MenuItem
import com.lornedor.foundation.lowcode.view.ViewModelFactory

internal class SubMenuDataProvider(itemClick: (SBSNavigationElementDTO) -> Unit) :
    ViewModelFactory.ScreenDataProvider, MenuDataProvider {

    /**
     * Stored once from the constructor; nothing shown here reassigns it.
     */
    private var itemClickListener: (SBSNavigationElementDTO) -> Unit = itemClick

    override fun isMenuEnabled(): Boolean = false

    override fun getMenuItems(): List<SBSNavigationElementDTO>? = null

    /**
     * Returns the given list as is, with no filtering or reordering.
     */
    override fun filterMenuItems(list: List<MenuItem>): List<MenuItem> =
        list

    override fun getMenuAction(): ((SBSNavigationElementDTO) -> Unit)? = itemClickListener
}
