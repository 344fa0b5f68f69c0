/*
 * Supplies data to a screen with a sticky top button, an optional bottom button and a full-screen
 * map, building on the shared onboarding provider. It serves as its own object data provider.
 */
package com.lornedor.onboarding.lowcode

import android.content.Context
import com.lornedor.foundation.lowcode.controller.FullScreenMapDataProvider
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider

internal class AMLDataProvider(context: Context, stageName: String, action: (Any?) -> Unit,
                               override val topButtonAction: (Any?) -> Unit, override val bottomButtonAction: ((Any?) -> Unit)? = null) :
    OnboardingDataProvider(context,stageName, action),
    StickyButtonActionDataProvider, FullScreenMapDataProvider {
    override val action: (Any?) -> Unit = action
    override var objectDataProvider: ObjectDataProvider? = this
    private var label: String? = null
    fun setLabel(name: String?) {
        label = name
    }
    /**
     * Null until setLabel is called; each later call replaces the title.
     */
    override fun getMapTitle(): String? =
        label
}
