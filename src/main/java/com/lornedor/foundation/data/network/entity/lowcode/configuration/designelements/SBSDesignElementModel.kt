package com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements

import android.view.View

/**
 * A design element's model: builds the element's view. Models that build through another method
 * (buildView, createButton, ...) keep the default, which builds nothing.
 */
interface SBSDesignElementModel {
    fun createView(): View? = null
}
