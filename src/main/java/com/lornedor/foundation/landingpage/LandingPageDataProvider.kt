package com.lornedor.foundation.landingpage

import android.content.Context
import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

/**
 * topButtonAction is always required, while bottomButtonAction may be null.
 */
class LandingPageDataProvider(
        override var topButtonAction: (Context) -> Unit,
        override var bottomButtonAction: ((Context) -> Unit)?,
) : ViewModelFactory.ScreenDataProvider, StickyButtonActionDataProvider
