/*
 * Contract for large-row lists: builds possibly null LiveData of items from possibly null
 * mappings, and supplies the callback for a selected row.
 */
package com.lornedor.foundation.lowcode.controller

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.lowcode.view.rowlarge.RowLargeListItem

interface SBSRowLargeDataProvider {
    fun getRowsLiveData(mappings: List<SBSMapping>?): MutableLiveData<List<RowLargeListItem>>?
    fun getRowSelectionCallback(): ActionCallback?
}
