/*
 * Supplies data for a welcome screen. Its top and bottom button actions default to the same
 * listener, it reports a visible map with no title, and it builds a greeting string looked up by
 * key.
 */
package com.lornedor.foundation.landingpage

import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.lowcode.controller.FullScreenMapDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class WelcomePageDataProvider(
    welcomeName: String,
    actionListener: (String) -> Unit,
    val title: String = welcomeName,
    override val topButtonAction: (String) -> Unit = actionListener,
    override val bottomButtonAction: ((String) -> Unit)? = actionListener,
) : ViewModelFactory.ScreenDataProvider, StickyButtonActionDataProvider, FullScreenMapDataProvider,
    ObjectDataProvider {

    override val isMapVisible = true
    override fun getMapTitle(): String? = null

    override fun getValue(key: String): String {
        // Only the key "name" produces text: the localized welcome_back string, then a space and
        // title when title is non-empty, then "!". Any other key returns an empty string.
        return when (key) {
            "name" -> LocalizationUtils.getLocalizedString(
                LowCodeController.PACKAGE.FOUNDATION,
                "welcome_back"
            ) + (if (title.isNotEmpty()) " $title" else "") + "!"
            else -> ""
        }
    }

    companion object
}
