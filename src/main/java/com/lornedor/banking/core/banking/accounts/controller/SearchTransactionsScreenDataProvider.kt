/*
 * Holds the account, click handlers, floating button, its event LiveData and search callbacks for
 * a transaction search screen, satisfying both the transaction-list and the search contracts.
 */
package com.lornedor.banking.core.banking.accounts.controller

import android.view.View
import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.application.banking.transaction.view.transaction.list.SearchTextFieldClickHandler
import com.lornedor.banking.application.banking.transaction.view.transaction.list.ViewHolderClickHandler
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.foundation.lowcode.view.ViewModelFactory.ScreenDataProvider

class SearchTransactionsScreenDataProvider(
    override val account: Account,
    override val onTransactionSelected: ViewHolderClickHandler,
    override val cancelSearch: () -> Unit,
    override val showHideProgressBar: (Boolean) -> Unit,
    override val fab: View?,
    override val fabEventLiveData: MutableLiveData<*>,
    override val errorHandler: (Any?) -> Unit,
    override val searchTextFieldClickHandler: SearchTextFieldClickHandler? = null
) : ScreenDataProvider, TransactionsDataProvider, SearchTransactionDataProvider
