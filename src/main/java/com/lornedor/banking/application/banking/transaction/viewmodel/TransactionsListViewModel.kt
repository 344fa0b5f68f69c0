/*
 * Pages through the transaction history of one account identifier with ranged requests and
 * publishes each page on responses. initialize stores the identifier and page size, then loads the
 * first page. loadNextPage, search and applyFilters all funnel into fetchTransactions, which runs
 * on ioDispatcher and posts a Success or Error. The last range, search text and filters persist
 * between calls, so a next page repeats the active search and filters.
 */
package com.lornedor.banking.application.banking.transaction.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.activities.networkentities.TransactionsList
import com.lornedor.banking.core.banking.transactions.api.GetTransactionsEndpoint
import com.lornedor.banking.core.banking.transactions.entities.FilterState
import com.lornedor.banking.core.banking.transactions.entities.FilterType
import com.lornedor.banking.core.banking.transactions.utils.InOutOption
import com.lornedor.components.molecules.SBSInformationPanel
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.entity.SBSFoundationDate
import com.lornedor.foundation.data.network.RangeNetworkRepository
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.error.SBSErrorResponse
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale

class TransactionsListViewModel(
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ViewModel() {
    companion object {}

    private var cbsIdentifier: String? = null
    /**
     * Set when a fetch starts, not when it succeeds, so loadNextPage advances past a failed range
     * too; while still null, loadNextPage does nothing.
     */
    private var lastRequestRange: String? = null
    private var searchQuery: String? = null
    private var filterQueries: MutableMap<String, String?> = mutableMapOf()

    private val pageResponses = MutableLiveData<TransactionsPageResponse>()
    val responses: LiveData<TransactionsPageResponse> = pageResponses

    /**
     * Only reserved and booked states are requested, although convertTransactions also maps an
     * upcoming group if the response has one.
     */
    private val transactionStates = arrayOf<GetTransactionsEndpoint.TransactionState?>(
        GetTransactionsEndpoint.TransactionState.RESERVED,
        GetTransactionsEndpoint.TransactionState.BOOKED,
    )
    /**
     * Overwritten in initialize with the configured value, clamped so 0 or anything above 100
     * becomes 100.
     */
    private var pageSize = 100

    /**
     * Flattens the grouped response into one list ordered upcoming, reserved, booked, tagging each
     * item with its group's state; a null response or missing group adds nothing.
     */
    private fun convertTransactions(rawActivities: TransactionsList?): List<TransactionHubViewModel> {
        if (rawActivities == null) return emptyList()
        val upcomingElements: List<TransactionHubViewModel> = rawActivities.upcoming?.map {
            TransactionHubViewModel(GetTransactionsEndpoint.TransactionState.UPCOMING, it)
        } ?: emptyList()
        val reservedElements: List<TransactionHubViewModel> = rawActivities.reserved?.map {
            TransactionHubViewModel(GetTransactionsEndpoint.TransactionState.RESERVED, it)
        } ?: emptyList()
        val bookedElements: List<TransactionHubViewModel> = rawActivities.booked?.map {
            TransactionHubViewModel(GetTransactionsEndpoint.TransactionState.BOOKED, it)
        } ?: emptyList()
        return upcomingElements + reservedElements + bookedElements
    }

    private fun fetchTransactions(
        isFirst: Boolean,
        range: String,
        query: String? = null,
        filters: Map<String, String?> = mutableMapOf(),
    ) {
        viewModelScope.launch(ioDispatcher) {
            lastRequestRange = range

            // The path segments are the identifier, empty if none was set, and the range; null
            // filter values are dropped so only set parameters are sent.
            val endpoint = GetTransactionsEndpoint(listOf(cbsIdentifier.orEmpty(), range), query, transactionStates,
                filters.mapNotNull { (key, value) -> value?.let { key to it } }.toMap())
            val response = RangeNetworkRepository(endpoint).loadRange()

            if (response.status == Resource.STATUS.ERROR) {
                pageResponses.postValue(TransactionsPageResponse.Error(isFirst, response.error))
            } else {
                // More pages are reported when formatRange(pageSize) on the response data yields a
                // non-empty value.
                val hasMoreData = !response.data.formatRange(pageSize).isNullOrEmpty()
                val transactions = convertTransactions(response.data.data as? TransactionsList)
                pageResponses.postValue(TransactionsPageResponse.Success(transactions, hasMoreData, isFirst))
            }
        }
    }

    /**
     * Requests two pages at once, capped at 100 items: pageSize 30 gives "0-59", pageSize 100
     * gives "0-99".
     */
    private fun initialRange(): String = "0-${(pageSize * 2).coerceAtMost(100) - 1}"

    private fun toCreditDebitCode(inOutType: String?): String? {
        return when (inOutType) {
            InOutOption.INCOMING.value -> "C"
            InOutOption.OUTGOING.value -> "D"
            else -> null
        }
    }

    // Builds the next "start-end" range following the end of the last requested one
    private fun nextRange(lastReqRange: String): String {
        // Only the end of the last range counts: "0-59" with pageSize 30 yields "60-89"; a range
        // that is not two dash-separated integers makes toInt or the index lookup throw.
        val parsedRange = lastReqRange.split("-").map { it.trim().toInt() }
        return String.format("%d-%d", parsedRange[1] + 1, parsedRange[1] + pageSize)
    }

    private fun toQueryParams(filterStates: FilterState): MutableMap<String, String?> {
        val myQueries = mutableMapOf<String, String?>()

        when (filterStates) {
            is FilterState.DateRangeFilter -> {
                // Converts the dd MMM yyyy pattern, parsed with English month names, into
                // yyyy-MM-dd; reservation dates below reuse the same converted values.
                myQueries["bookingDateFrom"] = SBSFoundationDate()
                    .convertDate(filterStates.dateRange?.startDate, "dd MMM yyyy", Locale.ENGLISH, "yyyy-MM-dd")
                myQueries["bookingDateTo"] = SBSFoundationDate()
                    .convertDate(filterStates.dateRange?.endDate, "dd MMM yyyy", Locale.ENGLISH, "yyyy-MM-dd")
                myQueries["reservationDateFrom"] = myQueries["bookingDateFrom"]
                myQueries["reservationDateTo"] = myQueries["bookingDateTo"]
            }
            is FilterState.AmountRangeFilter -> {
                myQueries["amountFrom"] = filterStates.amountRange.amountFrom.toString()
                myQueries["amountTo"] = filterStates.amountRange.amountTo.toString()
            }
            is FilterState.InOutFilter -> {
                // Incoming maps to C, outgoing to D; any other option leaves the value null, so no
                // direction parameter is sent.
                myQueries["creditDebit"] = toCreditDebitCode(filterStates.inOut.inOutType)
            }
            is FilterState.TransactionTypesFilter -> {
                // Types are uppercased and joined with the default ", " separator, so card and
                // sepa become "CARD, SEPA".
                myQueries["transactionTypes"] =
                    filterStates.transactionFilterTypes?.transactionTypes?.joinToString { it.uppercase() }
            }
        }

        return myQueries
    }

    /**
     * Looks only at the first feedback of an SBSFoundationException; it must have BUSINESS type
     * and one of the two sync codes, otherwise the result is null.
     */
    fun toErrorPanel(exception: Throwable): Pair<SBSInformationPanel.PanelType, String>? {
        val errorResponse = (exception as? SBSFoundationException)?.errorResponse
        val feedback = errorResponse?.feedbacks?.firstOrNull()

        return if (feedback?.code == "SB_DB_TRANSACTION_SYNC_IN_PROGRESS" &&
            feedback.type == SBSErrorResponse.TYPE.BUSINESS
        ) {
            SBSInformationPanel.PanelType.WARNING to BankingLowcodeHelper
                .localizeText("transactions_sync_warning_label")
        } else if (feedback?.code == "SB_DB_TRANSACTION_SYNC_FAILURE" &&
            feedback.type == SBSErrorResponse.TYPE.BUSINESS
        ) {
            SBSInformationPanel.PanelType.ERROR to BankingLowcodeHelper
                .localizeText("transactions_sync_error_label")
        } else {
            null
        }
    }

    fun loadFirstPage() {
        fetchTransactions(true, initialRange())
    }

    fun loadNextPage() {
        val lastReq = lastRequestRange ?: return
        // Reuses the stored search and filters so the appended page matches the current list.
        fetchTransactions(false, nextRange(lastReq), searchQuery, filterQueries)
    }

    fun applyFilters(filterMap: Map<FilterType, FilterState>?) {
        val queryParams = mutableMapOf<String, String?>()
        // States merge in map order, so a later state overwrites any key an earlier one set; a
        // null map clears all filters.
        filterMap?.values?.forEach { state ->
            queryParams.putAll(toQueryParams(state))
        }
        filterQueries = queryParams
        fetchTransactions(true, initialRange(), searchQuery, queryParams)
    }

    fun initialize(cbsIdentifier: String?) {
        this.cbsIdentifier = cbsIdentifier
        pageSize = ApplicationConfiguration.instance.iconRes.let {
            if (it == 0 || it > 100) 100 else it
        }
        loadFirstPage()
    }

    fun search(searchQuery: String?) {
        this.searchQuery = searchQuery
        // Restarts from the initial range with the stored filters, yet the result is flagged as
        // not a first response.
        fetchTransactions(false, initialRange(), searchQuery, filterQueries)
    }
}
