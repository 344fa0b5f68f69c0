/*
 * Builds a vertical group of chips from the items listed in the group's JSON props and handles
 * single selection among them. Each item becomes a child design element DTO that
 * SBSFoundationViewModelFactory turns into a view. Each view gets a click listener and is stored
 * in chipViews, and the views are then laid out two per row with a spacer before each row. A tap
 * goes through selectItem, which uses pressedIndex to ignore repeated taps, reports the item's
 * action to the optional data provider, and updates every chip's selected state.
 */
package com.lornedor.foundation.lowcode.view.chip

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.gson.Gson
import com.lornedor.components.molecules.SBSChip
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.data.network.entity.lowcode.props.ChipGroupItemProps
import com.lornedor.foundation.data.network.entity.lowcode.props.ChipGroupProps
import com.lornedor.foundation.lowcode.controller.ChipGroupModelDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace

internal open class ChipGroupModel(
	private val packageName: LowCodeController.PACKAGE,
	private val dto: SBSDesignElementDTO,
	private val context: Context,
	private val screenData: ViewModelFactory.ScreenDataProvider
) : SBSDesignElementModel {

    private val props = Gson().fromJson(dto.props, ChipGroupProps::class.java)
    private val gsonLazy = lazy { Gson() }
    private var chipViews = ArrayList<View>()
    /**
     * Despite its name, selectedIndex is the row-building cursor into chipViews used by buildRow,
     * not the selected chip. pressedIndex holds the selection, with -1 meaning none.
     */
    private var selectedIndex = 0
    private var pressedIndex = -1
    private var dataProvider : ChipGroupModelDataProvider? = null

    /**
     * A provider is kept only when screenData implements ChipGroupModelDataProvider. Otherwise
     * taps only change the chips' visual states.
     */
    init {
        (screenData as? ChipGroupModelDataProvider)?.let{
            dataProvider = it
        }
    }

    /**
     * Takes the chip at the cursor and, if there is one, the chip after it, then advances the
     * cursor past both. For example, with 3 chips the first call adds chips 0 and 1 and leaves the
     * cursor at 2, and the second call adds chip 2 alone and leaves it at 3, which ends the loop
     * in createView.
     */
    private fun buildRow(listView: ArrayList<View>): View {
        val row = LinearLayout(context).apply {
            this.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            orientation = LinearLayout.HORIZONTAL
            // With a weight sum of 2 and each child weighted 1, each chip takes half the row
            // width, including a lone chip in the last row.
            weightSum = 2f
        }

        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT,
            1f
        )

        val startView = listView[selectedIndex]
        startView.layoutParams = layoutParams
        row.addView(startView)

        if (selectedIndex < listView.size - 1) {
            val endView = listView[selectedIndex + 1]
            endView.layoutParams = layoutParams
            row.addView(endView)
            selectedIndex++
        }

        selectedIndex++

        return row
    }

    override fun createView(): View {

        val mainWrapper = LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            orientation = LinearLayout.VERTICAL
        }

        val itemsDto = mutableListOf<SBSDesignElementDTO>()

        // map is used only for its side effect. Each item keeps its type, identifier and raw
        // props, and its mappings are set to null.
        props.items.map {
            val elementDto = SBSDesignElementDTO(it.type, it.identifier, null, props = it.props, mappings = null)
            itemsDto.add(elementDto)
        }

        val viewModelFactory = SBSFoundationViewModelFactory(mainWrapper.context, screenData, packageName)
        val views = viewModelFactory.createViews(itemsDto)

        // The view index is used to look up props.items in getItemProps, so the factory is
        // expected to return one view per item in the same order.
        views.forEachIndexed { index, view ->
            view.setOnClickListener {   selectItem(index) }
            restoreSelection(index)
            chipViews.add(view)
        }

        while(selectedIndex < chipViews.size ){

            mainWrapper.addView( createSpace(mainWrapper.context) )
            val row = buildRow(chipViews)
            mainWrapper.addView( row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT )
        }

        return mainWrapper
    }

    /**
     * Each call re-parses the item's props JSON with the shared, lazily created Gson instance.
     */
    private fun getItemProps(selectedIndex : Int) = getGson().fromJson(props.items[selectedIndex].props, ChipGroupItemProps::class.java)
    private fun getGson() : Gson {
        return gsonLazy.value
    }

    private fun selectItem(index: Int){
        // Tapping the chip that is already pressed does nothing, so the provider is not told
        // again.
        if( index == pressedIndex) return

        pressedIndex = index

        val itemProps = getItemProps(index)

        dataProvider?.selectChip(itemProps.action, index)
        updateChipStates(index)
    }

    /**
     * Runs once per item at build time. For an item marked selected in its props, it notifies the
     * provider through deselectChip and records the item as pressed, so a first tap on it is
     * ignored.
     */
    private fun restoreSelection(index: Int) {
        val itemProps = getItemProps(index)

        if (itemProps.isSelected == true) {
            dataProvider?.deselectChip(itemProps.action, index)
            pressedIndex = index
        }
    }

    /**
     * The chip whose index matches the selection is set to selected, and every other chip is set
     * to unselected.
     */
    private fun updateChipStates(selectedIndex: Int) {
        chipViews = chipViews.mapIndexed { index, view ->
            view.asChip()?.apply { setState(selectedIndex == index) }
        } as ArrayList<View>
    }

    private fun View.asChip() : SBSChip?{
        return when(this){
            is SBSChip -> this
            else -> null
        }
    }
}
