/*
 * Supplies PayBillConfirmationViewModel with the controller it needs.
 */
package com.lornedor.dbs.app.custom.billpayment.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lornedor.dbs.app.custom.billpayment.controller.BillPaymentMFAController

class PayBillConfirmationViewModelFactory(private val controller: BillPaymentMFAController) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // create ignores modelClass and always builds PayBillConfirmationViewModel, relying on an
        // unchecked cast to fit the generic signature.
        @Suppress("UNCHECKED_CAST")
        return PayBillConfirmationViewModel(controller) as T
    }
}
