package com.lornedor.foundation.lowcode.controller

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping

/**
 * Rows are built from mappings; selection reports a String identifier.
 */
interface SBSRowLargeDataProvider {
    fun getRowsLiveData(mappings: List<SBSMapping>): MutableLiveData<ArrayList<RowLargeModel>>
    val rowSelectionCallback: ((String) -> Unit)
}
