/*
 * Gives the low-code view factory the click action and the screen details of one account, so
 * generated views can call back into the chequebook screen. The details are rebuilt from the
 * account on each read rather than stored.
 */
package com.lornedor.banking.application.banking.account.view.chequebook

import com.lornedor.banking.application.banking.lowcode.custom.extensibility.EntitiesScreenDetailsProvider
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.custom.extensibility.ScreenDetailsProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class OrderChequebookButtonProvider(
    private val account: Account?,
    override var action: (String) -> Unit
) :
    ViewModelFactory.ScreenDataProvider,
    ActionScreenDataProvider,
    ScreenDetailsProvider {
    override val details: Map<String, Any>
        get() = EntitiesScreenDetailsProvider(account).details
}
