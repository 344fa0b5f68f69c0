/*
 * Supplies the title and subtitle of a business error screen from the first business feedback's
 * code, localized for the given package, and exposes the screen's action callback.
 */
package com.lornedor.foundation.lowcode.controller

import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.error.SBSErrorResponse
import com.lornedor.foundation.lowcode.view.ViewModelFactory

internal class BusinessErrorScreenDataProvider(
    private val packageName: LowCodeController.PACKAGE,
    private val sbsErrorResponse: SBSErrorResponse,
    override val action: ActionCallback
) : ViewModelFactory.ScreenDataProvider, ObjectDataProvider, ActionScreenDataProvider {

    private fun getErrorTexts(): Pair<String, String> {
        // Requires at least one business feedback; first() throws on an empty list.
        val code = sbsErrorResponse.businessFeedbacks.first().code.lowercase()
        val localization = LocalizationUtils.getErrorMap(packageName, code)[code]
        // With no localization entry, the lowercase code itself is shown as both title and
        // subtitle.
        val title = localization?.first ?: code
        val description = localization?.second ?: code
        return title to description
    }

    override fun getValue(key: String): String {
        val texts = getErrorTexts()
        val title = texts.first
        val subtitle = texts.second

        return when (key) {
            "error.title" -> title
            "error.subtitle" -> subtitle
            else -> ""
        }
    }

}
