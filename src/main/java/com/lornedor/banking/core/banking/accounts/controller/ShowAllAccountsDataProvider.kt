/*
 * Account-list provider carrying an event provider and a pull-to-refresh flag exposed as
 * getListEnabled.
 */
package com.lornedor.banking.core.banking.accounts.controller

import com.lornedor.banking.core.common.eventprovider.FlowEventProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory.ScreenDataProvider

class ShowAllAccountsDataProvider(
    accountListEventFlow: FlowEventProvider = FlowEventProvider(),
    pullToRefresh: Boolean? = null
) : ScreenDataProvider, AccountListDataProvider {
    override val eventProvider: FlowEventProvider = accountListEventFlow
    private val listEnabled: Boolean? = pullToRefresh

    override fun getListEnabled(): Boolean? = listEnabled
}
