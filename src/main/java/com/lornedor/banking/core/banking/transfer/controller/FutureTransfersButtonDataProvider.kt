/*
 * Keeps the two constructor callbacks and exposes them as the screen's sticky top and bottom
 * button actions; the bottom action may be null.
 */
package com.lornedor.banking.core.banking.transfer.controller

import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class FutureTransfersButtonDataProvider(topButtonAction: (String) -> Unit, bottomButtonAction: ((String) -> Unit)?) :
    ViewModelFactory.ScreenDataProvider,
    StickyButtonActionDataProvider {

    override val topButtonAction: (String) -> Unit = topButtonAction
    override val bottomButtonAction: ((String) -> Unit)? = bottomButtonAction

}
