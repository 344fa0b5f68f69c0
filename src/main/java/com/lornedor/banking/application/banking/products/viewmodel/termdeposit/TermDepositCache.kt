/*
 * Holds term deposit request results in memory, one entry per identifier, each with the last HTTP
 * status code, the deposits gathered so far and a sync flag. addResponse creates or extends
 * entries, getItem reads them and clearItems drops them all. Each entry sorts its status into
 * failed, empty success or empty partial sync, and buildFilters turns its deposits into filter
 * chips.
 */
package com.lornedor.banking.application.banking.products.viewmodel.termdeposit

import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.product.termdeposit.api.networkentities.GetTermDepositsResponse
import com.lornedor.foundation.common.entity.Amount
import com.lornedor.foundation.lowcode.widget.HorizontalChipFilter
import java.net.HttpURLConnection

class TermDepositCache {

    /**
     * A null list is ignored, so its response code is not recorded and no entry is created. For a
     * known identifier, the code is overwritten and the new deposits are appended after the old
     * ones. isSyncInProgress is read only when an entry is created, so later calls do not change
     * it.
     */
    fun addResponse(
        identifier: String,
        responseCode: Int,
        newList: List<GetTermDepositsResponse>?,
        isSyncInProgress: Boolean,
    ) {
        newList?.let { list ->
            val existing = items[identifier]
            if (existing != null) {
                existing.responseCode = responseCode
                val currentList = existing.list ?: emptyList()
                existing.list = currentList.toMutableList().apply {
                    addAll(list)
                }
            } else {
                items[identifier] = TermDepositItem(responseCode, list, isSyncInProgress)
            }
        }
    }

    fun clearItems() {
        items.clear()
    }

    fun getItem(identifier: String?): TermDepositItem? {
        return items[identifier]
    }

    fun isEmpty() = items.isEmpty()

    /**
     * A null identifier passed to getItem finds no entry.
     */
    private val items = mutableMapOf<String, TermDepositItem>()

    data class TermDepositItem(
        var responseCode: Int,
        var list: List<GetTermDepositsResponse>?,
        private var isSyncing: Boolean = false,
    ) {
        // Both 200 and 416 count as not failed, so a 206 partial response counts as failed here.
        fun isFailed(): Boolean {
            // 416: requested range not satisfiable
            return responseCode != HttpURLConnection.HTTP_OK &&
                responseCode != 416
        }

        fun isEmptySuccess(): Boolean {
            return responseCode == HttpURLConnection.HTTP_OK && list.isNullOrEmpty()
        }

        // True only for a 206 with no deposits, and only when the entry was created while a sync
        // was in progress.
        fun isPartialSyncEmpty(): Boolean {
            return responseCode == HttpURLConnection.HTTP_PARTIAL &&
                list.isNullOrEmpty() &&
                isSyncing == true
        }

        fun buildFilters(): List<HorizontalChipFilter.FilterViewData> {
            // Makes one chip per capital currency. A null list yields an empty result.
            val map = list?.groupBy { it.capitalAmountCurrency }
            val hasMultipleCurrencies = (map?.size ?: 0) > 1
            val all = mutableListOf<HorizontalChipFilter.FilterViewData>()

            map?.forEach { (currency, items) ->
                val total = items.sumOf { it.currentBalance?.value ?: 0.0 }
                // With one currency, the prefix is empty and the subtitle starts with a space
                // before the total-balance text. With several currencies, each subtitle is the
                // currency code followed by the lowercased balance text.
                val prefix = if (hasMultipleCurrencies) currency else ""
                val suffix = BankingLowcodeHelper.localizeText(
                    if (hasMultipleCurrencies) {
                        "term_deposit_balance"
                    } else {
                        "term_deposit_total_balance"
                    }
                ).let { if (hasMultipleCurrencies) it.lowercase() else it }

                val id = currency
                val title = currency
                val subtitle = "$prefix $suffix"
                val ampBeforeDelimiter = Amount.Builder()
                    .setAmountFromText(total.toString())
                    .setCurrency(currency)
                    .build()
                    .formatWithSymbol()
                val description = BankingLowcodeHelper.localizeText(
                    "term_deposit_amount_with_separator",
                    ampBeforeDelimiter
                )

                all.add(
                    HorizontalChipFilter.FilterViewData(
                        id,
                        title,
                        subtitle,
                        description,
                    )
                )
            }
            val result = mutableListOf<HorizontalChipFilter.FilterViewData>()

            val title = BankingLowcodeHelper.localizeText(
                "All"
            )
            val subtitle: String? = null
            val description: String? = null
            // The "All" chip is added, ahead of the currency chips, only when there are at least
            // two currencies. For example, EUR and USD deposits give All, EUR, USD, while EUR
            // alone gives just EUR.
            if (all.size > 1) {
                result.add(
                    HorizontalChipFilter.FilterViewData(
                        title,
                        title,
                        subtitle,
                        description,
                        "All"
                    )
                )
            }
            result.addAll(all)
            return result.toList()
        }
    }
}
