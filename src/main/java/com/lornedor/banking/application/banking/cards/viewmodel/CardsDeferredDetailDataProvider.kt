/*
 * Supplies data for the deferred-card-detail screen from a fixed list of billing periods. It
 * creates one object provider over those periods and a mapper that uses it. The screen's
 * row-detail and large-row requests are then answered by delegating to the mapper. Large rows
 * always go out through the same LiveData instance, which is reused across calls.
 */
package com.lornedor.banking.application.banking.cards.viewmodel

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.lowcode.controller.RowDetailDataProvider
import com.lornedor.foundation.lowcode.controller.SBSRowLargeDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail
import com.lornedor.foundation.lowcode.view.rowlarge.RowLargeListItem
import com.lornedor.foundation.lowcode.view.rowlarge.RowLargeListItemData
import com.lornedor.banking.core.banking.cards.api.networkentities.BillingPeriods

class CardsDeferredDetailDataProvider(
    private val billingPeriods: List<BillingPeriods>
) : ViewModelFactory.ScreenDataProvider, RowDetailDataProvider, SBSRowLargeDataProvider {

    private val objectProvider = CardsDeferredDetailObjectProvider(billingPeriods)
    private val mapper = CardsDeferredDetailMapper(objectProvider)
    private val rowLargeLiveData = MutableLiveData<List<RowLargeListItem>>()

    /**
     * Selecting a large row does nothing.
     */
    override fun getRowSelectionCallback(): (RowLargeListItemData) -> Unit = {}

    override fun createRowDetails(mappings: List<SBSMapping>): ArrayList<RowDetail> {
        return arrayListOf(mapper.createRowDetail(mappings))
    }

    /**
     * Publishes synchronously before returning, so the returned LiveData already holds the items
     * when the mapper yields some.
     */
    override fun getRowsLiveData(mappings: List<SBSMapping>?): MutableLiveData<List<RowLargeListItem>> {
        publishRowLargeItems(mappings)
        return rowLargeLiveData
    }

    /**
     * Assigning value needs the main thread. When the mapper returns null, the LiveData keeps
     * whatever it held before.
     */
    private fun publishRowLargeItems(rowLargeMappings: List<SBSMapping>?) {
        mapper.buildRowLargeItems(billingPeriods, rowLargeMappings)?.let { items ->
            rowLargeLiveData.value = items
        }
    }
}
