/*
 * Provides only a menu click listener for the contact screen; the menu reports disabled and
 * supplies no items, filtered or otherwise.
 */
package com.lornedor.foundation.lowcode.controller

import com.lornedor.foundation.lowcode.view.ViewModelFactory

internal class ContactUsDataProvider(
    private val itemClick: ItemClickListener
) : ViewModelFactory.ScreenDataProvider, MenuDataProvider {

    override fun filterMenuItems(items: MenuItems): MenuItems? = null

    override fun getMenuItems(): MenuItems? = null

    override fun isMenuEnabled(): Boolean = false

    override fun getMenuAction(): ItemClickListener = itemClick
}
