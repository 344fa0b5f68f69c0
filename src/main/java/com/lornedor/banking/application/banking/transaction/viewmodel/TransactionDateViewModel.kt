/*
 * Holds the date filter screen's state: the loaded screen definition, the selected option string,
 * and a date range. fetchScreen loads the screen from a bundled raw JSON resource and posts it
 * only when loading succeeds. buildDateRange turns the selectedOption set beforehand by the caller
 * into a DateRange. A custom range passes the caller's dates through, and the preset options are
 * computed backwards from today.
 */
package com.lornedor.banking.application.banking.transaction.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.transactions.entities.DateRange
import com.lornedor.banking.core.banking.transactions.utils.DateRangeOption
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.entity.SBSFoundationDate
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import java.util.Calendar
import kotlinx.coroutines.launch

class TransactionDateViewModel : ViewModel() {

    /**
     * Selected date filter option
     */
    var selectedOption: String? = null

    var dateRange: DateRange? = null

    private val mutableScreen = MutableLiveData<SBSScreenViewDTO>()
    val screen: LiveData<SBSScreenViewDTO> = mutableScreen

    fun fetchScreen () {
        viewModelScope.launch {
            val jsonRawData = R.raw.banking_transaction_filter_date
            val context = ApplicationConfiguration.instance.context
            val localJsonScreen =
                BankingLowcodeHelper.loadScreen(jsonRawData, "transaction_filter_date", context)
            localJsonScreen?.let {
                mutableScreen.postValue(it)
            }
        }
    }

    /**
     * Build a DateRange object based on selected option or custom dates.
     */
    fun buildDateRange(
        fromDate: String? = null,
        toDate: String? = null
    ): DateRange {
        // The calendar is a separate copy seeded with today. Shifting it leaves today unchanged,
        // so today can still be used as the end date.
        val today = SBSFoundationDate().toDate()

        val calendar = Calendar.getInstance().apply {
            time = today
        }

        return when (selectedOption) {
            // For a custom range, the fromDate and toDate strings are passed through unchanged,
            // and either of them may be null.
            DateRangeOption.DATE_RANGE.value -> DateRange(fromDate, toDate, DateRangeOption.DATE_RANGE.value)

            DateRangeOption.LAST_7_DAYS.value,
            DateRangeOption.LAST_30_DAYS.value,
            DateRangeOption.LAST_90_DAYS.value -> {
                // Each preset maps to a negative day count. For example, LAST_30_DAYS gives -30,
                // which moves the start 30 days before today.
                val days = when (selectedOption) {
                    DateRangeOption.LAST_7_DAYS.value -> -7
                    DateRangeOption.LAST_30_DAYS.value -> -30
                    DateRangeOption.LAST_90_DAYS.value -> -90
                    else -> 0 // This else will never happen
                }

                // Calendar.add rolls the month and year over when needed. Both ends of the range
                // are then formatted as "dd MMM yyyy", with today as the end.
                calendar.add(Calendar.DATE, days)
                DateRange(
                    SBSFoundationDate().format( calendar.time.time, "dd MMM yyyy"),
                    SBSFoundationDate().format(today.time, "dd MMM yyyy"),
                    selectedOption
                )
            }

            else -> DateRange()
        }
    }

}
