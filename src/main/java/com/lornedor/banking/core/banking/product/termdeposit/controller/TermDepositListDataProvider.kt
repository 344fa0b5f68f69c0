/*
 * Connects a low-code list widget to callbacks supplied by the screen. Loading and error events go
 * to progressCallback and errorCallback, whose Boolean answer is returned to the widget. Text
 * lookups are localized by key, and widget events flow through one FlowEventProvider, a new one
 * unless the caller supplies it.
 */
package com.lornedor.banking.core.banking.product.termdeposit.controller

import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.widget.FlowEventProvider
import com.lornedor.foundation.lowcode.widget.WidgetDataProvider
import com.lornedor.foundation.lowcode.widget.WidgetFooterView

class TermDepositListDataProvider(
    override var action: Function1<Any?, Any?>,
    private val errorCallback: Function2<SBSFoundationException, WidgetFooterView.FooterViewType, Boolean>,
    private val progressCallback: Function2<Boolean, WidgetFooterView.FooterViewType, Boolean>,
    private val widgetEventProvider: FlowEventProvider<Any> = FlowEventProvider()
) : ViewModelFactory.ScreenDataProvider, ObjectDataProvider, ActionScreenDataProvider, WidgetDataProvider {

    override fun handleLoadingState(isLoading: Boolean, type: WidgetFooterView.FooterViewType): Boolean {
        // The callback alone decides the result, for each footer type and loading state.
        return progressCallback(isLoading, type) == true
    }

    override fun handleError(error: SBSFoundationException, type: WidgetFooterView.FooterViewType): Boolean {
        return errorCallback(error, type) == true
    }

    /**
     * The same provider is returned on every call, so all subscribers share one event stream.
     */
    override fun getEventProvider(): FlowEventProvider<Any> {
        return widgetEventProvider
    }

    /**
     * Every key, known or not, goes through localization; unlike MaturityDetailsDataProvider there
     * is no empty-string fallback here.
     */
    override fun getValue(key: String): String {
        return BankingLowcodeHelper.localizeText(key)
    }
}
