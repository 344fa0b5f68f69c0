/*
 * Loads loans for one relation tab at a time, caches them by tab name, and publishes the current
 * tab's item, chip filters, loading state and errors through LiveData. selectTab sets the tab and
 * either serves the cached item or starts a fetch, while refreshLoans asks for the next page
 * starting at the cached loan count. Each fetch runs on the IO dispatcher through the controller,
 * which reports into LiveData observed with the caller's lifecycle owner. Those observers update
 * the cache, then call updateChipFilters, which also ends the loading state.
 */
package com.lornedor.banking.application.banking.loans.viewmodel.listing

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.banking.application.banking.loans.entities.LoanStaleConfig
import com.lornedor.banking.application.banking.loans.entities.LoansCache
import com.lornedor.banking.application.banking.loans.entities.LoansCache.LoanCacheItem
import com.lornedor.banking.core.banking.loans.api.networkentities.LoansResponseData
import com.lornedor.banking.core.banking.loans.controller.LoansController
import com.lornedor.banking.core.banking.loans.entities.Loan
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.entity.RangeResponse
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.lowcode.widget.HorizontalChipFilter.FilterViewData
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext

class LoanListWidgetViewModel(
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val cache: LoansCache = LoansCache(),
    private val loansController: LoansController = GlobalContext.get().get()
) : ViewModel() {

    /**
     * The tab whose name is the cache key for every lookup, fetch and filter; null when no tab is
     * chosen.
     */
    var selectedTab: Loan.LoanRelationType? = null
        private set

    /**
     * The loans item to be displayed
     */
    val loansItem = MutableLiveData<LoanCacheItem>()

    /**
     * The loans event
     */
    val loansEvent = SingleLiveEvent<Pair<SBSFoundationException, LoanCacheItem?>>()

    /**
     * The loading event
     */
    private val loadingEvent = SingleLiveEvent<Boolean>()
    val loadingState: LiveData<Boolean>
        get() = loadingEvent

    private val chipFilterList = MutableLiveData<List<FilterViewData>?>()
    val chipFilters: LiveData<List<FilterViewData>?>
        get() = chipFilterList

    private fun getLoansByRelationType(
        owner: LifecycleOwner,
        index: Int? = 0,
        isForceRefresh: Boolean = true
    ) {
        // Each request gets its own result LiveData, observed only while the owner's lifecycle
        // allows.
        val loansDataObserver = MutableLiveData<Any?>()
        loansDataObserver.observe(owner, Observer { response ->
            val it = response as? RangeResponse<*> ?: return@Observer
            // Anything that is not a RangeResponse is ignored, and data that is not a list leaves
            // loans null, so nothing is published.
            val loans = (it.data as? List<LoansResponseData>)?.map { it.toLoan() }
            if (loans != null) {
                // Loans are cached only when a tab is selected, flagged as in progress when the
                // x-processing-status header reads IN-PROGRESS.
                selectedTab?.let { type ->
                    cache.addLoans(type.name, it.respCode, loans, it.customHeaders?.get("x-processing-status") == "IN-PROGRESS")
                }
                // Falls back to an uncached item built from this response when there is no tab or
                // no cache entry.
                loansItem.value = cache.getItem(selectedTab?.name)
                    ?: LoanCacheItem(it.respCode, loans)
                updateChipFilters()
            }
        })

        val errorEvent = SingleLiveEvent<SBSFoundationException?>().apply {
            observe(owner, Observer {
                if (it == null) return@Observer
                updateChipFilters()
                cache.getItem(selectedTab?.name)
                // The error is paired with the tab's cached item only while the cache holds
                // anything; otherwise it is paired with null.
                loansEvent.value = it to if (!cache.isEmpty()) cache.getItem(selectedTab?.name) else null
                loadingEvent.value = false
            })
        }

        // The controller runs on ioDispatcher and answers through the two LiveData objects created
        // above.
        viewModelScope.launch(ioDispatcher) {
            loansController.loadLoans(
                refresh = isForceRefresh,
                range = formatLoanRange(index),
                relation = selectedTab?.name,
                onlyInvolvingStandinLoans = LoanStaleConfig.isStale(),
                loanResponse = loansDataObserver,
                errorResponse = errorEvent
            )
        }
    }

    /**
     * Publishes the chip filters of the selected tab (none for a failed item) and ends loading.
     */
    private fun updateChipFilters() {
        val item = cache.getItem(selectedTab?.name)
        // A missing or failed item clears the chips rather than keeping the previous tab's
        // filters.
        chipFilterList.value = if (item == null || item.isFailed()) null
        else item.buildChipFilters()
        loadingEvent.value = false
    }

    fun clear() {
        cache.clear()
    }

    fun filterLoans(data: FilterViewData): List<Loan>? {
        val item = cache.getItem(selectedTab?.name)
        // The "All" tag returns every cached loan; any other chip keeps only loans whose currency
        // equals the chip's text.
        return if (data.tag == "All") item?.loans
        else item?.loans?.filter { it.currency == data.text }
    }

    fun refreshLoans(owner: LifecycleOwner) {
        cache.getItem(selectedTab?.name)?.also {
            // Only runs when the tab is already cached; starting at the loan count fetches the
            // next page, e.g. 50 cached loans with a size of 50 gives "50 - 99".
            getLoansByRelationType(owner, it.loans?.size, false)
        }
    }

    fun selectTab(
        selectedTab: Loan.LoanRelationType? = null,
        owner: LifecycleOwner,
        isForceRefresh: Boolean = false
    ) {
        loadingEvent.value = true
        this.selectedTab = selectedTab
        if (isForceRefresh){
            cache.remove(selectedTab?.name ?: "")
        }
        val item = cache.getItem(this.selectedTab?.name)
        if (item != null) {
            loansItem.value = item!!
            updateChipFilters()
        } else {
            // A cache miss always fetches from index 0 with refresh forced, whatever
            // isForceRefresh was.
            getLoansByRelationType(owner, isForceRefresh = true)
        }
    }

    /**
     * Builds the requested range starting at [currentSize], e.g. "0 - 49".
     */
    fun formatLoanRange(currentSize: Int?): String {
        // Subtracting one makes a start of 0 with the default 50 give "0 - 49", fifty positions
        // counting both ends.
        val pageSize =
            (SBSFoundation.getLowCodeConfig()?.dailyBankingConfig?.loansFetchSize ?: 50) - 1
        return "$currentSize - ${currentSize?.plus(pageSize)}"
    }

    companion object
}
