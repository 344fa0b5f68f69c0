package com.lornedor.foundation.lowcode.controller

import android.content.Context

object FoundationLowCodeHelper {

    /**
     * Calls LowCodeController.getScreen with the package fixed to FOUNDATION; other arguments pass
     * through, and the result may be null.
     */
    suspend fun loadLowCodeScreen(
        defaultScreenResourceId: Int,
        screenIdentifier: String,
        context: Context,
        identifiersToRemove: List<String>? = null,
        bottomIdentifiersToRemove: List<String>? = null
    ): LowCodeScreen? {
        return LowCodeController.getScreen(
            defaultScreenResourceId,
            screenIdentifier,
            context,
            LowCodeController.PACKAGE.FOUNDATION,
            identifiersToRemove,
            bottomIdentifiersToRemove
        )
    }

}
