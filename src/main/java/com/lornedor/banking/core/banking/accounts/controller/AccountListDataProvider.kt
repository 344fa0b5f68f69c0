/*
 * Requires a FlowEventProvider; getListEnabled returns null unless an implementer overrides it.
 */
package com.lornedor.banking.core.banking.accounts.controller

import com.lornedor.banking.core.common.eventprovider.FlowEventProvider

interface AccountListDataProvider {
    val eventProvider: FlowEventProvider

    fun getListEnabled(): Boolean? = null
}
