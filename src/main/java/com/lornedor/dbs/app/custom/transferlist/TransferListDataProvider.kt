/*
 * Supplies screen data for the transfer list with its menu turned off, handing back only the click
 * callback given at construction.
 */
package com.lornedor.dbs.app.custom.transferlist

import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.lowcode.controller.MenuDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class TransferListDataProvider(
    private var itemClick: (SBSNavigationElementDTO) -> Unit // Handles clicks
) : ViewModelFactory.ScreenDataProvider, MenuDataProvider {
    override fun isMenuEnabled(): Boolean = false
    /**
     * A pass-through filter that returns the given list unchanged.
     */
    override fun filterMenuItems(list: List<Any>): List<Any> = list
    /**
     * No menu items are offered, and the result is null rather than an empty list.
     */
    override fun getMenuItems(): List<Any>? = null
    /**
     * Returns the itemClick callback stored at construction.
     */
    override fun getMenuAction(): (SBSNavigationElementDTO) -> Unit = itemClick
}
