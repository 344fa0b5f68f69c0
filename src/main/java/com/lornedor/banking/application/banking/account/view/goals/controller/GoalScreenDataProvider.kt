/*
 * Bundles the callbacks, label map and object data provider that a goal screen needs into one
 * object implementing several low-code screen provider interfaces. It has no logic of its own:
 * each getter returns its constructor argument unchanged, and the bottom button action may be
 * null.
 */
package com.lornedor.banking.application.banking.account.view.goals.controller

import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.LabelMapScreenDataProvider
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class GoalScreenDataProvider(
    override val topButtonAction: Function1<*, *>,
    override val bottomButtonAction: Function1<*, *>?,
    private val mapObjectDataProvider: ObjectDataProvider,
    private val mapValues: Map<*, *>,
    override val action: Function1<*, *>
) : ViewModelFactory.ScreenDataProvider, ActionScreenDataProvider, StickyButtonActionDataProvider, LabelMapScreenDataProvider {

    override fun getLabels(): Map<*, *> = mapValues

    override fun getDataProvider(): ObjectDataProvider = mapObjectDataProvider
}
