/*
 * Keeps loan lists keyed by a string identifier, each with the last server response code and a
 * syncing flag. Repeated addLoans calls for one identifier append to its list and overwrite the
 * code and flag, so pages of loans accumulate. Each LoanCacheItem reads its code for the failure
 * and pending-sync checks and groups its loans into per-currency chip filters.
 */
package com.lornedor.banking.application.banking.loans.entities

import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.loans.entities.Loan
import com.lornedor.foundation.common.entity.Amount
import com.lornedor.foundation.lowcode.widget.HorizontalChipFilter

class LoansCache {
    private val cache: MutableMap<String, LoanCacheItem> = mutableMapOf()

    /**
     * A null list is ignored entirely, so neither the code nor the syncing flag is recorded for
     * that identifier.
     */
    fun addLoans(identifier: String, responseCode: Int, loans: List<Loan>?, isSyncInProgress: Boolean) {
        loans?.let {
            val item = cache[identifier]
            if (item != null) {
                item.apply {
                    this.responseCode = responseCode
                    this.isSyncing = isSyncInProgress
                    (this.loans as MutableList<Loan>).addAll(loans)
                }
            } else {
                cache[identifier] = LoanCacheItem(
                    responseCode,
                    loans.toMutableList(),
                    isSyncInProgress
                )
            }
        }
    }

    fun clear() {
        cache.clear()
    }

    fun getItem(identifier: String?): LoanCacheItem? {
        return if (cache.containsKey(identifier)) cache[identifier] else null
    }

    fun isEmpty(): Boolean = cache.isEmpty()

    fun remove(identifier: String) {
        cache.remove(identifier)
    }

    class LoanCacheItem(
        var responseCode: Int,
        val loans: List<Loan>?,
        var isSyncing: Boolean = false
    ) {
        /**
         * Only 200 and 416 count as success; any other response code is
         * treated as a failure to fetch data from the server.
         */
        fun isFailed(): Boolean {
            return responseCode != 200 && responseCode != 416
        }

        /**
         * True only for a 206 response that has delivered no loans yet while the syncing flag is
         * set.
         */
        fun isSyncPending(): Boolean {
            return (responseCode == 206 && loans.isNullOrEmpty() && isSyncing)
        }

        fun buildChipFilters(): List<HorizontalChipFilter.FilterViewData> {
            val chips: MutableList<HorizontalChipFilter.FilterViewData> = mutableListOf()
            // Null loans leave currencies null, so no chips are built and an empty list is
            // returned.
            val currencies = loans?.groupBy { loan -> loan.currency }
            val multiCurrency = (currencies?.size ?: 0) > 1
            // Each currency gets one chip whose amount is the sum of its contractAmount values,
            // and the currency prefix on the label appears only when there are several currencies.
            // For example, EUR loans of 100 and 50 plus a USD loan of 20 give an EUR 150 chip and
            // a USD 20 chip.
            currencies?.forEach { (currency, loansPerCurrency) ->
                chips.add(HorizontalChipFilter.FilterViewData(
                    currency,
                    currency,
                    (if (multiCurrency) currency else "") + " " + BankingLowcodeHelper.localizeText(if (multiCurrency) "loan_balance" else "loans_total_balance"),
                    BankingLowcodeHelper.localizeText(
                        "loan_amount_with_separator",
                        Amount.Builder()
                            .setAmountFromText(loansPerCurrency.sumOf { loan -> loan.contractAmount.value }.toString())
                            .setCurrency(currency)
                            .build()
                            .formatWithSymbol()
                    )
                ))
            }
            val chipsList: List<HorizontalChipFilter.FilterViewData> = chips
            val filterTitle = BankingLowcodeHelper.localizeText("All")
            val result = mutableListOf<HorizontalChipFilter.FilterViewData>()
            // The All chip is prepended only when at least two currency chips exist.
            if (chipsList.size > 1) {
                result.add(HorizontalChipFilter.FilterViewData(filterTitle, filterTitle, null, null, "All"))
            }
            result.addAll(chipsList)
            return result.toList()
        }
    }
}
