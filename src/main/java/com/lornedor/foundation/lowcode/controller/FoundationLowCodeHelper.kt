/*
 * Loads a low-code screen definition from a JSON resource for the foundation package by delegating
 * to LowCodeController.getScreen with the same arguments. It suspends, so it must be called from a
 * coroutine. Both identifier lists pass through unchanged, and null means nothing to remove.
 */
package com.lornedor.foundation.lowcode.controller

import android.content.Context
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO

object FoundationLowCodeHelper {

    suspend fun loadLowCodeScreen(
        jsonResId: Int,
        screenId: String,
        context: Context,
        identifiersToRemove: List<String>? = null,
        bottomIdentifiersToRemove: List<String>? = null
    ): SBSScreenViewDTO? {
        return LowCodeController.getScreen(
            jsonResId,
            screenId,
            context,
            LowCodeController.PACKAGE.FOUNDATION,
            identifiersToRemove,
            bottomIdentifiersToRemove
        )
    }

}
