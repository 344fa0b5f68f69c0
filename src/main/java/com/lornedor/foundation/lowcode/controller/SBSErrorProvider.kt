/*
 * Error-screen provider built from one callback; the top and bottom sticky buttons reuse that same
 * callback unless others are passed.
 */
package com.lornedor.foundation.lowcode.controller

import com.lornedor.foundation.lowcode.view.ViewModelFactory

class SBSErrorProvider(
    override val action: (String) -> Unit,
    override val topButtonAction: (String) -> Unit = action,
    override val bottomButtonAction: ((String) -> Unit)? = action
): ViewModelFactory.ScreenDataProvider, ActionScreenDataProvider,
    StickyButtonActionDataProvider {
}
