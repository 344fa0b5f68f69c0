/*
 * Holds the account list for the from/to panel. loadAccounts refreshes the auth token and then
 * fetches accounts with branch codes, all inside viewModelScope.
 */
package com.lornedor.dbs.app.custom.billpayment.view.widgets

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.dbs.app.custom.billpayment.controller.BillPaymentController
import com.lornedor.dbs.app.custom.billpayment.entities.LIBAccountData
import com.lornedor.foundation.SBSFoundation
import kotlinx.coroutines.launch

class FromToPanelWidgetViewModel : ViewModel() {
    val accounts = MutableLiveData<List<LIBAccountData>>()

    fun loadAccounts() {
        viewModelScope.launch {
            SBSFoundation.getAuth().refreshToken()

            // A null result becomes an empty list, so observers still receive it and can show the
            // no-accounts error.
            accounts.value = BillPaymentController.getAccountsWithBranchCode() ?: emptyList()
        }
    }
}
