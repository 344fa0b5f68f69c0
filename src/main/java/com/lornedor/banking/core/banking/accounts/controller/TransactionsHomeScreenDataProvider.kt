/*
 * Bundles what a transactions home screen needs from its owner: the account, a handler for picking
 * a transaction, an account box listener, an optional search field handler, and an optional
 * floating action button with its event live data. It also holds three callbacks: one to retry
 * after a sync error, one to show or hide progress, and one to report errors. It passes all of
 * these on unchanged through four provider interfaces. Its screen details are built from the
 * account on each read.
 */
package com.lornedor.banking.core.banking.accounts.controller

import android.view.View
import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.application.banking.account.view.homecard.accountslist.AccountBoxModel
import com.lornedor.banking.application.banking.lowcode.custom.extensibility.EntitiesScreenDetailsProvider
import com.lornedor.banking.application.banking.transaction.view.transaction.list.SearchTextFieldClickHandler
import com.lornedor.banking.application.banking.transaction.view.transaction.list.ViewHolderClickHandler
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.foundation.lowcode.custom.extensibility.ScreenDetailsProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

@Suppress("LongParameterList")
class TransactionsHomeScreenDataProvider(
    override val account: Account,
    override val onTransactionSelected: ViewHolderClickHandler,
    override val listener: AccountBoxModel.AccountBoxModelListener,
    override val searchTextFieldClickHandler: SearchTextFieldClickHandler?,
    override val fab: View?,
    override val fabEventLiveData: MutableLiveData<*>,
    val syncErrorTryAgainHandling: (Any?) -> Unit,
    val showProgressBar: (Boolean) -> Unit,
    val errorHandler: (Throwable) -> Unit,
) : ViewModelFactory.ScreenDataProvider, AccountBoxDataProvider, TransactionsDataProvider, ScreenDetailsProvider {

    // A fresh details provider is built for the current account on every read.
    override val details: Map<String, Any>
        get() = EntitiesScreenDetailsProvider(account).details
}
