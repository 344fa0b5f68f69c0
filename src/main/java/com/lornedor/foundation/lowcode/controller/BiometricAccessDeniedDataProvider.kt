package com.lornedor.foundation.lowcode.controller

import com.lornedor.foundation.annotations.Generated
import com.lornedor.foundation.lowcode.view.ViewModelFactory

@Generated
internal class BiometricAccessDeniedDataProvider(
    override val topButtonAction: ActionCallback,
    override val bottomButtonAction: ActionCallback?
) : ViewModelFactory.ScreenDataProvider, StickyButtonActionDataProvider
