/*
 * Adapts two callbacks and a navigation list to the menu and action provider contracts and passes
 * them through unchanged.
 */
package com.lornedor.foundation.common.base

import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.lowcode.controller.ActionCallback
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.MenuDataProvider
import com.lornedor.foundation.lowcode.controller.MenuItem

open class FlyoutMenuProvider(
    private val onItemClick: (SBSNavigationElementDTO) -> Unit,
    private val onStartButtonAction: (String) -> Unit,
    private val navMenuItemList: List<SBSNavigationElementDTO>?
) : MenuDataProvider, ActionScreenDataProvider {
    /**
     * The menu reports itself disabled. filterMenuItems returns null whatever list it gets.
     */
    override fun isMenuEnabled(): Boolean = false

    override fun filterMenuItems(items: List<MenuItem>): List<MenuItem>? = null


    /**
     * The navigation list is returned as given, including when it is null.
     */
    override fun getMenuItems(): List<MenuItem>? = navMenuItemList

    override fun getMenuAction(): ActionCallback = onItemClick

    override val action: ActionCallback
        get() = onStartButtonAction

}
