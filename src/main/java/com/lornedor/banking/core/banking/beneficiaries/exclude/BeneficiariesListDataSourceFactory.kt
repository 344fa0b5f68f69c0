/*
 * Serves a fixed in-memory list of beneficiaries as a positional data source. The initial load
 * returns the whole list, and range loads return slices of it.
 */
package com.lornedor.banking.core.banking.beneficiaries.exclude

import androidx.paging.PositionalDataSource
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary

class BeneficiariesListDataSourceFactory(private val items: List<Beneficiary>) :
    PositionalDataSource<Beneficiary>() {
    override fun loadInitial(
        params: LoadInitialParams,
        callback: LoadInitialCallback<Beneficiary>
    ) {
        // All items are returned at position 0, and the total count is set to items.size.
        callback.onResult(
            items,
            0,
            items.size
        )
    }

    override fun loadRange(
        params: LoadRangeParams,
        callback: LoadRangeCallback<Beneficiary>
    ) {
        val startPosition = params.startPosition
        // The end index is exclusive; for example, start 20 with loadSize 10 returns items 20 to
        // 29.
        val endPosition = startPosition + params.loadSize
        callback.onResult(items.subList(startPosition, endPosition))
    }
}
