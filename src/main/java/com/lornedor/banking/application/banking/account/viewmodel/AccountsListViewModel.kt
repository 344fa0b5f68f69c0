package com.lornedor.banking.application.banking.account.viewmodel

import android.content.Context

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.lornedor.banking.application.banking.account.view.homecard.accountslist.AccountsListView
import com.lornedor.banking.core.banking.accounts.api.AccountSortType
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.controller.AccountController
import com.lornedor.banking.core.banking.accounts.controller.buildAccountGoalIntent
import com.lornedor.banking.core.banking.accounts.controller.fetchAccountsRange
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions
import com.lornedor.banking.core.banking.transfer.controller.FinanceController
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.data.network.entity.RangeResponse
import com.lornedor.foundation.data.network.entity.Resource

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

import org.koin.core.context.GlobalContext

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * ViewModel for the accounts list. Holds a per-filter cache, drives paginated
 * fetches on [ioDispatcher], and exposes results as a [SharedFlow].
 *
 * Switching to a filter that was already loaded re-emits the cached data instead of
 * fetching again.
 *
 * - `loadInitial(allowStale)` — first page with the caller-provided cache flag.
 * - `syncRefresh()` — pull-to-refresh, reloads the current filter from page 0.
 * - `switchFilter(filter)` — re-uses cached data when present; otherwise fetches the new
 *   filter's first page.
 * - `loadMore()` — fetches the next page and appends it to the cached accounts.
 */
class AccountsListViewModel(
    private val accountController: AccountController = GlobalContext.get().get(),
    private val financeController: FinanceController = GlobalContext.get().get(),
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val coroutineScope: CoroutineScope,
    private val lifecycleOwner: LifecycleOwner,
    selectedFilterRelation: AccountsListView.AccountRelationFilter? = null,
    supportPagination: Boolean
) {
  enum class ResponseType {
    INIT,
    SWITCH_TAB,
    VIEW_MORE,
    SYNC_REFRESH
  }

  data class AccountGroupUIResponse(val result: Result<AccountGroupUI>, val responseType: ResponseType)

  data class AccountGroupUI(val accountGroup: AccountGroup,
                            val newItemsListStartPos: Int?) {
    fun getNewItems(): List<Account>? {
      if (!hasNewItems()) return null
      return newItemsListStartPos?.let { accountGroup.accounts.drop(it) }
    }

    /**
     * A start position of 0 (a first page) counts as no new items, so getNewItems returns null and
     * the caller treats the list as a full replacement.
     */
    fun hasNewItems() = newItemsListStartPos != null && newItemsListStartPos > 0
  }

  /**
   * @param accounts ready-to-render rows
   * @param hasMore the range response reports more pages available
   * @param syncInProgress the `X-Processing-Status` header reported IN-PROGRESS
   */
  data class AccountGroup(val accounts: List<Account>,
                          var hasMore: Boolean,
                          var syncInProgress: Boolean)

  private val groupsByFilter = mutableMapOf<AccountsListView.AccountRelationFilter, AccountGroup>()

  /**
   * One buffered slot lets the non-suspending tryEmit in switchFilter succeed while a collector is
   * still handling the previous value.
   */
  private val mutableResponses = MutableSharedFlow<AccountGroupUIResponse>(extraBufferCapacity = 1)
  val responses: SharedFlow<AccountGroupUIResponse> = mutableResponses.asSharedFlow()

  private var dataJob: Job? = null

  /**
   * Without pagination support, or without a given filter, the list starts on All.
   */
  private var selectedFilter: AccountsListView.AccountRelationFilter =
      if(supportPagination)
        (selectedFilterRelation ?: AccountsListView.AccountRelationFilter.All)
      else AccountsListView.AccountRelationFilter.All

  /**
   * Falls back to 50 rows per page when no fetch size is configured.
   */
  private val pageSize: Int =
      SBSFoundation.instance.lowCodeConfig?.dailyBankingConfig?.accountsFetchSize ?: 50

  /**
   * Initial load of the first page. [allowStale] is passed through as the
   * `allowFromCache` flag of the fetch.
   */
  fun loadInitial(allowStale: Boolean?) {
    fetchData(ResponseType.INIT, selectedFilter, pageRange(0), allowStale)
  }

  /**
   * Manual pull-to-refresh. Reloads the current filter from page 0.
   */
  fun syncRefresh() {
    fetchData(ResponseType.SYNC_REFRESH, selectedFilter, pageRange(0))
  }

  /**
   * Tab change. Returns the cached [AccountGroup] for the destination tab without
   * hitting the network when one already exists; otherwise fetches the first page
   * for the new filter.
   */
  fun switchFilter(newFilter: AccountsListView.AccountRelationFilter) {
    // Re-selecting the current tab neither reloads nor re-emits.
    if (selectedFilter == newFilter) return
    selectedFilter = newFilter
    val cached = groupsByFilter[newFilter]
    if (cached != null) {
      // Cancelling the pending fetch keeps a late result from the previous request from being
      // emitted over the cached tab.
      dataJob?.cancel()
      // A null start position tells the UI that nothing was appended.
      mutableResponses.tryEmit(AccountGroupUIResponse(Result.success(AccountGroupUI(cached.copy(),null)), ResponseType.SWITCH_TAB))
    } else {
      fetchData(ResponseType.SWITCH_TAB, newFilter, pageRange(0))
    }

  }

  /**
   * Fetches the next page for the currently active filter and appends it.
   * No-op when nothing has been cached yet for that filter.
   */
  fun loadMore() {
    val current = groupsByFilter[selectedFilter] ?: return
    // The next page starts right after the rows already cached for this filter.
    fetchData(ResponseType.VIEW_MORE, selectedFilter, pageRange(current.accounts.size))
  }

  /**
   * Fetches one page for [filter], appends it to the cached group of that filter (a first page
   * replaces it) and returns the UI model. New items start at the size of the list kept before them.
   */
  private suspend fun loadAccounts(filter: AccountsListView.AccountRelationFilter,
                                   range: String,
                                   allowStale: Boolean?): Result<AccountGroupUI> {
    val response = fetchAccountsRange(
        sortType = AccountSortType.CREATED_AT,
        relationType = filter.getRelationType(),
        allowStale = allowStale,
        range = range)

    // Only a fresh network load counts as success. Any other status becomes a failure carrying the
    // response's throwable, and the cache is left untouched.
    if (response.status != Resource.STATUS.LOADED_FROM_NETWORK)
      return Result.failure(response.error ?: IllegalStateException("Accounts not loaded: ${response.status}"))

    val rangeResponse = response.entity
    val newItems = rangeResponse.data.orEmpty()
    // A first page replaces what this filter holds; a later page is appended to it, so the cache
    // grows by one page per loadMore.
    val accounts = (if (range == pageRange(0)) emptyList() else groupsByFilter[filter]?.accounts.orEmpty()) + newItems

    val accountGroup = AccountGroup(
        accounts = accounts.toMutableList(),
        hasMore = rangeResponse.formatRange(pageSize) != null,
        syncInProgress = isSyncInProgress(rangeResponse))

    // The cache is updated before the result is emitted, so a following loadMore computes its
    // range from the new size.
    groupsByFilter[filter] = accountGroup

    // Load the payment types when a pending funding account is listed and none are known yet.
    if(with(AccountExtensions) { accounts.hasPendingFundingAccount() } &&
        financeController.paymentTypes.isEmpty()) {
      fetchPaymentTypes()
    }

    // The start position is the old cached size. With 50 cached and 50 new rows it is 100 - 50 =
    // 50. A first page gives 0, and an empty page gives null.
    val newItemsListStartPos = if(newItems.isEmpty()) null else accounts.size - newItems.size

    return Result.success(AccountGroupUI(accountGroup.copy(), newItemsListStartPos))
  }

  /**
   * Cancels any running fetch and emits the new result on [responses].
   */
  private fun fetchData(responseType: ResponseType,
                        filter: AccountsListView.AccountRelationFilter,
                        range: String,
                        allowStale: Boolean? = null) {
    // Only the latest request may emit, so any earlier fetch is cancelled first.
    dataJob?.cancel()

    dataJob = coroutineScope.launch(ioDispatcher) {
      mutableResponses.emit(AccountGroupUIResponse(loadAccounts(filter, range, allowStale), responseType))
    }
  }

  /**
   * Requests the payment types on [mainDispatcher], observing the result LiveData there,
   * and suspends until it delivers a value.
   */
  private suspend fun fetchPaymentTypes() {
    // loadAccounts stays suspended until the payment-types LiveData delivers its first value.
    suspendCoroutine<Unit> {continuation ->
      coroutineScope.launch(mainDispatcher) {
        val liveData = MutableLiveData<Resource<*>>().apply {
          observe(lifecycleOwner) { resource ->
            continuation.resume(Unit)
          }
        }
        financeController.getPaymentTypes(lifecycleOwner, liveData, "init", null)
      }
    }
  }

  /**
   * Builds an inclusive range. With pageSize 50, a count of 0 gives "0-49" and a count of 50 gives
   * "50-99".
   */
  private fun pageRange(currentCount: Int): String =
      "$currentCount-${currentCount + pageSize - 1}"

  private fun isSyncInProgress(entity: RangeResponse<*>): Boolean {
    val status = entity.customHeaders?.get("X-Processing-Status")
    // A missing or non-String header gives null, and the null-safe equals then returns false.
    return status.equals("IN-PROGRESS", ignoreCase = true)
  }



  /** @param accountList Account list to validate with goal. */
  fun checkAndShowGoalScreen(accountList: List<Account>, context: Context) {
    if (accountList.isEmpty()) return

    coroutineScope.launch(ioDispatcher) {
      val account = accountController.findAccountWithGoalNotSaved(accountList)
       ?: accountController.findAccountWithGoalNotRemoved(accountList)

      // When no goal intent can be built, nothing is started.
      val intent = accountController.buildAccountGoalIntent(account, context) ?: return@launch
      withContext(mainDispatcher) {
        context.startActivity(intent)
      }
    }
  }
}
