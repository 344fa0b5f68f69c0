/*
 * Holds only the action callback for the refresh panel; it has no body beyond the two interfaces
 * it implements.
 */
package com.lornedor.banking.core.banking.transfer.controller

import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class PaymentScreenRefreshPanelDataProvider(override val action: (String) -> Unit) : ActionScreenDataProvider, ViewModelFactory.ScreenDataProvider
