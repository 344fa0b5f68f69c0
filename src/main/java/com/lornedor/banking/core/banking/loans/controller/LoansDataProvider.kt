/*
 * Connects low-code widgets on the loans screen to three callbacks supplied by the screen. Loading
 * and error events are forwarded with their footer type, and each callback's Boolean result is
 * returned unchanged to the widget. The event provider is a new FlowEventProvider per instance
 * unless one is passed in.
 */
package com.lornedor.banking.core.banking.loans.controller

import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.widget.FlowEventProvider
import com.lornedor.foundation.lowcode.widget.WidgetDataProvider
import com.lornedor.foundation.lowcode.widget.WidgetFooterView.FooterViewType

class LoansDataProvider(override val action: (Any?) -> Any?,
                        private val errorCallback: (SBSFoundationException, FooterViewType) -> Boolean,
                        private val progressCallback: (Boolean, FooterViewType) -> Boolean,
                        private val widgetEventProvider: FlowEventProvider<Any> = FlowEventProvider()
)
    : ViewModelFactory.ScreenDataProvider, ActionScreenDataProvider, WidgetDataProvider {

    override fun handleLoadingState(progressState: Boolean, type: FooterViewType): Boolean {
        return progressCallback(progressState, type)
    }

    override fun handleError(error: SBSFoundationException, type: FooterViewType): Boolean {
        return errorCallback(error, type)
    }

    /**
     * Returns the same provider instance on every call for the lifetime of this object.
     */
    override fun getEventProvider(): FlowEventProvider<Any> {
        return widgetEventProvider
    }
}
