package com.lornedor.foundation.lowcode.controller

import com.lornedor.foundation.lowcode.view.ViewModelFactory

/**
 * Both button actions default to the main action, so one lambda serves all three.
 */
class SBSErrorProvider(
    override var action: (Map<String, Any?>) -> Unit,
    override var topButtonAction: (Map<String, Any?>) -> Unit = action,
    override var bottomButtonAction: ((Map<String, Any?>) -> Unit)? = action
): ViewModelFactory.ScreenDataProvider, ActionScreenDataProvider,
    StickyButtonActionDataProvider {
}
