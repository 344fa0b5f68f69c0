/*
 * Builds the view for an inbox row list design element. The DTO's props JSON is parsed once at
 * construction, and the screen data provider is used only if it is a RowInboxDataProvider.
 * createView makes the container and binds rows built from the DTO mappings. When the provider
 * reports more pages, it also wires pagination and sends later data batches into the container.
 */
package com.lornedor.foundation.lowcode.view.rowinbox

import android.content.Context
import android.view.View
import com.google.gson.Gson
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.props.RowInboxProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.RowInboxDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

class SBSRowInboxListModel(
    private val packageName: LowCodeController.PACKAGE,
    private val dto: SBSDesignElementDTO,
    private val context: Context,
    private val screenDataProvider: ViewModelFactory.ScreenDataProvider?
) : SBSDesignElementModel {
    private val props =
        Gson().fromJson(dto.props, RowInboxProps::class.java)

    /**
     * Safe cast: any other provider type gives null, so createView binds null rows and null
     * callbacks.
     */
    private val rowInboxDataProvider =
        screenDataProvider as? RowInboxDataProvider

    override fun createView(): View {
        val container = RowInboxListContainer(context, null)
        container.tag = "rowInboxList"
        // Null mappings become an empty list before the provider builds the rows.
        val listItem = rowInboxDataProvider?.createListItem(dto.mappings.orEmpty())
        container.bindData(listItem, rowInboxDataProvider?.selectionCallback, packageName, props, rowInboxDataProvider?.hasMoreRows)
        // Comparing with true also covers a null provider, which skips pagination.
        if (rowInboxDataProvider?.hasMorePages() == true) {
            container.setupPagination(
                rowInboxDataProvider.refreshCallback,
                dto.mappings,
                rowInboxDataProvider.getLoadMoreAction()
            )
            // Each batch the provider delivers after this point is appended to the container
            // rather than replacing its rows.
            rowInboxDataProvider.setDataCallback {
                container.addData(it)
            }
        }
        return container
    }

    companion object
}
