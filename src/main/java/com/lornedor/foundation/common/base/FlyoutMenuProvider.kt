package com.lornedor.foundation.common.base

import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.MenuDataProvider

/**
 * Menu items and actions are returned exactly as passed in.
 */
open class FlyoutMenuProvider(private var itemClick: (Map<String, Any>) -> Unit, private var action: (Any?) -> Unit, private val menuOptions: List<Map<String, Any>>) : MenuDataProvider, ActionScreenDataProvider {
    /**
     * The menu is reported disabled, and filtering always yields null.
     */
    override fun isMenuEnabled(): Boolean = false

    override fun filterMenuItems(list: List<Map<String, Any>>): List<Map<String, Any>>? = null


    override fun getMenuItems() = menuOptions

    override fun getMenuAction() = itemClick

    override fun getAction(): (Any?) -> Unit = action

}
