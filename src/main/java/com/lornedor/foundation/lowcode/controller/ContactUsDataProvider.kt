package com.lornedor.foundation.lowcode.controller

import com.lornedor.foundation.lowcode.view.ViewModelFactory

internal class ContactUsDataProvider(
    private val itemClick: ItemClickListener
) : ViewModelFactory.ScreenDataProvider, MenuDataProvider {

    /**
     * Filtering yields null and the menu is disabled, so only item clicks reach itemClick.
     */
    override fun filterMenuItems(list: MenuItems): MenuItems? = null

    override val menuItems: MenuItems?
        get() = null

    override val isMenuEnabled: Boolean
        get() = false

    override val menuAction: ItemClickListener
        get() = itemClick
}
