/*
 * A LinearLayout that, on bindData, adds an optional header text and then a RecyclerView of inbox
 * rows driven by RowInboxListAdapter. Based on the item template, the list either gets a spacer
 * decoration that draws a rounded card behind each row, or is placed in a panel or on a themed
 * background with dividers. bindData must run first: it creates the adapter and recyclerView
 * fields that addData and setupPagination rely on, and both do nothing while those are null.
 */
package com.lornedor.foundation.lowcode.view.rowinbox

import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.divider.MaterialDividerItemDecoration
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.theme.Radius
import com.lornedor.components.theme.RowDetailConfig
import com.lornedor.components.theme.ThemeConfig
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.common.utils.ui.addLoadMoreListener
import com.lornedor.foundation.common.utils.ui.applyRoundedBackground
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.TemplateRow
import com.lornedor.foundation.data.network.entity.lowcode.props.RowInboxProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.SBSColorMapper
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createPanel
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetailWithSpacer
import com.lornedor.foundation.lowcode.view.rowinbox.RowInboxListItem.RowInboxItem

class RowInboxListContainer(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Both stay null until bindData receives a non-empty list and setupRecyclerView assigns them.
     */
    private var adapter: RowInboxListAdapter? = null
    private var recyclerView: RecyclerView? = null

    /**
     * Passed as the default radius to Radius.parseRadius alongside RowDetailConfig.cornerRadius.
     */
    private val cornerRadius = 8.0F
    /**
     * Used as the fill color for every rounded background built by createPanelBackground.
     * R.color.b applies when RowDetailConfig.backgroundColor is null.
     */
    private var color = RowDetailConfig.backgroundColor ?: context.resources.getColor(R.color.b, null)

    /**
     * Built lazily, with the container's context, when the list is first set up.
     */
    private val linearLayoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(context)
    }

    /**
     * With a panel, the list sits inside a rounded background. Without one, the container takes
     * the theme divider colour, if one is set. Either way, dividers separate the rows but none is
     * drawn after the last row.
     */
    private fun addWithPanel(
        recyclerView: RecyclerView,
        props: RowInboxProps,
        panelRequired: Boolean?
    ) {
        // A null panelRequired counts as false. The panel holds the list.
        if (panelRequired == true) {
            val panel = createPanel(context, recyclerView)
            panel.background = createPanelBackground(recyclerView, props)
            addView(panel)
        } else {
            ThemeConfig.dividerColor?.let { setBackgroundColor(it) }
            addView(recyclerView)
        }
        val divider = MaterialDividerItemDecoration(context, RecyclerView.VERTICAL)
        divider.isLastItemDecorated = false
        recyclerView.addItemDecoration(divider)
    }

    private fun addWithSpacer(recyclerView: RecyclerView, props: RowInboxProps) {
        // The 20 pixel value becomes the bottom offset under each row. The rounded card is painted
        // per row by the decoration, so this path adds no dividers.
        val spacerDecoration = RowDetailWithSpacer(20, createPanelBackground(recyclerView, props))
        recyclerView.addItemDecoration(spacerDecoration)
        addView(recyclerView)
    }

    private fun addHeader(
        headerTitleFromData: String?,
        headerTitleFromProps: String?,
        headerTemplate: TemplateRow?,
        packageName: LowCodeController.PACKAGE
    ) {
        // A title supplied with the data takes priority; the props title is a localisation key
        // used only when the data has none. With neither, no header or spacing is added.
        val headerText: String? = headerTitleFromData ?: headerTitleFromProps?.let { title ->
            LocalizationUtils.getLocalizedString(packageName, title)
        }

        if (headerText != null) {
            val textView: SBSTextView = SBSTextView(context, null).apply {
                text = headerText
                setTextColor(SBSColorMapper.getColor(headerTemplate?.color))
                setStyle(headerTemplate?.typography)
                UniqueLocatorUtils.setContentDescription(this, headerText)
            }
            addView(textView)
            // A small space separates the header from the list below it.
            addView(createSpace(context, SBSFoundationViewModelFactory.SBSSpaceSize.SMALLER))
        }
    }

    private fun setupRecyclerView(
        listItem: List<RowInboxItem>,
        clickAction: ((RowInboxItem) -> Unit)?,
        props: RowInboxProps,
        panelRequired: Boolean?
    ) {
        val recyclerView = RecyclerView(context).apply {
            // The adapter gets its own mutable copy of the items and is kept in the field so
            // addData can append to it later.
            adapter = RowInboxListAdapter(context, clickAction, listItem.toMutableList(), props).also {
                this@RowInboxListContainer.adapter = it
            }
            layoutManager = linearLayoutManager
            isNestedScrollingEnabled = true
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
            )
            tag = arrayOf<Any>("nestedRecyclerView", 1)
        }

        // Only an explicit true spacer flag selects per-row cards; null or false takes the panel
        // path.
        if (props.itemTemplate.rowSeparatorSpacer == true) {
            addWithSpacer(recyclerView, props)
        } else {
            addWithPanel(recyclerView, props, panelRequired)
        }

        UniqueLocatorUtils.setContentDescriptionFromResource(recyclerView, R.string.W)

        this.recyclerView = recyclerView
    }

    /**
     * Border defaults to true and inset to false when the template leaves them null; the fill is
     * the color field.
     */
    private fun createPanelBackground(view: View, props: RowInboxProps): GradientDrawable {
        val radius = Radius.parseRadius(RowDetailConfig.cornerRadius, cornerRadius)
        val hasElevation = props.itemTemplate.border ?: true
        val isInset = props.itemTemplate.inset ?: false
        return view.applyRoundedBackground(radius, hasElevation, color, isInset)
    }

    fun addData(data: List<RowInboxItem>?) {
        // Null or empty input is ignored, as is any call made before bindData has created the
        // adapter.
        data?.takeIf { it.isNotEmpty() }?.let { adapter?.addItems(it.toMutableList()) }
    }

    fun setupPagination(
        loadMoreData: ((List<SBSMapping>?) -> Unit)?,
        mappings: List<SBSMapping>?,
        dataLoading: (() -> Unit)?
    ) {
        // The listener is attached only when a loading callback is given and the list exists.
        // isLoading is a constant false here, and each trigger calls dataLoading first, then
        // loadMoreData with the mappings captured at this call.
        dataLoading?.let { loadingValue ->
            recyclerView?.addLoadMoreListener(
                loadMoreItems = {
                    // The provider fetches the next page, then the list is rebuilt from the
                    // mappings.
                    loadingValue()
                    loadMoreData?.invoke(mappings)
                },
                isLoading = { false }
            )
        }
    }

    fun bindData(
        data: RowInboxListItem?,
        clickAction: ((RowInboxItem) -> Unit)?,
        packageName: LowCodeController.PACKAGE,
        props: RowInboxProps,
        panelRequired: Boolean?
    ) {
        // Nothing is built for a null or empty list, so the header only appears together with
        // rows.
        data?.itemsList?.takeIf { it.isNotEmpty() }?.let {
            addHeader(data.headerTitle, props.headerTitle, props.headerTemplate, packageName)
            setupRecyclerView(it, clickAction, props, panelRequired)
        }
    }
}
