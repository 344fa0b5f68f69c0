/*
 * Open screen data provider that takes a required top sticky-button callback and an optional
 * bottom one, each receiving a String.
 */
package com.lornedor.foundation.lowcode.controller

import androidx.lifecycle.LiveData
import com.lornedor.foundation.lowcode.view.ViewModelFactory

open class StickyButtonDataProvider(
    override val topButtonAction: ((String) -> Unit),
    override val bottomButtonAction: ((String) -> Unit)?
) : ViewModelFactory.ScreenDataProvider, StickyButtonActionDataProvider
