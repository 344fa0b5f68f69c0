package com.lornedor.foundation.apppin.data

import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider

/**
 * Data provider for the create App PIN screen.
 * Exposes the actions of the sticky top and bottom buttons.
 */
class CreateAppPinDataProvider(
    override val topButtonAction: (String) -> Unit,
    override val bottomButtonAction: ((String) -> Unit)? = null,
) : BaseAppPinDataProvider(), StickyButtonActionDataProvider
