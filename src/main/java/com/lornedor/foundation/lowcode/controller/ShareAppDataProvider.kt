/*
 * Share-app screen provider that passes the sticky-button callbacks through and resolves an image
 * value to a URL with ImageUtils.lookupString; a null value stays null.
 */
package com.lornedor.foundation.lowcode.controller

import com.lornedor.foundation.common.utils.ImageUtils
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.image.ImageModelDataProvider

class ShareAppDataProvider(
    override val topButtonAction: (String) -> Unit,
    override val bottomButtonAction: ((String) -> Unit)?
): StickyButtonActionDataProvider,
    ImageModelDataProvider,
    ViewModelFactory.ScreenDataProvider {

    override fun resolveImageUrl(value: String?): String? = value?.let { ImageUtils.lookupString(it) }
}
