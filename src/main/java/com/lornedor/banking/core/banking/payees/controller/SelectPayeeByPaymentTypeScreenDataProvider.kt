/*
 * Bundles the data and callbacks for a payee-selection screen, handed to the low-code view layer
 * as a ViewModelFactory.ScreenDataProvider.
 */
package com.lornedor.banking.core.banking.payees.controller

import com.lornedor.foundation.lowcode.view.ViewModelFactory

class SelectPayeeByPaymentTypeScreenDataProvider(
    val beneficiaryList: List<*>?,
    val onPayeeSelected: (Any?) -> Unit,
    val addPayeeListener: () -> Unit,
    val performSearch: () -> Unit,
    val supportsAddPayeeOrInternalTransfer: Boolean
) : ViewModelFactory.ScreenDataProvider {

    /**
     * Always returns true; no field is consulted.
     */
    fun isPayeeSelectionEnabled() = true
}
