/*
 * A vertical widget that shows a horizontally scrolling row of filter chips above a title row.
 * updateFilters replaces the data and rebuilds the row. A single item is shown only as a title,
 * while several items become chips. Tapping a chip marks it alone as selected, shows its title and
 * then calls onFilterChipClick. setupViews runs in init and creates both containers before any
 * update method can touch them.
 */
package com.lornedor.foundation.lowcode.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.core.view.children
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.molecules.SBSChip
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.props.HeaderTextAccessories
import com.lornedor.foundation.data.network.entity.lowcode.props.TextAccessoryProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.SBSColorMapper
import com.lornedor.foundation.lowcode.view.LinearLayoutWidget

@SuppressLint("ViewConstructor")
class HorizontalChipFilter(
    ctx: Context,
    private val packageType: LowCodeController.PACKAGE,
    list: List<FilterViewData>? = null,
    private val headerProps: HeaderTextAccessories? = null,
    private val marginNeeded: Boolean = true,
    private val onFilterChipClick: (FilterViewData) -> Unit
) : LinearLayoutWidget(ctx) {

    /**
     * These are assigned in setupViews during init, before any public method can run.
     */
    private lateinit var filterList: LinearLayout
    private lateinit var titleViewContainer: LinearLayout

    /**
     * Assigning this directly does not rebuild the chips; updateFilters both sets it and redraws.
     */
    var filterViewData: List<FilterViewData> = list ?: emptyList()
    private val spacing = context.resources.getDimension(R.dimen.l).toInt()

    init {
        orientation = VERTICAL
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT,
        )
        setupViews()
    }

    private fun createTitleView(labelText: String, headerProps: TextAccessoryProps?): SBSTextView {
        return SBSTextView(context, null).apply {
            text = labelText
            setStyle(SBSTextView.SBSTextViewStyle.fromLabel(headerProps?.typography))
            setTextColor(SBSColorMapper.getColor(headerProps?.color))
            UniqueLocatorUtils.setContentDescription(this, labelText)
        }
    }

    private fun updateTitle(filterViewData: FilterViewData) {
        val startTitle = filterViewData.startTitleText
        val endTitle = filterViewData.endTitleText

        // Both parts must be non-empty. If either is missing, the row is hidden but its old
        // children are kept.
        if (!startTitle.isNullOrEmpty() && !endTitle.isNullOrEmpty()) {
            titleViewContainer.apply {
                visibility = View.VISIBLE

                if (titleViewContainer.childCount != 0) {
                    titleViewContainer.removeAllViews()
                }

                addView(createTitleView(startTitle, headerProps?.startTitle))

                // The leading space separates the end text from the start text, since both sit
                // side by side in a horizontal row.
                addView(createTitleView(" $endTitle", headerProps?.endTitle))
            }
        } else {
            titleViewContainer.visibility = View.GONE
        }
    }

    private fun updateFilterList() {
        // An empty list hides the whole widget and returns early, leaving any previous chips in
        // place.
        if (filterViewData.isNullOrEmpty()) {
            visibility = View.GONE
            return
        }

        visibility = View.VISIBLE

        if (filterList.childCount != 0) {
            filterList.removeAllViews()
        }

        /*
        * If we have only single chip request on the screen then we show that as title and do not
        * create an chip item in the list.
         */
        if (filterViewData.count() == 1) {
            // With one item, the chip row has just been cleared, so only the title appears. With
            // several items, the title row keeps its earlier state until a chip is tapped.
            filterViewData.firstOrNull()?.let { updateTitle(it) }
        } else {
            filterViewData.forEachIndexed { index, selectedItem ->
                val chip =
                    createChip(selectedItem, index == filterViewData.lastIndex, index == 0)
                filterList.addView(chip)
            }
        }
    }

    private fun createChip(selectedItem: FilterViewData, isLastChip: Boolean, isFirstChip: Boolean): View {
        val localizedResult = LocalizationUtils.getLocalizedString(packageType, selectedItem.text ?: "")
        val chip = SBSChip(context, null).apply {
            // A chip starts selected only when its tag is "All". Because tag defaults to text, an
            // item whose text is "All" starts selected unless it has another tag.
            setState(selectedItem.tag == "All")
            text = localizedResult
            tag = selectedItem.locator
            UniqueLocatorUtils.setContentDescription(this, localizedResult)
            textAlignment = TEXT_ALIGNMENT_CENTER
            // Selection is updated first, then the title, and the caller is notified last, so it
            // sees the new visual state.
            setOnClickListener {
                selectChip(this)
                updateTitle(selectedItem)
                onFilterChipClick(selectedItem)
            }
            layoutParams = createChipLayoutParams().apply {
                // Each chip gets a start margin of spacing, except the first when marginNeeded is
                // false; only the last chip gets an end margin. For example, with marginNeeded
                // false and three chips, the start and end margins are (0,0), (spacing,0) and
                // (spacing,spacing).
                setMargins(
                    if (isFirstChip && !marginNeeded) 0 else spacing,
                    0,
                    if (isLastChip) spacing else 0,
                    0
                )
            }
        }
        return chip
    }

    private fun setupViews() {
        val horizontalScrollView = HorizontalScrollView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            isHorizontalScrollBarEnabled = false
        }
        filterList = LinearLayout(context).apply {
            orientation = HORIZONTAL
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                // Bottom spacing separates the chip row from the title row below it.
                setMargins(0, 0, 0, context.resources.getDimension(R.dimen.n).toInt())
            }
        }
        horizontalScrollView.addView(filterList)

        addView(horizontalScrollView)

        titleViewContainer = LinearLayout(context).apply {
            orientation = HORIZONTAL
            visibility = GONE
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                setMargins(0, 0, 0, context.resources.getDimension(R.dimen.k).toInt())
            }
        }

        addViewWithMargin(titleViewContainer, marginNeeded)
    }

    private fun createChipLayoutParams(): LayoutParams {
        return LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Selection is decided by identity, so exactly the tapped chip is on and every other chip is
     * off. Non-chip children are skipped.
     */
    private fun selectChip(toBeSelectChip: SBSChip) {
        filterList.children.forEach {
            if (it !is SBSChip) return@forEach
            when {
                it == toBeSelectChip -> it.setState(true)
                else -> it.setState(false)
            }
        }
    }

    fun updateFilters(list: List<FilterViewData>) {
        filterViewData = list
        updateFilterList()
    }

    /**
     * This always hides the widget and clears the chips. The title row is emptied and hidden only
     * when it had children.
     */
    fun clearFilters() {
        filterViewData = emptyList()
        filterList.removeAllViews()
        visibility = View.GONE

        if (titleViewContainer.childCount != 0) {
            titleViewContainer.removeAllViews()
            titleViewContainer.visibility = View.GONE
        }
    }

    /**
     * Unless tag is given, it equals text, and createChip compares tag against "All" to set the
     * initial selection.
     */
    class FilterViewData(
        val text: String?, val locator: String?,
        val startTitleText: String?, val endTitleText: String?, val tag: String? = text
    ) {
        companion object
    }
}
