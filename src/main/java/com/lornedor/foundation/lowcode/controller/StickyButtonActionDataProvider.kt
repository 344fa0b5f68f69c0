package com.lornedor.foundation.lowcode.controller

import androidx.lifecycle.LiveData

interface StickyButtonActionDataProvider {

    fun getButtonActionData(
        topButtonAction: String?,
        bottomButtonAction: String?
    ): LiveData<*>? = null

    /**
     * A pair composed of two actions, the first one for action top sticky button and the second one
     * for action bottom sticky button
     */

    fun getButtonActionPair(): Pair<*, *>? = null

    /**
     * Only these two actions lack a default; getButtonActionData and buttonActionPair return null
     * unless overridden.
     */
    val topButtonAction: ActionCallback?

    val bottomButtonAction: ActionCallback?
}
