package com.lornedor.foundation.lowcode.view.header

import com.lornedor.foundation.lowcode.controller.ObjectDataProvider

/**
 * A null model makes every lookup resolve to an empty string.
 */
class HeaderDataProvider(
   private val model: ObjectDataProvider?
){

    /**
     * Returns the model value stored under [key], or an empty string when there is none.
     */
    fun lookup(
        key:String,
    ):String {
        return model?.getValue(key) ?: ""
    }
}
