/*
 * Contract for an inbox-style list screen: the screen registers a callback through setDataCallback
 * to receive rows (possibly null), checks hasMoreRows for paging, reports selection and refresh
 * through the callbacks, and builds items from mappings.
 */
package com.lornedor.foundation.lowcode.controller

import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.rowinbox.RowInboxListItem
import com.lornedor.foundation.lowcode.view.rowinbox.RowInboxListItem.RowInboxItem

interface RowInboxDataProvider: ViewModelFactory.ScreenDataProvider, PaginationCallbacks {
    fun setDataCallback(data: (List<RowInboxItem>?) -> Unit)
    val hasMoreRows: Boolean
    val selectionCallback: (RowInboxItem) -> Unit
    val refreshCallback: (List<SBSMapping>?) -> Unit
    fun createListItem(mappings: List<SBSMapping>): RowInboxListItem
}
