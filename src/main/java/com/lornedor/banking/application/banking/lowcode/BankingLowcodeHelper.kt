package com.lornedor.banking.application.banking.lowcode

import android.content.Context

import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController

/**
 * Root class for accessing any lowcode features.
 *
 * */
object BankingLowcodeHelper {
    /* Fetch the respective screen for provided resource id, screen name and package name.
    *
    * @param defaultScreenResourceId an integer representing the resource identifier for the default screen.
    * @param screenName a string representing the name of the screen.
    * @param context an instance of android.content.Context which represents the current application's context.
    * @param identifiersToRemove an optional list of identifiers to be removed from the screen.
    * @param bottomIdentifiersToRemove an optional list of bottom identifiers to be removed from the screen.
    * @return the screen based on parameters
    * */
    suspend fun loadScreen(
        defaultScreenResourceId: Int,
        screenName: String,
        context: Context,
        identifiersToRemove: List<String>? = null,
        bottomIdentifiersToRemove: List<String>? = null
    ): SBSScreenViewDTO? {
        // Screens are always looked up in the BANKING package. Null removal lists are passed
        // through unchanged. This is a suspend call, so it must run inside a coroutine.
        return LowCodeController.getScreen(
            defaultScreenResourceId,
            screenName,
            context,
            LowCodeController.PACKAGE.BANKING,
            identifiersToRemove,
            bottomIdentifiersToRemove
        )
    }

    /**
     * Returns the localized text for the given text id and context.
     *
     * @param textId The id of the text to be localized.
     * @param context The section where string will be searched for
     * @param args Optional variable number of format arguments
     */
    fun localizeWithContext(textId: String, context: String?, vararg args: Any?): String {
        // Here context is a section name, not an Android Context. The spread operator passes each
        // format argument separately instead of wrapping them in one array.
        return LocalizationUtils.getStringFromSection(LowCodeController.PACKAGE.BANKING, textId, context, *args)
    }

    /**
     * Returns the localized text for the given text id without specifying the context (section).
     *
     * @param textId The id of the text to be localized.
     * @param args Optional variable number of format arguments
     */
    fun localizeText(textId: String, vararg args: Any?): String {
        // Searches the BANKING package without a section, so the text id alone selects the string.
        return LocalizationUtils.getLocalizedString(LowCodeController.PACKAGE.BANKING, textId, *args)
    }
}
