/*
 * Contract for a transaction list: the account, a search field click handler, the floating button
 * with its event LiveData, and a handler for tapped transactions; every member is nullable.
 */
package com.lornedor.banking.core.banking.accounts.controller

import android.view.View
import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.application.banking.transaction.view.transaction.list.SearchTextFieldClickHandler
import com.lornedor.banking.application.banking.transaction.view.transaction.list.ViewHolderClickHandler
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account

interface TransactionsDataProvider {
    val account: Account?
    val searchTextFieldClickHandler: SearchTextFieldClickHandler?
    val fabEventLiveData: MutableLiveData<*>?
    val onTransactionSelected: ViewHolderClickHandler?
    val fab: View?

}
