/*
 * Keeps a per-filter cache of term deposit pages and publishes it to the view through LiveData.
 * setSelectedFilter either republishes a cached item or calls getTermDepositsByRelationType. That
 * method observes fresh response and error holders with the caller's lifecycle owner, then runs
 * the controller load on the IO dispatcher. Each response is written to the cache before the item
 * and its currency chips are published. selectedFilter is shared state that the callbacks read
 * when a result arrives, so a response that lands after the tab changes is filed under the new
 * filter.
 */
package com.lornedor.banking.application.banking.products.viewmodel.termdeposit

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.banking.application.banking.products.view.termdeposit.TermDepositListDataProvider.TermDepositRelationFilter
import com.lornedor.banking.core.banking.product.termdeposit.api.networkentities.GetTermDepositsResponse
import com.lornedor.banking.core.banking.product.termdeposit.controller.TermDepositController
import com.lornedor.banking.core.banking.product.termdeposit.entities.TermDepositStaleConfig
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.entity.RangeResponse
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.lowcode.widget.HorizontalChipFilter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

class TermDepositListWidgetViewModel(
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val cache: TermDepositCache = TermDepositCache()
) : ViewModel() {

    private val staleConfig: TermDepositStaleConfig by KoinJavaComponent.inject(TermDepositStaleConfig::class.java)

    private var selectedFilter : TermDepositRelationFilter? = null

    private val controller : TermDepositController by KoinJavaComponent.inject(TermDepositController::class.java)

    private val dataLiveData = MutableLiveData<List<HorizontalChipFilter.FilterViewData>?>()
    private val itemLiveData = MutableLiveData<TermDepositCache.TermDepositItem>()
    private val errorLiveData = MutableLiveData<Pair<SBSFoundationException, TermDepositCache.TermDepositItem?>>()
    private val noticeLiveData = MutableLiveData<Boolean>()

    // Range starting at the given index and spanning the configured fetch size
    private fun buildPageRange(currentSize: Int?): String {
        // The fetch size defaults to 50 when no config is present, and one is subtracted so the
        // range is inclusive: a start of 0 gives "0 - 49" and a start of 50 gives "50 - 99".
        val fetchSize = (SBSFoundation.lowCodeConfig?.dailyBankingConfig?.termDepositsFetchSize ?: 50) - 1
        return "$currentSize - ${currentSize?.plus(fetchSize)}"
    }

    private fun publishItemValue() {
        // Chips are built only from a cached item that has not failed; a missing or failed item
        // publishes null, which clears the chips.
        val item = cache.getItem(selectedFilter?.getValue())
        dataLiveData.setValue(
            item?.takeIf {
                !it.isFailed()
            }?.buildFilters()
        )
    }

    fun filterByChip(data: HorizontalChipFilter.FilterViewData): List<GetTermDepositsResponse>? {
        // The "All" tag returns the whole cached list for the current filter, and any other tag
        // keeps only deposits whose capitalAmountCurrency equals the chip text; the result is null
        // when nothing is cached.
        return when (data.tag) {
            "All" -> cache.getItem(selectedFilter?.getValue())?.list
            else -> cache.getItem(selectedFilter?.getValue())?.list?.filter { it.capitalAmountCurrency == data.text }
        }
    }

    /**
     * An empty cache is what counts as stale here.
     */
    fun isCacheStale() : Boolean = cache.isEmpty()

    fun setSelectedFilter(selectedTab: TermDepositRelationFilter? = null, lifecycleOwner: LifecycleOwner) {
        selectedFilter = selectedTab
        // On a cache hit the item and chips are published at once and no request is made.
        val item = cache.getItem(selectedTab?.getValue())?.also {
            itemLiveData.setValue(it)
            publishItemValue()
        }

        // Only a cache miss loads from the network, starting at index 0 with the offline cache
        // allowed.
        if (item == null) {
            getTermDepositsByRelationType(lifecycleOwner = lifecycleOwner)
        }
    }

    fun reloadFromCache(lifecycleOwner: LifecycleOwner) {
        // Asks for the next page starting at the count already cached, for example 50 cached
        // deposits request "50 - 99", with isInitial false; nothing happens when the current
        // filter has no cached item.
        cache.getItem(selectedFilter?.getValue())?.also {
            getTermDepositsByRelationType(
                lifecycleOwner,
                it.list?.size,
                false
            )
        }
    }

    fun getTermDepositsByRelationType(
        lifecycleOwner: LifecycleOwner,
        nextPageNumber: Int? = 0,
        canUseOfflineCache: Boolean = true
    ) {
        // A new holder is created for each call and observed with the caller's lifecycle owner, so
        // every request gets its own observer, and that observer is removed once the owner is
        // destroyed.
        val responseLiveEvent = MutableLiveData<RangeResponse<*>?>().apply {
            observe(lifecycleOwner) {
                if (it == null) return@observe
                (it.data as? List<GetTermDepositsResponse>)?.let { list ->
                    if(it.respCode == 206 && list.isEmpty() && cache.getItem(selectedFilter?.getValue())?.list?.isNotEmpty() == true){
                        // A notice is raised when a 206 response brings an empty page while
                        // deposits for this filter are already cached.
                        noticeLiveData.setValue(true)
                    }
                    // Responses are cached only when the selected filter has a value, and the
                    // processing-status header flags the entry as still in progress.
                    selectedFilter?.getValue()?.let { selectedValue ->
                        cache.addResponse(
                            selectedValue,
                            it.respCode,
                            list,
                            it.customHeaders?.get("x-processing-status") == "IN-PROGRESS"
                        )
                    }
                    // When nothing was stored, an uncached item built from this response is
                    // published instead.
                    itemLiveData.setValue(
                        cache.getItem(
                            selectedFilter?.getValue()
                        ) ?: TermDepositCache.TermDepositItem(it.respCode, list)
                    )
                    // Chips are republished after the cache update so that they reflect the stored
                    // list.
                    publishItemValue()
                }
            }
        }

        val errorEvent = SingleLiveEvent<SBSFoundationException?>().apply {
            observe(lifecycleOwner) {
                it?.also {
                    // Each error is paired with whatever is cached for the current filter, which
                    // may be null, so the view can keep showing earlier data.
                    errorLiveData.setValue(Pair(it, cache.getItem(selectedFilter?.getValue())))
                }
            }
        }

        // The load runs off the main thread, while the LiveData observers above still receive
        // results on the main thread; relation type and range are read when the coroutine starts.
        viewModelScope.launch (ioDispatcher) {
            controller.loadTermDeposits(
                isInitial = canUseOfflineCache,
                liveData = responseLiveEvent,
                sbsFoundationExceptionSingleLiveEvent = errorEvent,
                relationType = selectedFilter?.relationType,
                allowStale = staleConfig.isStale() ,
                range = buildPageRange(nextPageNumber)
            )


        }
    }

    fun getDataLiveData(): LiveData<List<HorizontalChipFilter.FilterViewData>?> {
        return dataLiveData
    }
    
    fun getItemLiveData(): MutableLiveData<TermDepositCache.TermDepositItem> {
        return itemLiveData
    }

    fun getErrorLiveData(): MutableLiveData<Pair<SBSFoundationException, TermDepositCache.TermDepositItem?>> {
        return errorLiveData
    }
    fun getNoticeLiveData(): MutableLiveData<Boolean> {
        return noticeLiveData
    }

    /**
     * Observers of item, notice and error receive null after this and must handle it; the chip
     * data is left unchanged.
     */
    fun clearCache() {
        cache.clearItems()
        itemLiveData.setValue(null)
        noticeLiveData.setValue(null)
        errorLiveData.setValue(null)
    }

    companion object
}
