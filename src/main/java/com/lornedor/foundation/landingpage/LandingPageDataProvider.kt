/*
 * Routes a screen's top and bottom sticky-button actions to one actionListener by default; callers
 * may override either, and bottomButtonAction may be null.
 */
package com.lornedor.foundation.landingpage

import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class LandingPageDataProvider(
        actionListener: (String) -> Unit,
        override val topButtonAction: (String) -> Unit = actionListener,
        override val bottomButtonAction: ((String) -> Unit)? = actionListener,
) : ViewModelFactory.ScreenDataProvider, StickyButtonActionDataProvider
