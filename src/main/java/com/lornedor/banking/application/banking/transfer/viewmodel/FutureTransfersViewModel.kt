/*
 * Lists future transfers as a paged list for an account. loadPayments builds a data source factory
 * and a paged LiveData, and the selected action string supplies the status and API parameter
 * through FutureTransfersAction.
 */
package com.lornedor.banking.application.banking.transfer.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.controller.AccountController
import com.lornedor.banking.core.banking.transfer.api.PaymentsDataSourceFactory
import com.lornedor.banking.core.banking.transfer.api.networkentities.GetPaymentsResponse
import com.lornedor.foundation.common.base.SingleLiveEvent

class FutureTransfersViewModel(private val accountController: AccountController) : ViewModel() {
    var action: String? = null

    /**
     * The first load asks for about 100 items, and later pages hold 50 each. Placeholders are
     * enabled, so unloaded positions can show up as null items.
     */
    private val pagingConfig = PagedList.Config.Builder()
        .setInitialLoadSizeHint(100)
        .setPageSize(50)
        .setEnablePlaceholders(true)
        .build()

    /**
     * Set only by loadPayments, so reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var paymentsPagingData: LiveData<PagedList<GetPaymentsResponse>>
    private var dataSourceFactory: PaymentsDataSourceFactory? = null

    /**
     * Passed to every factory that loadPayments creates, so all loads share this one event stream.
     */
    val singleEvent = SingleLiveEvent<Any?>()

    /**
     * Null when action is unset or does not match any FutureTransfersAction.
     */
    fun getStatus(): String? = FutureTransfersAction.findByAction(action)?.status

    /**
     * Each call swaps in a new factory and a new LiveData, so observers of the previous
     * paymentsPagingData stop getting updates and must subscribe again.
     */
    fun loadPayments(accountId: String, executionType: String?, status: String?) {
        val factory = PaymentsDataSourceFactory(accountId, executionType, status, singleEvent)
        dataSourceFactory = factory
        paymentsPagingData = LivePagedListBuilder(factory, pagingConfig).build()
    }

    /**
     * Compares the raw action string, so a null or unknown action gives false.
     */
    fun isRecurring() = action == FutureTransfersAction.RECURRING.action

    fun getApiParam(): String? = FutureTransfersAction.findByAction(action)?.apiParam

    fun getAccount(): Account? = accountController.account

    companion object
}
