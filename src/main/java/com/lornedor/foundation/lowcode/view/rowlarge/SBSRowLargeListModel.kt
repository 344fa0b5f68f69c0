/*
 * Builds a large-row list view from a design element. The props are parsed from the DTO's JSON
 * when the model is constructed. The screen data provider, if it implements the row-large or
 * action interfaces, supplies the row data, the row-selection callback and the info-panel action
 * handler. createView passes these to RowLargeListContainer and can wrap the result with
 * createPanel.
 */
package com.lornedor.foundation.lowcode.view.rowlarge

import android.content.Context
import android.view.View
import com.google.gson.Gson
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.props.RowLargeProps
import com.lornedor.foundation.lowcode.controller.ActionScreenDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.SBSRowLargeDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.createPanel

class SBSRowLargeListModel(
    private val packageName: LowCodeController.PACKAGE,
    private val dto: SBSDesignElementDTO,
    private val context: Context,
    private val data: ViewModelFactory.ScreenDataProvider?,
    private val footerView: View? = null,
    private val panelize: Boolean = false
) :
    SBSDesignElementModel {

    /**
     * Parsing runs at construction, so malformed props JSON makes Gson throw here rather than in
     * createView.
     */
    private var props: RowLargeProps = Gson().fromJson(dto.props, RowLargeProps::class.java)
    private var rowLargeProvider: SBSRowLargeDataProvider? = null
    private var actionHandler: ((action: Any) -> Unit)? = null

    /**
     * Both casts can succeed on the same provider. If neither matches, the row data, selection
     * callback and action handler stay null.
     */
    init {
        (data as? SBSRowLargeDataProvider)?.apply {
            rowLargeProvider = this
        }

        (data as? ActionScreenDataProvider)?.apply {
            actionHandler = this.action as? (Any) -> Unit
        }
    }

    override fun createView(): View {
        val view = RowLargeListContainer(
            context,
            null,
            0,
            packageName = packageName,
            itemsLiveData = rowLargeProvider?.getRowsLiveData(dto.mappings),
            clickAction = rowLargeProvider?.getRowSelectionCallback() as? (Any) -> Unit,
            infoPanelButtonAction = actionHandler,
            props = props,
            footerView = footerView
        )
        // When panelize is true, the container is returned inside createPanel's wrapper instead of
        // directly.
        return if (panelize) {
            createPanel(context, view)
        } else {
            view
        }
    }
}
