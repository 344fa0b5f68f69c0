package com.lornedor.foundation.lowcode.controller

import com.lornedor.foundation.lowcode.view.ViewModelFactory

interface MenuDataProvider: ViewModelFactory.ScreenDataProvider {
    val menuAction: (String) -> Unit
    val menuItems: List<MenuItem>?
    val isMenuEnabled: Boolean
    /**
     * This may return null as well as a filtered list.
     */
    fun filterMenuItems(menuItems: List<MenuItem>): List<MenuItem>?
}
