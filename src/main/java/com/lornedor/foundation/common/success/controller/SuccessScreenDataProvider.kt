package com.lornedor.foundation.common.success.controller

import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

/**
 * Exposes the given action callback as action, so views built with this provider send their
 * action identifiers to the caller.
 */
class SuccessScreenDataProvider(
    override val action: (identifier: String) -> Unit,
    private val packageType: LowCodeController.PACKAGE,
    private val objectDataProvider: ObjectDataProvider?
) :
    DataProvider(packageType, objectDataProvider), ViewModelFactory.ScreenDataProvider,
    ActionScreenDataProvider
