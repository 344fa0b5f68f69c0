/*
 * Shows large rows in a vertical list with an optional footer. On construction it builds a
 * RecyclerView with nested scrolling off inside a wrapping LinearLayout and keeps its adapter. It
 * then observes the items LiveData, and each emitted list of sections is flattened into one row
 * list for the adapter. Observing requires the context to be a LifecycleOwner.
 */
package com.lornedor.foundation.lowcode.view.rowlarge

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.divider.MaterialDividerItemDecoration
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.data.network.entity.lowcode.props.RowLargeProps
import com.lornedor.foundation.lowcode.controller.LowCodeController

@SuppressLint("ViewConstructor")
class RowLargeListContainer(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    private val packageName: LowCodeController.PACKAGE,
    private val itemsLiveData: MutableLiveData<List<RowLargeListItem>>?,
    private val clickAction: ((item: Any) -> Unit)?,
    private val infoPanelButtonAction: ((item: Any) -> Unit)?,
    private val props: RowLargeProps,
    private val footerView: View?,
) :
    LinearLayout(context, attrs, defStyleAttr) {
    private var items: List<RowLargeListItem>? = null

    private var adapter: RowLargeSectionListAdapter? = null

    init {
        initialize()
    }


    private fun setupRecyclerView() {
        val recyclerViewContainer = LinearLayout(context).apply {
            orientation = VERTICAL
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
        }

        // The click action is wrapped so the adapter may pass a null item, which is dropped before
        // clickAction runs; with no clickAction the adapter gets null.
        RecyclerView(recyclerViewContainer.context).apply {
            adapter = RowLargeSectionListAdapter(
                context,
                clickAction?.let { action -> { item: Any? -> item?.let(action) } },
                infoPanelButtonAction,
                props = props
            )
            // Keeps the adapter in the field so updateAdapters can push rows later; inside apply,
            // this.adapter is the RecyclerView's.
            this@RowLargeListContainer.adapter = this.adapter as RowLargeSectionListAdapter
            layoutManager = LinearLayoutManager(context)
            isNestedScrollingEnabled = false
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
            val divider = MaterialDividerItemDecoration(context, LinearLayout.VERTICAL)
            divider.isLastItemDecorated = false
            addItemDecoration(divider)
            UniqueLocatorUtils
                .setContentDescriptionFromResource(this, R.string.row_large_list_locator)
        }.also {
            recyclerViewContainer.addView(it)
            addView(recyclerViewContainer)
        }

        // The footer is added after the list container, so it sits below the rows.
        footerView?.let { addView(footerView) }
    }

    private fun initialize() {
        orientation = VERTICAL
        setupRecyclerView()
        // The cast throws ClassCastException if the context is not a LifecycleOwner;
        // setupRecyclerView runs first so the adapter exists before any emission.
        itemsLiveData?.observe(context as LifecycleOwner) { items ->
            this.items = items
            updateAdapters()
        }
    }

    /**
     * setData runs once with the rows of all sections; sections whose items are null are skipped.
     */
    private fun updateAdapters() {
        val sections = items?.mapNotNull { itemsSection -> itemsSection.items } ?: return
        if (sections.isNotEmpty()) {
            // Rows that are not RowLargeListItemData are filtered out; sections [a, b] and [c]
            // give setData([a, b, c]). An empty section list leaves the adapter's previous rows in
            // place.
            adapter?.setData(sections.flatMap { it.filterIsInstance<RowLargeListItemData>() })
        }
    }
}
