/*
 * Builds a grid of panel buttons from a JSON props payload. buildView filters props.items through
 * the data provider when a filter is active, turns the remaining items into views with
 * SBSFoundationViewModelFactory, and then hands them to createRow one row at a time. The field
 * nextIndex is the cursor they share: createRow advances it once for each view it places, and
 * buildView keeps looping until it reaches the view count. Every cell gets an equal share of its
 * row's width through layout weights.
 */
package com.lornedor.foundation.lowcode.view.panelbutton

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.gson.Gson
import com.lornedor.foundation.R
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.props.PanelButtonGroupProps
import com.lornedor.foundation.lowcode.controller.FilterableListDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace

class PanelButtonGroupModel(
    private val packageType: LowCodeController.PACKAGE,
    private val designDto: SBSDesignElementDTO,
    private val context: Context,
    private val dataProvider: ViewModelFactory.ScreenDataProvider
) : SBSDesignElementModel {
    private var props: PanelButtonGroupProps = Gson().fromJson(designDto.props, PanelButtonGroupProps::class.java)

    /**
     * This one instance is given to every cell that is not in the last column. Zero width with
     * weight 1 lets the weight decide the width, and the end margin separates the cell from its
     * neighbour.
     */
    private val regularParams = LinearLayout.LayoutParams(
        0,
        LinearLayout.LayoutParams.MATCH_PARENT,
        1.0f
    ).apply { marginEnd = context.resources.getDimensionPixelSize(R.dimen.r) }

    /**
     * Used for the cell in the final column, which has no end margin so the row ends flush.
     */
    private val lastParams = LinearLayout.LayoutParams(
        0,
        LinearLayout.LayoutParams.MATCH_PARENT,
        1.0f
    )

    private var nextIndex: Int = 0

    /**
     * Takes up to columns views starting at nextIndex, and the row stays short when fewer remain.
     * With five views and two columns, successive calls place views 0 and 1, then 2 and 3, then
     * only view 4, which sits at i = 0 and so gets regularParams.
     */
    private fun createRow(views: ArrayList<View>, columns: Int): View {
        val rowContainer = LinearLayout(context)
        rowContainer.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        rowContainer.orientation = LinearLayout.HORIZONTAL
        // Setting weightSum to the column count keeps each cell at 1/columns of the width even in
        // a short last row, so a lone final view fills half of a two-column row rather than all of
        // it.
        rowContainer.weightSum = columns.toFloat()
        repeat(columns) { i ->
            if (nextIndex <= views.size - 1) {
                val v = views[nextIndex]
                if (i == columns - 1) {
                    v.layoutParams = lastParams
                } else {
                    v.layoutParams = regularParams
                }
                rowContainer.addView(v)
                nextIndex += 1
            }
        }
        return rowContainer
    }

    fun buildView(): View {
        val verticalLayout = LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            orientation = LinearLayout.VERTICAL
        }

        val views: ArrayList<View> = ArrayList()

        val items = props.items

        // Filtering applies only when the provider supports it and reports an active filter;
        // otherwise all items are shown.
        val filteredItems = if (dataProvider is FilterableListDataProvider && dataProvider.isFiltering) {
            dataProvider.applyFilter(items)
        } else {
            items
        }

        val viewModelFactory = SBSFoundationViewModelFactory(verticalLayout.context, dataProvider, packageType)

        for (view in viewModelFactory.createViews(filteredItems)) {
            views.add(view)
        }

        // Lay the views out in rows of `columns`, each preceded by a spacer
        while (nextIndex < views.size) {
            verticalLayout.addView(
                verticalLayout.context.createSpace()
            )

            // props.columns falls back to 2 when it is absent.
            verticalLayout.addView(
                createRow(views, props.columns ?: 2),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        return verticalLayout
    }
}
