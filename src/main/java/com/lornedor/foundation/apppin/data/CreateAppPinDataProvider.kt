package com.lornedor.foundation.apppin.data

import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider

/**
 * Data provider for the create App PIN screen.
 * Exposes the actions of the sticky top and bottom buttons.
 */
class CreateAppPinDataProvider(
    override val topButtonAction: (Any?) -> Unit,
    override val bottomButtonAction: ((Any?) -> Unit)? = null,
) : BaseAppPinDataProvider(), StickyButtonActionDataProvider
