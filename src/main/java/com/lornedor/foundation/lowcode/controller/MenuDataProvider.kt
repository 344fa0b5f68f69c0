package com.lornedor.foundation.lowcode.controller

import com.lornedor.foundation.lowcode.view.ViewModelFactory

interface MenuDataProvider: ViewModelFactory.ScreenDataProvider {
    /**
     * Receives the tapped entry; null when the screen handles no taps.
     */
    fun getMenuAction(): ActionCallback? = null
    fun getMenuItems(): List<MenuItem>?
    fun isMenuEnabled(): Boolean
    /**
     * This may return null as well as a filtered list.
     */
    fun filterMenuItems(items: List<MenuItem>): List<MenuItem>?
}
