package com.lornedor.foundation.common.success.controller

import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

/**
 * Returns the given action callback from getAction, so views built with this provider send their
 * action identifiers to the caller.
 */
class SuccessScreenDataProvider(
    private val action: (identifier: String) -> Unit,
    private val packageType: LowCodeController.PACKAGE,
    private val objectDataProvider: ObjectDataProvider?
) :
    DataProvider(packageType, objectDataProvider), ViewModelFactory.ScreenDataProvider,
    ActionScreenDataProvider {

    override fun getAction(): (identifier: String) -> Unit {
        return action
    }
}
