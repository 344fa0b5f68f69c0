/*
 * Screen data provider whose action is fixed to null.
 */
package com.lornedor.banking.core.banking.accounts.controller

import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory.ScreenDataProvider

class AllAccountsScreenDataProvider : ScreenDataProvider, ActionScreenDataProvider {
    /**
     * Always null, so this provider supplies no action callback.
     */
    override val action: ((Any?) -> Any?)? = null
}
