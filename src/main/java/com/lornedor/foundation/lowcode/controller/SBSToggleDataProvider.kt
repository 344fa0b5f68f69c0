/*
 * Contract through which a screen reports a switch's new state by its identifier.
 */
package com.lornedor.foundation.lowcode.controller

import com.lornedor.foundation.lowcode.view.ViewModelFactory

interface SBSToggleDataProvider : ViewModelFactory.ScreenDataProvider {
    fun setToggleStatus(identifier: String, status: Boolean)
}
