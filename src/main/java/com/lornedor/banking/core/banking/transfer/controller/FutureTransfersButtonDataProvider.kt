package com.lornedor.banking.core.banking.transfer.controller

import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

/**
 * This holds the two sticky-button callbacks. The bottom action is optional and may be null.
 */
class FutureTransfersButtonDataProvider(topButtonAction: (Any) -> Unit, bottomButtonAction: ((Any) -> Unit)?) :
    ViewModelFactory.ScreenDataProvider,
    StickyButtonActionDataProvider {

    override val topButtonAction: (Any) -> Unit = topButtonAction
    override val bottomButtonAction: ((Any) -> Unit)? = bottomButtonAction

}
