/*
 * The contract a widget data source fulfils: it receives loading and error states for a given
 * footer type, answering each with a Boolean, and exposes the FlowEventProvider that carries its
 * events.
 */
package com.lornedor.foundation.lowcode.widget

import com.lornedor.foundation.data.network.entity.error.SBSFoundationException

interface WidgetDataProvider {
    fun handleLoadingState(isLoading: Boolean, type: WidgetFooterView.FooterViewType): Boolean
    fun handleError(error: SBSFoundationException, type: WidgetFooterView.FooterViewType): Boolean
    fun getEventProvider(): FlowEventProvider<*>
}
