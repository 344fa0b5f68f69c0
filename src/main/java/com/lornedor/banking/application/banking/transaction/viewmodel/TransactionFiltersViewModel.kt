/*
 * Holds the transaction list's active filters, at most one state per FilterType, and publishes
 * them as LiveData. Each add or remove republishes a FiltersInfo built from selectedFilters and
 * the type just changed, while clearing publishes null. Date-range and transaction-type streams
 * are mapped from that LiveData, and inOutType and amountRange read its current value on demand.
 * describeFilter turns one filter state into a short display label, using currency for amounts,
 * the lowcode helper for localized labels and date parsing for custom ranges.
 */
package com.lornedor.banking.application.banking.transaction.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.transactions.entities.AmountRange
import com.lornedor.banking.core.banking.transactions.entities.DateRange
import com.lornedor.banking.core.banking.transactions.entities.FilterState
import com.lornedor.banking.core.banking.transactions.entities.FilterType
import com.lornedor.banking.core.banking.transactions.entities.FiltersInfo
import com.lornedor.banking.core.banking.transactions.entities.TransactionTypes
import com.lornedor.banking.core.banking.transactions.utils.DateRangeOption
import com.lornedor.foundation.common.entity.Amount
import com.lornedor.foundation.common.entity.SBSFoundationDate
import java.util.Calendar
import java.util.Date

class TransactionFiltersViewModel : ViewModel() {
    /**
     * Must be set before describeFilter handles an amount filter, since formatAmount builds every
     * amount with it.
     */
    var currency: String? = null
    var accountId: String? = null

    private val mutableFilters = MutableLiveData<FiltersInfo?>()
    val filters: LiveData<FiltersInfo?> = mutableFilters

    /**
     * Backing store for every published FiltersInfo: adding a type that is already present
     * replaces its previous state.
     */
    private val selectedFilters = mutableMapOf<FilterType, FilterState>()

    /**
     * Republishes even when the type was not selected, still naming it as the changed type.
     */
    fun removeFilter(filterType: FilterType) {
        selectedFilters.remove(filterType)
        mutableFilters.value = FiltersInfo(selectedFilters, filterType)
    }

    fun addFilter(filterType: FilterType, filterState: FilterState) {
        selectedFilters[filterType] = filterState
        mutableFilters.value = FiltersInfo(selectedFilters, filterType)
    }

    /**
     * Publishes null instead of an empty FiltersInfo, so the mapped streams below emit null and
     * inOutType and amountRange return null.
     */
    fun clearFilters() {
        selectedFilters.clear()
        mutableFilters.value = null
    }

    /**
     * Yields null when there are no filters, no DATE entry, or a DATE entry of another FilterState
     * subtype.
     */
    val dateRangeLiveData: LiveData<DateRange?> =
        filters.map { filtersInfo ->
            val dateFilterState = filtersInfo?.filterStates?.get(FilterType.DATE)
            if (dateFilterState is FilterState.DateRangeFilter) {
                dateFilterState.dateRange
            } else {
                null
            }
        }

    val transactionTypeLiveData: LiveData<TransactionTypes?> =
        filters.map { filtersInfo ->
            val dateFilterState = filtersInfo?.filterStates?.get(FilterType.TYPES)
            if (dateFilterState is FilterState.TransactionTypesFilter) {
                dateFilterState.transactionFilterTypes
            } else {
                null
            }
        }

    /**
     * Reads the last published value synchronously instead of observing, so it reflects only what
     * was set before the call.
     */
    val inOutType: String?
        get() =
            filters.value?.filterStates?.get(FilterType.IN_OUT)
                .let { if (it is FilterState.InOutFilter) it.inOut else null }
                ?.inOutType

    val amountRange: AmountRange?
        get() =
            filters.value?.filterStates?.get(FilterType.AMOUNT)
                .let { if (it is FilterState.AmountRangeFilter) it.amountRange else null }

    private fun formatAmount(amount: Double): String {
        val amountClass = Amount.Builder()
            .setAmount(amount)
            .setCurrency(currency)
            .build()

        return amountClass.formatWithoutDecimals()
    }


    @SuppressWarnings("LongMethod")
    fun describeFilter(filterState: FilterState): String? {
        return when (filterState) {
            is FilterState.DateRangeFilter -> {
                filterState.dateRange?.let {
                    formatDateRangeLabel(it)
                }
            }

            is FilterState.AmountRangeFilter -> {
                // The minimum and maximum are each formatted without decimals in the current
                // currency and joined with " - ".
                formatAmount(filterState.amountRange.minAmount) + " - " + formatAmount(filterState.amountRange.maxAmount)
            }

            is FilterState.InOutFilter -> {
                // A null inOutType is localized as an empty string rather than skipped.
                val label = filterState.inOut.inOutType
                BankingLowcodeHelper.localizeText(label ?: "")
            }

            is FilterState.TransactionTypesFilter -> {
                // Shows the first type plus a count of the rest: three values give the first value
                // followed by " +2", a single value shows alone, and a null or empty list gives an
                // empty string.
                val transactionTypesList = filterState.transactionFilterTypes?.transactionTypesValuesForUI
                transactionTypesList?.firstOrNull()?.let {
                    if (transactionTypesList.count() > 1) "$it +${transactionTypesList.count() - 1}" else it
                } ?: ""
            }

            else -> {
                ""
            }
        }
    }

    /**
     * Only the custom DATE_RANGE option prints actual dates; any other option is a preset whose
     * stored label is localized.
     */
    private fun formatDateRangeLabel(it: DateRange) =
        if (it.selectedDateRange == DateRangeOption.DATE_RANGE.value) {
            formatDateRangeText(it)
        } else {
            BankingLowcodeHelper.localizeText(it.selectedDateRange ?: "")
        }

    private fun getYear(date: Date): Int {
        val calendar = Calendar.getInstance()
        calendar.time = date
        return calendar.get(Calendar.YEAR)
    }

    private fun formatShortDate(date: String, foundationDate: SBSFoundationDate): String =
        foundationDate.parseStringDateFromOneFormatToOtherDateFormat(date, "dd MMM yyyy", "dd MMM")

    /**
     * startDate and endDate must parse with the "dd MMM yyyy" pattern, since both parse results
     * are force-unwrapped below.
     */
    private fun formatDateRangeText(dateRange: DateRange): String {
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        val foundationDate = SBSFoundationDate()
        val startDate = foundationDate.parseDate(dateRange.startDate, "dd MMM yyyy")
        val endDate = foundationDate.parseDate(dateRange.endDate, "dd MMM yyyy")

        val startYear = getYear(startDate!!)
        val endYear = getYear(endDate!!)
        // The year is dropped only when both ends fall in the current calendar year; otherwise the
        // stored strings are shown as they are, so a range crossing a year boundary keeps both
        // years.
        return if (startYear == currentYear && endYear == currentYear) {
            formatShortDate(dateRange.startDate.orEmpty(), foundationDate) + " - " + formatShortDate(
                dateRange.endDate.orEmpty(),
                foundationDate
            )
        } else {
            "${dateRange.startDate} - ${dateRange.endDate}"
        }
    }
}
