/*
 * Exposes the account held by AccountController to the transaction home screen: the current
 * account is read from the controller on every access and replaced through selectAccount. Account
 * details are fetched through a temporary LiveData whose results become a true or false flag in
 * the caller's LiveData, and errors are also passed on once through singleLiveEvent. It also
 * builds an intent for an account's goal and picks the error panels to show.
 */
package com.lornedor.banking.application.banking.transaction.viewmodel

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.controller.AccountController
import com.lornedor.banking.core.banking.accounts.controller.buildAccountGoalIntent
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.entity.Resource

class TransactionHomeViewModel(private val accountController: AccountController) : ViewModel() {

    val singleLiveEvent = SingleLiveEvent<Resource<*>>()

    fun getAccountDetailIntent(context: Context): Intent? {
        // The goal-not-saved lookup is tried first, and the goal-not-removed lookup only when it
        // yields null; both get a one-element list that holds null when no account is selected.
        val account =
            accountController.findAccountWithGoalNotSaved(listOf(currentAccount)) ?: accountController.findAccountWithGoalNotRemoved(listOf(currentAccount))

        return accountController.buildAccountGoalIntent(account, context)
    }

    fun fetchAccountDetail(lifecycleOwner: LifecycleOwner, accountLiveData: MutableLiveData<Boolean>) {
        // A new LiveData and observer are made on each call; tying the observer to lifecycleOwner
        // removes it when that owner is destroyed.
        val fetchLiveDate = MutableLiveData<Resource<*>>()
        fetchLiveDate.observe(lifecycleOwner) { resource ->
            when (resource.status) {
                Resource.STATUS.LOADED_FROM_NETWORK -> {
                    accountLiveData.value = true // success
                }

                // Errors go through the single event so they are handled once, while the flag
                // keeps the lasting failure state.
                Resource.STATUS.OFFLINE_ERROR, Resource.STATUS.ERROR -> {
                    singleLiveEvent.value = resource
                    accountLiveData.value = false // failure
                }

                else -> SBSLogger.debug(TransactionHomeViewModel::class.java.simpleName, "fetchAccountDetail() - ${resource.status}")
            }
        }
        // The id is null when no account is selected, and the controller receives it unchanged.
        accountController.fetchAccountDetails(
            currentAccount?.id,
            fetchLiveDate,
            lifecycleOwner
        )
    }

    /**
     * Defined as a getter, so a change made through selectAccount or elsewhere in the controller
     * is seen at once.
     */
    val currentAccount: Account?
        get() = accountController.account

    fun getErrorPanels() = if (currentAccount?.let { with(AccountExtensions) { it.isOutOfSync() } } == true) {
        emptyList()
    } else {
        listOf("account-out-of-sync-error-panel")
    }

    fun selectAccount(account: Account) {
        accountController.account = account
    }
}
